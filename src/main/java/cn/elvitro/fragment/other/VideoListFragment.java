/*
 * Shows a paged grid of videos, filtered by a category picked in a drop-down. It uses the
 * favourites endpoint when mode is 1 and the device video endpoint otherwise. onViewCreated wires
 * the views, then refresh posts a delayed autoRefresh whose onRefreshBegin fetches page 1, and
 * reaching the end of the grid raises page and fetches the next one. Every response ends in
 * fillData or loadFailed, which share page, videoList and the adapter and close the pull header or
 * load-more footer. Collect, share and play actions arrive as EventBus posts, and requests carry
 * the fragment as a tag so onDestroyView can cancel them.
 */
package cn.elvitro.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.elvitro.R;
import cn.elvitro.adapter.VideoItemAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DeviceCategoryListReturn;
import cn.elvitro.entity.DeviceVideoListReturn;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.RDropDownGridPopWindow;
import cn.elvitro.widget.RSharePopWindow;

import com.squareup.okhttp.Request;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class VideoListFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Bind(R.id.load_more_grid_view)
    GridViewWithHeaderAndFooter loadMoreGridView;
    @Bind(R.id.load_more_grid_view_container)
    LoadMoreGridViewContainer loadMoreGridViewContainer;
    @Bind(R.id.load_more_grid_view_ptr_frame)
    PtrClassicFrameLayout loadMoreGridViewPtrFrame;

    @Bind(R.id.generalHeadLayout)
    RelativeLayout generalHeadLayout;
    @Bind(R.id.ivBack)
    ImageView ivBack;
    @Bind(R.id.cbCategory)
    CheckBox cbCategory;

    @Bind(R.id.container)
    View sharePopWindowContainer;


    /**
     * 1 selects the favourites request in getVideoList; any other value, including this -1 kept
     * when no arguments are set, selects the device video request.
     */
    private int mode = -1;
    private String mParam2;

    private VideoItemAdapter adapter;
    /**
     * Page of the current request; 1 means the result replaces the list. Load-more raises it
     * before fetching, and loadFailed lowers it again when that page fails.
     */
    private int page = 1;
    /**
     * Category filter sent with every video request; empty until a drop-down item is chosen.
     */
    private String categoryId = "";
    /**
     * Single list handed to the adapter and changed in place by fillData; item clicks index into
     * it by grid position.
     */
    private List<DeviceVideoListReturn.VideoEntity> videoList = new ArrayList<DeviceVideoListReturn.VideoEntity>();
    /**
     * Stays null until the category request succeeds; drop-down selections index into it.
     */
    private List<DeviceCategoryListReturn.DeviceCategoryEntity> deviceCategoryList;
    private RDropDownGridPopWindow rDropDownGridPopWindow;
    private RSharePopWindow popWindow;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mode 0 普通 1收藏.
     * @return A new instance of fragment VideoListFragment.
     */
    public static VideoListFragment newInstance(int mode, String param2) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, mode);
        args.putString(ARG_PARAM2, param2);
        // The values go through the arguments bundle, which the framework keeps when it recreates
        // the fragment with the empty constructor, so onCreate can read them again.
        fragment.setArguments(args);
        return fragment;
    }

    public VideoListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mode stays -1, so the device video request is used, and mParam2 stays
        // null.
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vedio_list, container, false);
        ButterKnife.bind(this, view);
        // Subscribes the collect, share and play handlers below; paired with unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three steps need the views bound in onCreateView. initPull ends by scheduling the
        // first video load, and initData fetches the categories separately.
        initView();
        initPull();
        initData();
    }

    private void initData() {
        getDeviceCategoryList();
    }

    private void initView() {
        rDropDownGridPopWindow = new RDropDownGridPopWindow(getActivity());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        cbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking opens the drop-down under the header; unchecking does nothing
                // here.
                if (isChecked) {
                    rDropDownGridPopWindow.showAsDropDown(generalHeadLayout);
                }
            }
        });
        rDropDownGridPopWindow.onItemSeletedListener(new RDropDownGridPopWindow.OnItemSelectedListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the fetched category list, and the new filter takes effect
                // through refresh, which restarts at page 1.
                categoryId = deviceCategoryList.get(position).getId();
                refresh();
            }
        });
    }

    private void initPull() {

        // Keeps the pull header visible for at least 1000 ms, even when a response arrives sooner.
        loadMoreGridViewPtrFrame.setLoadingMinTime(1000);
        loadMoreGridViewPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the grid itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, loadMoreGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, manual or from autoRefresh, restarts at page 1, so fillData replaces
                // the list instead of appending.
                page = 1;
                getVideoList();
            }
        });
        loadMoreGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("video--", videoList.get(i).getPlayUrl());
                // Hands the item's play URL through ACTION_VIEW to whatever activity handles
                // video/mp4; playVideo does the same for EventBus posts.
                Uri uri = Uri.parse(videoList.get(i).getPlayUrl());
                Intent it = new Intent(Intent.ACTION_VIEW);
                Log.v("URI:::::::::", uri.toString());
                it.setDataAndType(uri, "video/mp4");
                startActivity(it);
            }
        });
        // Reaching the end of the grid fires onLoadMore without a tap on the footer.
        loadMoreGridViewContainer.setAutoLoadMore(true);
        loadMoreGridViewContainer.useDefaultHeader();
        loadMoreGridViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Raised before the request, for example from 2 to 3; if page 3 fails, loadFailed
                // sets it back to 2, so the next load-more asks for 3 again.
                page++;
                getVideoList();
            }
        });
        // Schedules the first load once the pull handlers are in place.
        refresh();
    }

    private void refresh() {
        page = 1;
        // refresh() does not fetch directly. autoRefresh, 500 ms later, fires onRefreshBegin,
        // which fetches page 1 and shows the pull header. It is skipped once the views are unbound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadMoreGridViewPtrFrame != null) {
                    loadMoreGridViewPtrFrame.autoRefresh();
                }
            }
        }, 500);
    }

    private void getVideoList() {
        // The two branches differ only in the endpoint; the fragment is passed as the request tag
        // that onDestroyView cancels.
        if (1 == mode) {
            ApiService.getMyFavVideo(page, categoryId, new OkHttpClientManager.ResultCallback<DeviceVideoListReturn>(getActivity()) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
                    loadFailed();
                }

                @Override
                public void onResponse(DeviceVideoListReturn returnData) {
                    // Status 0 is success; any other status shows the server message and takes the
                    // same failure path as a network error.
                    if (returnData.getStatus() == 0) {
                        fillData(returnData.getData());
                    } else {
                        Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        loadFailed();
                    }
                }
            }, this);
        } else {
            ApiService.getDeviceVideo(page, categoryId, new OkHttpClientManager.ResultCallback<DeviceVideoListReturn>(getActivity()) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
                    loadFailed();
                }

                @Override
                public void onResponse(DeviceVideoListReturn returnData) {
                    if (returnData.getStatus() == 0) {
                        fillData(returnData.getData());
                    } else {
                        Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        loadFailed();
                    }
                }
            }, this);
        }

    }

    private void fillData(List<DeviceVideoListReturn.VideoEntity> tempDataList) {
        // Page 1 replaces the list, installs a new adapter over it, then closes the pull header.
        if (page == 1) {
            videoList.clear();
            videoList.addAll(tempDataList);
            adapter = new VideoItemAdapter(getActivity(), videoList);
            loadMoreGridView.setAdapter(adapter);
            loadMoreGridViewPtrFrame.refreshComplete();
            loadMoreGridViewContainer.loadMoreFinish(false, true);
        } else {
            // Later pages append to the same list and reuse the adapter created by the page 1
            // load.
            videoList.addAll(tempDataList);
            adapter.notifyDataSetChanged();
        }
        // Sets the final footer state for both paths. The first flag is true only for an empty
        // page. The second, whether more may follow, is true only when the page holds exactly
        // PAGEROWS items, so a page even one item short ends load-more.
        loadMoreGridViewContainer.loadMoreFinish(tempDataList.isEmpty(), tempDataList.size() == ApiService.PAGEROWS);
    }

    /**
     * A failed page-1 load closes the pull header. A failed later page ends the footer's loading
     * and steps page back, so the next load-more asks for that page again.
     */
    private void loadFailed() {
        if (page == 1) {
            loadMoreGridViewPtrFrame.refreshComplete();
        } else {
            page--;
            loadMoreGridViewContainer.loadMoreFinish(false, true);
        }
    }

    private void getDeviceCategoryList() {
        // Errors are ignored, leaving deviceCategoryList null and the drop-down unfilled; the
        // request carries the same cancel tag as the video requests.
        ApiService.getDeviceCategory(new OkHttpClientManager.ResultCallback<DeviceCategoryListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DeviceCategoryListReturn returnData) {
                if (returnData.getStatus() == 0) {
                    deviceCategoryList = returnData.getData();
                    // The drop-down gets the same list that onItemClick indexes, along with the
                    // checkbox.
                    rDropDownGridPopWindow.fillData(-1, cbCategory, deviceCategoryList);
                } else {
                    Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        }, this);
    }

    /**
     * EventBus handlers, matched by tag, for actions posted elsewhere; they run only while
     * registered, between onCreateView and onDestroyView.
     */
    @Subscriber(tag = "collectVideo")
    public void collect(String id) {
        collect(false, id);
    }

    /**
     * Same request as collect, with isCancel true.
     */
    @Subscriber(tag = "cancelCollectVideo")
    public void cancelCollectVideo(String id) {
        collect(true, id);
    }

    @Subscriber(tag = "shareVideo")
    public void shareVideo(DeviceVideoListReturn.VideoEntity object) {
        // Opens the share popup for the entity's share URL and name.
        showShare(object.getShareUrl(), object.getName());
    }

    @Subscriber(tag = "playVideo")
    public void playVideo(DeviceVideoListReturn.VideoEntity object) {
        Log.e("video--", object.getPlayUrl());
        Uri uri = Uri.parse(object.getPlayUrl());
        Intent it = new Intent(Intent.ACTION_VIEW);
        Log.v("URI:::::::::", uri.toString());
        it.setDataAndType(uri, "video/mp4");
        startActivity(it);
    }

    private void showShare(String shareURL, String text) {
        popWindow = new RSharePopWindow(getActivity(), shareURL, text);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup is open.
        lp.alpha = 0.5f; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
        // Shows the popup at the bottom of the window that holds sharePopWindowContainer.
        popWindow.showAtLocation(sharePopWindowContainer, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    private void collect(final boolean isCancel, String id) {
        // The server result only drives a toast, with isCancel picking the success text. videoList
        // is not changed, so a cancelled favourite stays in the grid until the next refresh.
        ApiService.collectVideo(isCancel, id, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult returnData) {
                if (returnData.getStatus() == 0) {
                    Toast.makeText(getActivity(), isCancel ? "取消收藏成功" : "收藏成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this fragment before the views are unbound, and stops the
        // EventBus handlers, which need the views.
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        // Only delegates; the cleanup happens in onDestroyView.
        super.onDestroy();
    }
}
