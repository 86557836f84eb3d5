/*
 * Shows a paged list of manual files for one device category, with pull-to-refresh for the first
 * page and load-more for later ones. The page counter, the file list and its adapter are shared by
 * the refresh handler, the load-more handler and fillData, which replaces the list on page 1 and
 * appends otherwise. Tapping an item downloads the file to app storage and, for type 2, opens it
 * in PDFBrowserFragment. EventBus events tagged collectFile and cancelCollectFile trigger collect
 * or uncollect requests. Views are bound and the bus registered in onCreateView, and the handlers
 * are set before the first automatic refresh; requests are cancelled and views unbound in
 * onDestroyView.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import cn.elvitro.R;
import cn.elvitro.adapter.ProjectFileAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DevicePdfListReturn;
import cn.elvitro.fragment.supertool.PDFBrowserFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;

import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 说明书
 */
public class MyIntroductionFragment extends Fragment {

    /**
     * Argument keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Category filter sent with every list request; stays null if the fragment was created without
     * arguments.
     */
    private String categoryId;
    private String mParam2;

    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.lvContent)
    ListView lvContent;
    @Bind(R.id.loadMoreContainer)
    LoadMoreListViewContainer loadMoreContainer;
    @Bind(R.id.ptrFrame)
    PtrClassicFrameLayout ptrFrame;

    /**
     * 1-based page sent to the server; fillData also reads it to choose between replacing and
     * appending.
     */
    private int page = 1; // 默认第一页
    /**
     * Backs both the adapter and item clicks, so a clicked position is looked up in this list.
     */
    private List<DevicePdfListReturn.PDFEntity> pdfFileList = new ArrayList<DevicePdfListReturn.PDFEntity>();
    private ProjectFileAdapter projectFileAdapter;

    public MyIntroductionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId the device category whose manuals are listed.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyIntroductionFragment.
     */
    public static MyIntroductionFragment newInstance(String categoryId, String param2) {
        MyIntroductionFragment fragment = new MyIntroductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryId);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_introduction, container, false);
        ButterKnife.bind(this, view);
        // Registers the collectFile and cancelCollectFile subscribers below; they are removed in
        // onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Installs the refresh and load-more handlers before initView schedules the automatic
        // refresh that calls them.
        initPull();
        initView();
    }

    private void initView() {
        generalHeadLayout.setTitle("说明书");
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        refresh();
    }

    private void refresh() {
        page = 1;
        // The pull frame starts its own refresh 500 ms later, unless the view is gone by then. That
        // refresh runs onRefreshBegin, which fetches page 1 again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrFrame != null) {
                    ptrFrame.autoRefresh();
                }
            }
        }, 500);
    }

    // pull refresh
    private void initPull() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks lvContent rather than the given content view, so a pull starts only when
                // the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvContent, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                page = 1;

                getPdfList();
            }
        });

        loadMoreContainer.useDefaultHeader();

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page is advanced before the request; onError rolls it back if the request
                // fails.
                page ++;
                getPdfList();
            }
        });
    }

    private void getPdfList(){
        // Passes this fragment as the request tag, so onDestroyView can cancel a request still in
        // flight.
        ApiService.getDeviceFile(page, "", categoryId, "", new OkHttpClientManager.ResultCallback<DevicePdfListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                // The failed page is asked for again by the next refresh or load more.
                if (page == 1) {
                    ptrFrame.refreshComplete();
                } else {
                    page--;
                    // Reports a non-empty result with more to come, so the footer still offers
                    // loading the page again.
                    loadMoreContainer.loadMoreFinish(false, true);
                }
                Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(DevicePdfListReturn response) {
                // Status 0 means success; any other status shows the server's message and leaves
                // the list unchanged.
                if (response.getStatus() == 0) {
                    fillData(response.getData());
                } else
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    private void fillData(List<DevicePdfListReturn.PDFEntity> tempDataList){
        // Page 1 replaces the whole list with a new adapter and ends the pull indicator; later
        // pages append and only refresh the adapter.
        if (page == 1) {
            pdfFileList = tempDataList;
            projectFileAdapter = new ProjectFileAdapter(getActivity(), pdfFileList);
            lvContent.setAdapter(projectFileAdapter);

            ptrFrame.refreshComplete();
        } else {
            pdfFileList.addAll(tempDataList);
            projectFileAdapter.notifyDataSetChanged();
        }
        // A page of exactly ApiService.PAGEROWS items means more may follow, a shorter one ends
        // paging, and an empty one is reported as an empty result.
        loadMoreContainer.loadMoreFinish(tempDataList.isEmpty(), tempDataList.size() == ApiService.PAGEROWS);
    }

    @OnItemClick(R.id.lvContent)
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // The loading dialog cannot be dismissed by an outside touch; both download callbacks
        // dismiss it.
        LoadingDialog.getInstance().show(getActivity()).configOutSideCancelable(false);
        downLoadFile(pdfFileList.get(position).getDownloadUrl(), position);
    }

    //下载文件
    public void downLoadFile(final String url, final int position) {
        // Files go to the app's own external files directory, whose path is also shown in the
        // final toast.
        File sdfile = getActivity().getExternalFilesDir(null);
        final String cachePath = sdfile.getAbsolutePath();
        // Tagged with this fragment like the list request, so leaving the view cancels the
        // download.
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, cachePath, new OkHttpClientManager.ResultCallback<String>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(String response) { // response为文件缓存位置
                LoadingDialog.getInstance().dismiss();
                switch (pdfFileList.get(position).getType()) {
                    case 2:
                        ((MineControllerActivity) getActivity()).showFragment(PDFBrowserFragment.newInstance(response, ""), true);
                        break;
                    default:
                        break;
                }
                Toast.makeText(getActivity(), "文件已下载至" + cachePath + ",请注意查看!", Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * A collectFile event collects the file with the given id.
     */
    @Subscriber(tag = "collectFile")
    public void collect(String id) {
        collect(false, id);
    }

    /**
     * A cancelCollectFile event removes the file from the collection.
     */
    @Subscriber(tag = "cancelCollectFile")
    public void cancelCollectFile(String id) {
        collect(true, id);
    }

    /**
     * isCancel picks between collecting and uncollecting and chooses the success message; a failed
     * request shows nothing.
     */
    private void collect(final boolean isCancel, String id) {
        ApiService.collectFile(isCancel, id, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), isCancel ? "取消收藏成功" : "收藏成功!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this fragment before unbinding nulls the views their
        // callbacks use.
        OkHttpClientManager.cancelTag(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus delivery once the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
