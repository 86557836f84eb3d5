/*
 * Shows the home screen: a list of popular projects under a header view that holds an
 * auto-scrolling article pager and four buttons that open popups or another screen. After the
 * views are bound, initPull wires the refresh and load-more handlers, then initView builds the
 * header, attaches both adapters, fires the article and setting requests and schedules an
 * automatic refresh one second later. The shared page counter drives paging: refresh sets it to 1,
 * load more raises it, and the request callbacks read it to replace rows, append rows or roll back
 * after a failure. A top bar fades in as the list scrolls past the pager, and pending requests are
 * cancelled when the view is destroyed.
 */
package cn.elvitro.fragment.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import cn.elvitro.R;
import cn.elvitro.adapter.ImagePagerAdapter;
import cn.elvitro.adapter.PopularProjectListAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.ArticleListReturn;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.SettingReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.ZXScannerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.AskForHelpPopWindow;
import cn.elvitro.widget.HomepageListHeader;
import cn.elvitro.widget.SuperToolPopWindow;
import cn.elvitro.widget.VideoHbPopWindow;

import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomePageFragment extends Fragment {

    /**
     * Filled by ButterKnife in onCreateView; initView adds the header and adapter, so nothing may
     * use the list before then.
     */
    @Bind(R.id.lvContent)
    ListView lvContent;
    @Bind(R.id.ivTitle)
    ImageView ivTitle; //顶部标题

    @Bind(R.id.ivScanner)
    ImageView ivScanner;//二维码

    /**
     * Its alpha is recomputed on every scroll event in initView's scroll listener.
     */
    @Bind(R.id.generalHeadLayout)
    View generalHeadLayout;  //显示在头部 透明度变化
    @Bind(R.id.container)
    RelativeLayout container;
    @Bind(R.id.loadMoreContainer)
    LoadMoreListViewContainer loadMoreContainer;
    @Bind(R.id.ptrFrame)
    PtrClassicFrameLayout ptrFrame;

    /**
     * Created in initView; onStop and onResume use its pager, so those callbacks depend on
     * initView having run.
     */
    private HomepageListHeader header;

    private Activity activity;
    /**
     * Holds whichever popup was shown last; each show method overwrites it.
     */
    private PopupWindow popWindow;

    private PopularProjectListAdapter popularProjectListAdapter; //热门项目的adapten
    /**
     * fillData reassigns this reference on page 1 and appends to it in place on later pages, and
     * onItemClickListener reads rows from it.
     */
    private List<PopularProjectReturn.PopularProject> popularProjectList = new ArrayList<>(); //热门项目 列表数据

    private ImagePagerAdapter articleAdapter; //文章的adapten
    /**
     * Never reassigned, only cleared and refilled by getArticle, because articleAdapter was built
     * with this same list object in initData.
     */
    private List<ArticleListReturn.Article> articleList = new ArrayList<>(); //文章 数据

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set only by a successful getSetting response; a help tap before that passes the initial
     * empty value to the popup.
     */
    private String conversationPhone = ""; //工单通话
    /**
     * Page of the popular-project request in flight or last loaded; starts at 1.
     */
    private int page = 1; //加载更多

    private String mParam1;
    private String mParam2;

    /**
     * Both strings go into the argument bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static HomePageFragment newInstance(String param1, String param2) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // Fills the @Bind fields and registers the @OnClick and @OnItemClick handlers that the
        // rest of the class relies on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initPull runs first so the refresh handler is in place before initView schedules
        // autoRefresh.
        initPull();
        initView();

    }

    private void initView() {
        header = new HomepageListHeader(getActivity());
        header.getTvHelp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageFragment.this.showAskForHelp();
            }
        });

        header.getTvSuperTool().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageFragment.this.showSuperTool();
            }
        });

        header.getTvVideHb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageFragment.this.showVideoHb();
            }
        });

        activity = getActivity();
        header.getTvDeviceTest().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen opens only when loginValid reports a logged-in user; otherwise the
                // tap does nothing here.
                UserUtils.loginValid(new UserUtils.LoginValidListener() {
                    @Override
                    public void checker(boolean isLogin) {
                        if (isLogin) {
                            // 跳转页面
                            Intent intent = new Intent(HomePageFragment.this.getActivity(), MineControllerActivity.class);
                            intent.putExtra("START", MineControllerActivity.MODE_FAST_SOLUTION);
                            HomePageFragment.this.getActivity().startActivity(intent);
                        }
                    }
                });
            }
        });

        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {//listView滑动状态改变
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {//list滑动就触发这个事件
                //判断透明度
                //透明度＝(顶部广告区域显示高度－（可视区的高度－表格顶边离开可视区的位置）)/顶部广告区域显示高度
                //顶部广告区域显示高度
                int sectionTitleHeight = header.getAutoScrollViewPager().getHeight() - generalHeadLayout.getHeight();
                //表格顶边离开可视区的位置
                float f = sectionTitleHeight - getScrollY();
                // Clamping keeps alpha from going above 1 once the list has scrolled past the fade
                // range.
                if (f <= 0)
                    f = 0;
                // View.setAlpha needs API 11, so older devices keep the bar at its layout alpha.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    generalHeadLayout.setAlpha(1 - (f / sectionTitleHeight));
                }
            }
        });
        //添加头部广告
        lvContent.addHeaderView(header, null, false);
        // Runs after addHeaderView, since older platform versions require header views to be added
        // before setAdapter.
        initData();
        getArticle();//获取首页通告
        getSetting(); //获取工单通话
        // 自动刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // ButterKnife.unbind in onDestroy nulls this field, so the check skips the refresh
                // if the fragment was destroyed within the second.
                if (ptrFrame != null) {
                    ptrFrame.autoRefresh();
                }
            }
        }, 1000);
    }

    /**
     * 初始化动画和 加载更多
     */
    private void initPull() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false refuses a refresh from the user's pull gesture.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Resetting to 1 makes fillData replace the list instead of appending.
                page = 1;
                getPopularProject();
            }
        });

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request; the error path in getPopularProject lowers it again.
                page++;
                getPopularProject();
            }
        });

    }

    /**
     * 初始化文章和热门项目的适配器
     */
    private void initData() {
        // 文章   这里必须设置 articleList
        articleAdapter = new ImagePagerAdapter(getActivity(),articleList);
        // The header's pager gets the adapter built on articleList, which getArticle later fills.
        header.fillData(articleAdapter);
        // 热门项目
        popularProjectListAdapter = new PopularProjectListAdapter(getActivity(), popularProjectList);
        // The first adapter wraps the still-empty list; a page 1 response swaps in a new adapter
        // in fillData.
        lvContent.setAdapter(popularProjectListAdapter);
    }

    /**
     * 显示超级工具弹窗
     */
    private void showSuperTool() {
         // Dims the activity window to half alpha while the popup is open; the dismiss listener
         // sets it back to 1. showAskForHelp and showVideoHb follow the same steps.
         popWindow = new SuperToolPopWindow(this.getActivity());

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        // Anchored to container with bottom gravity and no offsets, so the popup appears at the
        // bottom of the window.
        popWindow.showAtLocation(container, Gravity.BOTTOM,0,0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 列表项事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @OnItemClick(R.id.lvContent)
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // 实现跳转
        Intent intent = new Intent(getActivity(), MineControllerActivity.class);
        // The mode extra selects what MineControllerActivity shows; the project and its id go
        // along as extras.
        intent.putExtra("START", MineControllerActivity.MODE_PROJECT_CASE_DETAIL);
        // Position 0 is the header view added with addHeaderView, so list positions are shifted by
        // one against popularProjectList; the header is not selectable, so it never comes here.
        intent.putExtra("projectId", popularProjectList.get(position - 1).getId());
        intent.putExtra("project", popularProjectList.get(position - 1));
        getActivity().startActivity(intent);
    }

    /**
     * 按钮事件
     *
     * @param view
     */
    @OnClick(R.id.ivScanner)
    public void onClick(View view) {
        // Only the scanner button is bound to this handler, so the switch has a single case.
        switch (view.getId()) {
            case R.id.ivScanner:
                //扫描 头部右侧进行跳转
                Intent intent = new Intent(getActivity(), ZXScannerActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * 获取热门项目列表
     */
    private void getPopularProject() {
        // This fragment is passed as the last argument, the same object onDestroyView hands to
        // cancelTag.
        ApiService.getPopularProject(page, new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                // The failed page is asked for again by the next refresh or load more.
                if (page == 1) {
                    ptrFrame.refreshComplete();
                } else {
                    page--;
                    loadMoreContainer.loadMoreFinish(false, true);
                }
                Toast.makeText(HomePageFragment.this.getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            /**
             *
             * @param response 返回的数据
             */
            @Override
            public void onResponse(PopularProjectReturn response) {
                // Status 0 is success; any other status shows the server message and leaves the
                // list untouched.
                if (response.getStatus() == 0) {
                    fillData(response.getData());
                } else {
                    Toast.makeText(HomePageFragment.this.getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * 填充数据
     *
     * @param tempDataList
     */
    private void fillData(List<PopularProjectReturn.PopularProject> tempDataList) {
        // A null data list is treated as an empty page so the size checks below still work.
        if (tempDataList == null) {
            tempDataList = new ArrayList<>();
        }
        // Page 1 swaps in the new list and a fresh adapter and stops the refresh spinner; later
        // pages append and notify the current adapter.
        if (page == 1) {
            popularProjectList = tempDataList;
            popularProjectListAdapter = new PopularProjectListAdapter(getActivity(), popularProjectList);
            lvContent.setAdapter(popularProjectListAdapter);
            ptrFrame.refreshComplete();
        } else {
            popularProjectList.addAll(tempDataList);
            popularProjectListAdapter.notifyDataSetChanged();
        }

        // A full page of ApiService.PAGEROWS rows gives (false, true) and more may load; a short
        // page gives (false, false); an empty page gives (true, false).
        loadMoreContainer.loadMoreFinish(tempDataList.isEmpty(), tempDataList.size() == ApiService.PAGEROWS);
    }

    /**
     * 获取文章列表
     */
    private void getArticle() {
        ApiService.getArticleTop(new OkHttpClientManager.ResultCallback<ArticleListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ArticleListReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    List<ArticleListReturn.Article> tempList = response.getData();
                    // At most the first five articles reach the pager; subList gives a view, whose
                    // rows addAll copies into articleList.
                    if (tempList.size() > 5) {
                        tempList = tempList.subList(0, 5);
                    }
                    // Cleared and filled in place so the adapter keeps working with the same list
                    // object.
                    articleList.clear();
                    articleList.addAll(tempList);
                    articleAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(HomePageFragment.this.getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Fetches settings and keeps only the conversation value; an error or a nonzero status leaves
     * conversationPhone unchanged.
     */
    private void getSetting() {
        ApiService.getSetting(new OkHttpClientManager.ResultCallback<SettingReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                //  没有处理错误
            }

            @Override
            public void onResponse(SettingReturn response) {
                if ((response.getStatus() == 0) && (response.getData() != null)) {
                    //获取工单电话
                    conversationPhone = response.getData().getConversation();
                }
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests given this fragment in getPopularProject, getArticle and getSetting
        // before the views go away.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unbinding nulls the bound views, which is why the delayed refresh in initView checks
        // ptrFrame first.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stopping the pager here and starting it in onResume keeps auto scroll running only while
        // the fragment is in view.
        header.getAutoScrollViewPager().stopAutoScroll();
        super.onStop();
    }

    @Override
    public void onResume() {
        header.getAutoScrollViewPager().startAutoScroll();
        super.onResume();
    }

    //透明度需要实时获取ScrollY值
    public int getScrollY() {
        // Estimates scroll from the first visible child: position 2, child height 200 px and top
        // −50 px give 50 + 2 × 200 = 450; an empty list gives 0.
        int scrollY = 0;
        View c = lvContent.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = lvContent.getFirstVisiblePosition();
            int top = c.getTop();
            scrollY = -top + firstVisiblePosition * c.getHeight();
        }
        return scrollY;
    }

    /**
     * 显示求助弹窗
     */
    private void showAskForHelp() {

        // Passes the conversation value from getSetting, which may still be the initial empty
        // string.
        popWindow = new AskForHelpPopWindow(getActivity(), conversationPhone);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 显示视频弹窗
     */
    private void showVideoHb(){
        // Same dim-and-restore steps as showSuperTool, with a different popup.
        popWindow = new VideoHbPopWindow(this.getActivity());

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        popWindow.showAtLocation(container, Gravity.BOTTOM,0,0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
}
