/*
 * Shows one service-process content item (its image and description) as a list header and pages
 * through its comments below it, with a send box to post a new one. newInstance stores the content
 * as a Parcelable argument, onCreate reads it into mParam1, and every request uses its id. The
 * page counter is shared: the load-more handler advances it, addComment resets it to 1, and
 * getCommentList reads it both to build the request and, when the response arrives, to decide
 * between replacing and appending. Requests are tagged with the fragment and cancelled in
 * onDestroyView.
 */
package cn.elvitro.fragment.project;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.CommentListReturn;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条服务过程内容（图片和描述）及其评论，评论分页加载，底部输入框发表评论。
 */
public class CommentDetailFragment extends Fragment {
    /**
     * Key under which newInstance stores the content and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private LoadMoreListViewContainer loadMoreContainer;
    private EditText etComment;
    private CommentAdapter adapter;
    /**
     * Backing list of the adapter, which holds this same instance, so it is cleared and refilled
     * in place rather than reassigned.
     */
    private List<CommentListReturn.CommentEntity> commentList = new ArrayList<>();
    /**
     * 1-based number of the last requested page.
     */
    private int page = 1;

    /**
     * Content being commented on; it is set only when the fragment has arguments, yet onCreateView
     * and both requests dereference it, so the fragment must be created through newInstance.
     */
    private DetailProcessEntity.ChildsEntity.ContentEntity mParam1;

    /**
     * param2 is accepted but not stored.
     */
    public static CommentDetailFragment newInstance(DetailProcessEntity.ChildsEntity.ContentEntity param1, String param2) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_detail, container, false);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle("评论");
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.loadMoreContainer);
        etComment = (EditText) view.findViewById(R.id.etComment);
        ListView lvComment = (ListView) view.findViewById(R.id.lvComment);

        // The content itself heads the list, without its time and action row.
        View header = inflater.inflate(R.layout.service_process_content_item, lvComment, false);
        // The image URL is a fixed server prefix followed by the content's relative src path.
        ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + mParam1.getSrc(), (ImageView) header.findViewById(R.id.ivContentImg), UILUtils.getDefaultOptions(0));
        ((TextView) header.findViewById(R.id.tvDescription)).setText(mParam1.getDescription());
        header.findViewById(R.id.llActions).setVisibility(View.GONE);
        // Passing false for isSelectable keeps the header from reacting to clicks; adapter
        // positions still start at the first comment.
        lvComment.addHeaderView(header, null, false);
        adapter = new CommentAdapter(getActivity(), commentList);
        lvComment.setAdapter(adapter);

        // The page is advanced before requesting, so the callback, which reads page when the
        // response arrives, sees the page that was just asked for.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                getCommentList();
            }
        });
        view.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load of page 1, started once the view and its adapter exist.
        getCommentList();
    }

    /**
     * On status 0 a null data list counts as empty; any other status shows the server message and
     * leaves the list unchanged.
     */
    private void getCommentList() {
        ApiService.getCommentList(page, mParam1.getId(), new OkHttpClientManager.ResultCallback<CommentListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(CommentListReturn response) {
                if (response.getStatus() == 0) {
                    List<CommentListReturn.CommentEntity> data = response.getData() == null ? new ArrayList<CommentListReturn.CommentEntity>() : response.getData();
                    // Page 1 replaces the list, later pages append.
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(data);
                    adapter.notifyDataSetChanged();
                    // hasMore is true only for a full page: if exactly PAGEROWS items arrive,
                    // scrolling asks for the next page, while a shorter page, even an empty one,
                    // ends loading.
                    loadMoreContainer.loadMoreFinish(commentList.isEmpty(), data.size() == ApiService.PAGEROWS);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Input is trimmed, and blank input only shows a prompt. On status 0 the box is cleared and
     * the list reloaded from page 1, so the new comment appears in place of the pages shown
     * before.
     */
    private void addComment() {
        String content = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService.addComments(mParam1.getId(), content, "0", new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    etComment.setText("");
                    Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                    page = 1;
                    getCommentList();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Fills comment_list_item with each comment's name, time and text; resource 0 is passed to
     * ArrayAdapter because getView inflates its own layout, and a recycled convertView is reused
     * instead of being inflated again.
     */
    private static class CommentAdapter extends ArrayAdapter<CommentListReturn.CommentEntity> {

        CommentAdapter(Context context, List<CommentListReturn.CommentEntity> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_list_item, parent, false);
            }
            CommentListReturn.CommentEntity comment = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvUserName)).setText(comment.getRealname());
            ((TextView) convertView.findViewById(R.id.tvTime)).setText(comment.getAddtime());
            ((TextView) convertView.findViewById(R.id.tvContent)).setText(comment.getContent());
            return convertView;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment so their callbacks don't touch views
        // that no longer exist.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
