/*
 * Builds the favourites screen on ProjectListFragment, passing its own layout, title and the
 * project-case detail mode. It overrides load to fetch the user's favourite projects. Two extra
 * entries in the layout open the video list and the PDF list inside MineControllerActivity.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.view.View;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.fragment.other.ProjectPDFFragment;
import cn.elvitro.fragment.other.VideoListFragment;
import cn.elvitro.fragment.project.ProjectListFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.Request;

/**
 * 我的收藏：收藏的项目（打开项目案例），以及收藏的视频和说明书的入口
 */
public class MyFavFragment extends ProjectListFragment {

    public static MyFavFragment newInstance(String param1, String param2) {
        // Both arguments are ignored; everything is fixed by the constructor.
        return new MyFavFragment();
    }

    public MyFavFragment() {
        super(R.layout.fragment_my_fav, "我的收藏", MineControllerActivity.MODE_PROJECT_CASE_DETAIL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class sets up its views first; the extra entries are then wired onto the same
        // view.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tvFavVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MineControllerActivity) getActivity()).showFragment(VideoListFragment.newInstance(1, ""), true);
            }
        });
        view.findViewById(R.id.tvFavFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MineControllerActivity) getActivity()).showFragment(ProjectPDFFragment.newInstance(1, ""), true);
            }
        });
    }

    @Override
    protected void load() {
        ApiService.getMyFavProjectList(new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PopularProjectReturn response) {
                // Every response is passed to the base class fill, whatever its status; network
                // errors do nothing.
                fill(response, true);
            }
        }, this);
    }
}
