/*
 * Profile tab: each resume reads the locally stored user to show the name and avatar, so edits
 * saved elsewhere appear on return. Eight entry views all open MineControllerActivity and differ
 * only in the START extra, picked by position from two parallel arrays. Logout calls
 * ApiService.logout and then posts a changeTab event carrying the home tab button's id.
 */
package cn.elvitro.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.User;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

/**
 * 【我的】标签页：头像和姓名，各功能入口，退出登录
 */
public class MineFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView ivHead;
    private TextView tvUserName;

    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);

        // 入口与MineControllerActivity的START一一对应
        int[] entryIds = {R.id.rlUserInfo, R.id.tvMyDevice, R.id.tvMyProject, R.id.tvMyFav, R.id.tvMyNeeds,
                R.id.tvFeedBack, R.id.tvModifyPwd, R.id.tvAboutUs};
        // Parallel to entryIds: slot i of one pairs with slot i of the other, so index 1 links
        // tvMyDevice to MODE_MY_DEVICE. A new entry must go into both arrays at the same position;
        // the loop runs over entryIds.length, so a shorter starts array would throw.
        int[] starts = {MineControllerActivity.MODE_USER_BASEINFO, MineControllerActivity.MODE_MY_DEVICE,
                MineControllerActivity.MODE_MY_PROJECT, MineControllerActivity.MODE_MY_FAV,
                MineControllerActivity.MODE_MINE_NEEDS, MineControllerActivity.MODE_FEEDBACK,
                MineControllerActivity.MODE_MODIFY_PWD, MineControllerActivity.MODE_ABOUT_US};
        for (int i = 0; i < entryIds.length; i++) {
            // A final per-iteration copy, so each anonymous listener captures its own mode rather
            // than the loop variable.
            final int start = starts[i];
            view.findViewById(entryIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MineControllerActivity.class);
                    intent.putExtra("START", start);
                    startActivity(intent);
                }
            });
        }
        view.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiService.logout(getActivity());
                // 退出后回到首页标签
                EventBus.getDefault().post(R.id.ibHomePage, "changeTab");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 个人资料保存后返回时显示新的头像和姓名
        User user = UserUtils.getUser(getActivity());
        // With no stored user, the name and avatar keep whatever the layout shows.
        if (user != null) {
            tvUserName.setText(user.getRealname());
            // The stored image is appended to a fixed server base address to form the load URL.
            ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + user.getImage(), ivHead, UILUtils.getHeadOptions(0));
        }
    }
}
