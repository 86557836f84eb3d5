/*
 * Lists the latest projects page by page on top of ProjectListFragment, which gets the layout,
 * title and project-detail mode through the constructor. Pull-to-refresh resets page to 1 and
 * load-more increments it; both then call load, which reads page for the request and again when
 * the response arrives to choose, through fill, between replacing and appending. Loading ends when
 * a page comes back short or without data.
 */
package cn.elvitro.fragment.project;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 最新项目：分页加载，下拉刷新，点击打开项目详情
 */
public class LatestProjectFragment extends ProjectListFragment {

    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * 1-based page last requested, shared by both handlers and by load.
     */
    private int page = 1;

    /**
     * Both parameters are ignored.
     */
    public static LatestProjectFragment newInstance(String param1, String param2) {
        return new LatestProjectFragment();
    }

    public LatestProjectFragment() {
        super(R.layout.fragment_latest_project, "最新项目", MineControllerActivity.MODE_PROJECT_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptrFrame);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.loadMoreContainer);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                load();
            }
        });
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                load();
            }
        });
        return view;
    }

    @Override
    protected void load() {
        ApiService.getProjects(page, new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PopularProjectReturn response) {
                // Page 1 (first load or refresh) replaces the list, later pages append.
                fill(response, page == 1);
                // The first argument is whether the whole list is empty; hasMore is true only for
                // a full page of PAGEROWS items, and null data counts as no more.
                loadMoreContainer.loadMoreFinish(projectList.isEmpty(),
                        response.getData() != null && response.getData().size() == ApiService.PAGEROWS);
            }

            @Override
            public void onAfter() {
                // Stops the pull-to-refresh indicator once the request is over, whichever trigger
                // started the load.
                ptrFrame.refreshComplete();
            }
        }, this);
    }
}
