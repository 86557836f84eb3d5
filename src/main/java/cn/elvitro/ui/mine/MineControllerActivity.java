package cn.elvitro.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.elvitro.R;
import cn.elvitro.fragment.mine.AboutUsFragment;
import cn.elvitro.fragment.mine.DeviceDetailFragment;
import cn.elvitro.fragment.mine.FeedBackFragment;
import cn.elvitro.fragment.mine.MineNeedsFragment;
import cn.elvitro.fragment.mine.MyDeviceCategoryFragment;
import cn.elvitro.fragment.mine.MyFavFragment;
import cn.elvitro.fragment.mine.MyProjectListFragment;
import cn.elvitro.fragment.mine.UserBaseInfoFragment;
import cn.elvitro.fragment.other.ProjectPDFFragment;
import cn.elvitro.fragment.other.VideoListFragment;
import cn.elvitro.fragment.project.FastSolutionFragment;
import cn.elvitro.fragment.project.LatestProjectFragment;
import cn.elvitro.fragment.project.MoreProjectFragment;
import cn.elvitro.fragment.project.NewProjectFragment;
import cn.elvitro.fragment.project.ProjectCaseDetailFragment;
import cn.elvitro.fragment.project.ProjectServiceDetailFragment;
import cn.elvitro.fragment.supertool.PDFBrowserFragment;
import cn.elvitro.fragment.supertool.ToolAFragment;
import cn.elvitro.fragment.supertool.ToolAVFragment;
import cn.elvitro.fragment.supertool.ToolResistorFragment;
import cn.elvitro.fragment.supertool.ToolSFragment;
import cn.elvitro.fragment.supertool.ToolVAFragment;
import cn.elvitro.fragment.supertool.ToolVFragment;
import cn.elvitro.fragment.supertool.ToolVarFragment;
import cn.elvitro.fragment.supertool.ToolWFragment;
import cn.elvitro.fragment.user.FindByPhoneFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【我的】模块的主界面，用于切换一页中不同Fragment
 */
public class MineControllerActivity extends FragmentActivity {

    /**
     * 个人资料页面
     */
    public final static int MODE_USER_BASEINFO = 1;
    /**
     * 我的设备页面
     */
    public final static int MODE_MY_DEVICE = 2;
    /**
     * 项目列表界面
     */
    public final static int MODE_MY_PROJECT = 3;
    /**
     * 关于我们页面
     */
    public final static int MODE_ABOUT_US = 4;
    /**
     * 我的收藏页面
     */
    public final static int MODE_MY_FAV = 5;
    /**
     * 意见反馈页面
     */
    public final static int MODE_FEEDBACK = 6;
    /**
     * 修改登入密码页面
     */
    public final static int MODE_MODIFY_PWD = 7;
    /**
     * 快速方案页面
     */
    public final static int MODE_FAST_SOLUTION = 8;

    public final static int MODE_MINE_NEEDS = 9;
    /**
     * 我的设备-设备详情页面
     */
    public final static int MODE_DEVICE_DETAIL = 10;

    public final static int MODE_NEW_PROJECT = 21;

    public final static int MODE_PROJECT_DETAIL = 22;

    public final static int MODE_PROJECT_LATEST = 23;

    public final static int MODE_PDFBROWSER = 24;
    public final static int MODE_PROJECT_PDF = 25;
    public final static int MODE_PROJECT_VIDEO = 26;
    public final static int MODE_MORE_POPULAR_PROJECT = 27;
    public final static int MODE_PROJECT_CASE_DETAIL = 28;

    public final static int SUPERTOLL_S = 30;
    public final static int SUPERTOLL_AV = 31;
    public final static int SUPERTOLL_A = 32;
    public final static int SUPERTOLL_V = 33;
    public final static int SUPERTOLL_W = 34;
    public final static int SUPERTOLL_VA = 35;
    public final static int SUPERTOLL_VAR = 36;
    public final static int SUPERTOLL_OMEAGA = 37;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    private Fragment showFragment;

    private boolean mLauncherFragmentWithoutStack = false;

    private List<Fragment> stackFragmentList;

    /**
     * 考虑到销毁重建的频繁发生，建议使用Fragment#setRetaintInstance(true)来减少消耗
     */
    private Map<String, Fragment> stackFragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_controller);
        stackFragments = new HashMap<>();
        stackFragmentList = new ArrayList<>();
        if (null != getIntent().getExtras() && -1 != getIntent().getExtras().getInt("START")) {
            Fragment startFragment = null;
            switch (getIntent().getExtras().getInt("START")) {
                case MODE_USER_BASEINFO:
                    startFragment = UserBaseInfoFragment.newInstance("", "");
                    break;
                case MODE_MY_DEVICE:
                    startFragment = MyDeviceCategoryFragment.newInstance("", "");
                    break;
                case MODE_MY_PROJECT:
                    startFragment = MyProjectListFragment.newInstance("", "");
                    break;
                case MODE_ABOUT_US:
                    startFragment = AboutUsFragment.newInstance("", "");
                    break;
                case MODE_MY_FAV:
                    startFragment = MyFavFragment.newInstance("", "");
                    break;
                case MODE_FEEDBACK:
                    startFragment = FeedBackFragment.newInstance("", "");
                    break;
                case MODE_MODIFY_PWD:
                    startFragment = FindByPhoneFragment.newInstance("modify", "");
                    break;
                case MODE_FAST_SOLUTION:
                    startFragment = FastSolutionFragment.newInstance("", "");
                    break;
                case MODE_MINE_NEEDS:
                    startFragment = MineNeedsFragment.newInstance("", "");
                    break;
                case MODE_DEVICE_DETAIL:
                    startFragment = DeviceDetailFragment.newInstance(getIntent().getExtras().getString("deviceId"), "");
                    break;

                case MODE_NEW_PROJECT:
                    startFragment = NewProjectFragment.newInstance("", "");
                    break;

                case MODE_PROJECT_DETAIL:
                    startFragment = ProjectServiceDetailFragment.newInstance(getIntent().getStringExtra("projectId"),
                            getIntent().getParcelableExtra("project"));
                    break;

                case MODE_PROJECT_LATEST:
                    startFragment = LatestProjectFragment.newInstance("", "");
                    break;

                case MODE_PROJECT_CASE_DETAIL:
                    startFragment = ProjectCaseDetailFragment.newInstance(getIntent().getStringExtra("projectId"),
                            getIntent().getParcelableExtra("project"));
                    break;

                case MODE_PDFBROWSER:
                    startFragment = PDFBrowserFragment.newInstance("", "");
                    break;

                case MODE_PROJECT_PDF:
                    startFragment = ProjectPDFFragment.newInstance(0, "");
                    break;

                case MODE_PROJECT_VIDEO:
                    startFragment = VideoListFragment.newInstance(0, "");
                    break;

                case MODE_MORE_POPULAR_PROJECT:
                    startFragment = MoreProjectFragment.newInstance("", "");
                    break;

                case SUPERTOLL_S:
                    startFragment = ToolSFragment.newInstance("", "");
                    break;
                case SUPERTOLL_AV:
                    startFragment = ToolAVFragment.newInstance("", "");
                    break;
                case SUPERTOLL_A:
                    startFragment = ToolAFragment.newInstance("", "");
                    break;
                case SUPERTOLL_V:
                    startFragment = ToolVFragment.newInstance("", "");
                    break;
                case SUPERTOLL_W:
                    startFragment = ToolWFragment.newInstance("", "");
                    break;
                case SUPERTOLL_VA:
                    startFragment = ToolVAFragment.newInstance("", "");
                    break;
                case SUPERTOLL_VAR:
                    startFragment = ToolVarFragment.newInstance("", "");
                    break;
                case SUPERTOLL_OMEAGA:
                    startFragment = ToolResistorFragment.newInstance("", "");
                    break;
            }
            showFragment(startFragment, true);
        }

    }

    public void showFragment(Fragment fragment, boolean isAddToBackStack) {

        if (null != fragment) {
            fragmentManager = getSupportFragmentManager();

            fragmentTransaction = fragmentManager.beginTransaction();

            if (fragment.getArguments() != null) {
                fragment.getArguments().putBoolean("BackStack", isAddToBackStack);
            } else {
                Bundle args = new Bundle();
                args.putBoolean("BackStack", isAddToBackStack);
                fragment.setArguments(args);
            }

            if (null != showFragment) {
                fragmentTransaction.hide(showFragment);
            }

            if (isAddToBackStack) {
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                stackFragmentList.add(fragment);
                fragmentTransaction.add(R.id.container, fragment);
            } else {
                if (null == stackFragmentList || stackFragmentList.size() == 0) {
                    mLauncherFragmentWithoutStack = true;
                    fragmentTransaction.replace(R.id.container, fragment);
                }
            }
            fragmentTransaction.commit();
            showFragment = fragment;
            stackFragments.put(fragment.getClass().getSimpleName(), fragment);
        }
    }

    @Override
    public void onBackPressed() {

        if (null != stackFragmentList && stackFragmentList.size() > 1) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            if (showFragment.getArguments().getBoolean("BackStack")) {
                stackFragmentList.remove(showFragment);
            }
            fragmentTransaction.remove(showFragment);
            showFragment = stackFragmentList.get(stackFragmentList.size() - 1);
            fragmentTransaction.show(showFragment);
            fragmentTransaction.commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
