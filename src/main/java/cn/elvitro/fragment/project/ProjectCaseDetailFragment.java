/*
 * Shows one project's detail screen: a transparent header with back, share and favourite controls,
 * the project image and name, the first implementer's name and avatar, a web page of the project's
 * progress and an add button. The add button is shown only to the project's creator or
 * implementers. Views are first filled from the optional listed project in the arguments, then
 * refilled from the detail request. Event bus subscribers handle comment, edit, delete, refresh
 * and notify events between onCreateView and onDestroyView.
 */
package cn.elvitro.fragment.project;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvitro.R;
import cn.elvitro.adapter.ServiceProcessAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DetailAttentionEntity;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.ProjectDetailReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RSharePopWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProjectCaseDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProjectCaseDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * param1 holds the project id and param2 holds the listed project as a Parcelable.
     */
    private static final String ARG_PARAM2 = "param2";

    @Bind(R.id.ivProjectImg)
    ImageView ivProjectImg;
    @Bind(R.id.ivUserHead)
    ImageView ivUserHead;
    @Bind(R.id.tvProjectName)
    TextView tvProjectName;
    @Bind(R.id.tvUserName)
    TextView tvUserName;
    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.imageBtnAdd)
    ImageButton imageBtnAdd;

    /**
     * Built in onViewCreated over processList, with the identity flag as it stood at that moment.
     */
    private ServiceProcessAdapter adapter;

    private ImageLoader imageLoader;

    private String projectId;
    /**
     * The listed project from the arguments. It may be null, and then the header views stay empty
     * until the detail response fills them.
     */
    private PopularProjectReturn.PopularProject project;

    /**
     * Refreshes clear and refill this same list object rather than replacing it, so anything
     * holding the list sees the new entries.
     */
    private List<DetailProcessEntity> processList = new ArrayList<>();

    /**
     * True when the logged-in user created or implements the project. It decides whether
     * imageBtnAdd is visible. initView sets it from the listed project, and fillData sets it again
     * from the detail response.
     */
    private boolean hasIdentify = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param projectId the project's id.
     * @param project the project as listed, or null.
     * @return A new instance of fragment ProjectCaseDetailFragment.
     */
    public static ProjectCaseDetailFragment newInstance(String projectId, Parcelable project) {
        ProjectCaseDetailFragment fragment = new ProjectCaseDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, projectId);
        // The project may be null here; onCreate then reads a null project back.
        args.putParcelable(ARG_PARAM2, project);
        fragment.setArguments(args);
        return fragment;
    }

    public ProjectCaseDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, projectId stays null and the share button does nothing.
        if (getArguments() != null) {
            projectId = getArguments().getString(ARG_PARAM1);
            project = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_project_case_detail, container, false);

        // Views are bound before registering on the event bus, because the subscribers touch bound
        // views.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageLoader = ImageLoader.getInstance();

        // initView must run first, so that hasIdentify is set before the adapter is built with it;
        // only then does the detail request start.
        initView();
        adapter = new ServiceProcessAdapter(getActivity(), processList, imageLoader, hasIdentify);
        getServiceProcess(projectId);
    }

    private void initView() {
        //generalHeadLayout的设置
        generalHeadLayout.setHeadBackGround(android.R.color.transparent);
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        generalHeadLayout.setRightMenu(R.drawable.timeline_share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a project id. The title falls back to an empty string when no
                // listed project was supplied.
                if (projectId != null)
                    showShare("http://www.project-live.example:8086/index.php/api/get_project_live?id=" + projectId, project == null ? "" : project.getName());
            }
        });


        if (project != null) {
            ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + project.getImage(), ivProjectImg, UILUtils.getDefaultOptions(0));
            // The first implementer is read only when the list is non-empty and its first entry is
            // non-null; an empty list leaves the name and avatar untouched.
            if (project.getImplementers() != null && project.getImplementers().size() > 0 && project.getImplementers().get(0) != null) {
                tvUserName.setText("by " + project.getImplementers().get(0).getRealname());
                ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + project.getImplementers().get(0).getImage(), ivUserHead, UILUtils.getHeadOptions(0));
            }

            tvProjectName.setText(project.getName());

            hasIdentify = hasIdentify();

            imageBtnAdd.setVisibility(hasIdentify ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Only called when project is non-null. Returns false when no user is logged in. Otherwise it
     * compares created_by with the user's id and, if that fails, scans the implementers and stops
     * at the first match. For example, with user id 7, creator 3 and implementers [null, 5, 7],
     * the null entry is skipped, 5 misses and 7 matches, so the result is true.
     */
    private boolean hasIdentify() {    //判断是否有登录用户创建此项目，或是此项目的参与者
        boolean flagCreator = false;
        boolean flagImplementer = false;

        if (UserUtils.getUser(getActivity()) != null) {
            if (project.getCreated_by().equals(UserUtils.getUser(getActivity()).getId())) {
                flagCreator = true;
            } else {
                if (project.getImplementers() != null && project.getImplementers().size() > 0) {
                    for (PopularProjectReturn.PopularProject.ImplementersEntity implementer : project.getImplementers()) {
                        if (implementer != null && implementer.getId().equals(UserUtils.getUser(getActivity()).getId())) {
                            flagImplementer = true;
                            break;
                        }
                    }
                }
            }
        }
        return flagCreator || flagImplementer;
    }

    /**
     * Runs the same creator-then-implementers test as hasIdentify, but against the detail
     * response's creator and its DetailAttentionEntity implementers.
     */
    private boolean hasIdentifyDetail(ProjectDetailReturn.ProjectDetailEntity entity) {    //判断是否有登录用户创建此项目，或是此项目的参与者
        boolean flagCreator = false;
        boolean flagImplementer = false;

        if (UserUtils.getUser(getActivity()) != null) {
            if (entity.getCreated_by().equals(UserUtils.getUser(getActivity()).getId())) {
                flagCreator = true;
            } else {
                if (entity.getImplementers() != null && entity.getImplementers().size() > 0) {
                    for (DetailAttentionEntity implementer : entity.getImplementers()) {
                        if (implementer.getId().equals(UserUtils.getUser(getActivity()).getId())) {
                            flagImplementer = true;
                            break;
                        }
                    }
                }
            }
        }
        return flagCreator || flagImplementer;
    }

    private void fillData(ProjectDetailReturn.ProjectDetailEntity entity) {
        // Overrides the flag that initView computed from the listed project, using the detail
        // data.
        hasIdentify = hasIdentifyDetail(entity);

        if (entity.getImplementers() != null && entity.getImplementers().size() > 0) {
            tvUserName.setText("by " + entity.getImplementers().get(0).getRealname());
            ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + entity.getImplementers().get(0).getImage(), ivUserHead, UILUtils.getHeadOptions(0));

        }
        // The project image and name are always refreshed, while the implementer views change only
        // when the response has implementers.
        ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + entity.getImage(), ivProjectImg, UILUtils.getDefaultOptions(0));

        tvProjectName.setText(entity.getName());

        imageBtnAdd.setVisibility(hasIdentify ? View.VISIBLE : View.GONE);
    }

    private void getServiceProcess(String projectId) {
        // The dialog is dismissed in onAfter.
        LoadingDialog.getInstance().show(getActivity());
        // Passing this fragment as the request's tag lets onDestroyView cancel the request.
        ApiService.getProjectDetail(projectId, new OkHttpClientManager.ResultCallback<ProjectDetailReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ProjectDetailReturn response) {
                // Status 0 is success. Any other status shows the server's message and leaves the
                // screen as it was.
                if (response.getStatus() == 0) {
                    WebSettings webSettings = webView.getSettings();
                    // JavaScript is enabled before the page loads, so that it applies to that
                    // page.
                    webSettings.setJavaScriptEnabled(true);
                    webView.loadUrl("http://www.project-live.example:8086/index.php/api/get_project_live_without_header?id=" + projectId);
                    fillData(response.getData());

                    // The favourite toggle starts checked only when is_collect is "1", and calling
                    // equals on the literal copes with a null value. Each change sends the new
                    // state to collect. The toggle is set up again on every refresh.
                    generalHeadLayout.setRightMenuSecond(R.drawable.timeline_fav_icon_selector, "1".equals(response.getData().getIs_collect()), new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            collect(isChecked);
                        }
                    });

                    // Clearing first keeps a refresh from adding the same steps twice.
                    processList.clear();
                    processList.addAll(response.getData().getProcess());
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialog.getInstance().dismiss();
            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Casts the host to MineControllerActivity, so the fragment must be hosted there. Opens the
     * comment detail for the content, passing an empty second argument.
     */
    @Subscriber(tag = "comment")
    public void toComment(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        ((MineControllerActivity) getActivity()).showFragment(CommentDetailFragment.newInstance(contentEntity,""), true);
    }

    @Subscriber(tag = "deleteContent")
    public void deleteEntity(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        // Only the content's id is sent; deleteContent refreshes the screen when the server
        // succeeds.
        deleteContent(contentEntity.getId());
    }

    @Subscriber(tag = "editContent")
    public void editEntity(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        ((MineControllerActivity) getActivity()).showFragment(NewProcessFragment.newInstance("",contentEntity), true);
    }

    @Subscriber(tag = "refresh")
    public void refresh(boolean fake) {
        // The boolean payload is ignored; it only matches the event's signature.
        getServiceProcess(projectId);
    }

    @Subscriber(tag = "notify")
    public void notify(boolean fake) {
        // The fragment registers in onCreateView but builds the adapter in onViewCreated, so a
        // notify event in between finds the adapter null.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void collect(final boolean isCollect) {
        // The request is tagged with the fragment. isCollect chooses both the action sent and
        // which of two success messages is shown.
        ApiService.collectProject(projectId, isCollect, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), isCollect ? "收藏成功" : "取消收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    public void deleteContent(String id) {
        ApiService.deleteServiceContent(id, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    // Fetches the detail again, so the process list reflects the deletion.
                    getServiceProcess(projectId);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @OnClick(R.id.imageBtnAdd)
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the new-process screen for this project with no existing content.
            case R.id.imageBtnAdd:
                ((MineControllerActivity) getActivity()).showFragment(NewProcessFragment.newInstance(projectId,null), true);
                break;
            default:
                break;
        }
    }

    @Bind(R.id.container)
    RelativeLayout container;


    @Override
    public void onDestroyView() {
        // Requests tagged with this fragment are cancelled, then event delivery stops, and only
        // then are the view fields cleared by unbind.
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Bind(R.id.webview)
    WebView webView;
    private RSharePopWindow popWindow;
    private void showShare(String url, String title) {
        // A new popup is created for each share and kept in popWindow.
        popWindow = new RSharePopWindow(getActivity(), url, title);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the share popup is shown at the
        // bottom of container.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Dismissing the popup restores full opacity, undoing the dimming from showShare.
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
}
