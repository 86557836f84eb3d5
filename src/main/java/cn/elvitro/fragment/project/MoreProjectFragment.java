/*
 * Shows every popular project through ProjectListFragment, with the layout, title and case-detail
 * mode passed to its constructor. load always asks for page 1 and replaces the list, so there is
 * no paging or refresh state.
 */
package cn.elvitro.fragment.project;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.Request;

/**
 * 全部热门项目，点击打开项目案例
 */
public class MoreProjectFragment extends ProjectListFragment {

    public static MoreProjectFragment newInstance(String param1, String param2) {
        return new MoreProjectFragment();
    }

    public MoreProjectFragment() {
        super(R.layout.fragment_project_list, "热门项目", MineControllerActivity.MODE_PROJECT_CASE_DETAIL);
    }

    @Override
    protected void load() {
        // One page holds them all (getPopularProject asks for 1000 rows).
        ApiService.getPopularProject(1, new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PopularProjectReturn response) {
                // true makes each reload replace the list rather than append to it.
                fill(response, true);
            }
        }, this);
    }
}
