/*
 * Shows one project's service process. onCreate reads the project id and an optional list project
 * from the arguments; initView shows that project's name and image at once, and getProjectDetail
 * then fetches the detail, which fillData draws. Whether the current user is the creator or an
 * implementer decides whether the manage panel or the appraise panel shows, and that flag is
 * handed to the process adapter. Events posted with the tags comment, editContent, deleteContent
 * and refresh are handled here while the view exists. Most one-shot requests use the inner Result
 * callback, which toasts a fixed success text or the server's message.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.ServiceProcessAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DetailAttentionEntity;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.ProjectDetailReturn;
import cn.elvitro.entity.ProjectShareReturn;
import cn.elvitro.entity.User;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.ZXScannerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RListView;
import cn.elvitro.widget.RSharePopWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 项目详情（服务过程）。创建者和实施者可以添加过程、编辑/删除内容、扫码添加设备、完成项目；其他人可以评价。
 */
public class ProjectServiceDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    private static final int REQUEST_SCAN = 101;

    /**
     * Root of the inflated layout; show anchors the share popup to it.
     */
    private View container;
    private GeneralHeadLayout generalHeadLayout;
    private ImageView ivProjectImg;
    private ImageView ivUserHead;
    private TextView tvProjectName;
    private TextView tvUserName;
    private RListView rlvProcess;
    private View llManage;
    private View llAppraise;
    private EditText etAppraise;
    private RatingBar rbPoint;

    private ServiceProcessAdapter adapter;
    private List<DetailProcessEntity> processList = new ArrayList<>();
    /**
     * Replaced by a new popup on every successful share request.
     */
    private RSharePopWindow popWindow;

    private String projectId;
    /**
     * May be null; only used for the early name and image shown by initView before the detail
     * arrives.
     */
    private PopularProjectReturn.PopularProject project;

    public static ProjectServiceDetailFragment newInstance(String projectId, Parcelable project) {
        ProjectServiceDetailFragment fragment = new ProjectServiceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, projectId);
        args.putParcelable(ARG_PARAM2, project);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectId = getArguments().getString(ARG_PARAM1);
            project = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_service_detail, container, false);
        this.container = view;
        generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        ivProjectImg = (ImageView) view.findViewById(R.id.ivProjectImg);
        ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
        tvProjectName = (TextView) view.findViewById(R.id.tvProjectName);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        rlvProcess = (RListView) view.findViewById(R.id.rlvProcess);
        llManage = view.findViewById(R.id.llManage);
        llAppraise = view.findViewById(R.id.llAppraise);
        etAppraise = (EditText) view.findViewById(R.id.etAppraise);
        rbPoint = (RatingBar) view.findViewById(R.id.rbPoint);
        // Registered here and unregistered in onDestroyView, so the subscriber methods below only
        // receive events while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView runs first so the list project's name and image show while the detail request
        // is still pending; fillData later overwrites them.
        getProjectDetail();
    }

    private void initView(View view) {
        generalHeadLayout.setTitle("项目详情");
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        generalHeadLayout.setRightMenu(R.drawable.timeline_share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // The project passed from a list shows until the detail arrives.
        if (project != null) {
            tvProjectName.setText(project.getName());
            ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + project.getImage(), ivProjectImg, UILUtils.getDefaultOptions(0));
        }
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectServiceDetailFragment.this.onClick(v);
            }
        };
        // The four buttons share one listener, which hands the view to onClick to dispatch on its
        // id.
        for (int id : new int[]{R.id.btnAddProcess, R.id.btnAddDevice, R.id.btnFinish, R.id.btnAppraise}) {
            view.findViewById(id).setOnClickListener(onClick);
        }
    }

    private void onClick(View view) {
        switch (view.getId()) {
            // A null content makes the process editor start a new process; editEntity passes
            // existing content instead.
            case R.id.btnAddProcess:
                ((MineControllerActivity) getActivity()).showFragment(NewProcessFragment.newInstance(projectId, null), true);
                break;
            case R.id.btnAddDevice:
                startActivityForResult(new Intent(getActivity(), ZXScannerActivity.class), REQUEST_SCAN);
                break;
            case R.id.btnFinish:
                // Sends the status value "1" for the finish button; the reply is only toasted and
                // the detail is not reloaded.
                ApiService.changeProjectStatus(projectId, "1", new Result("项目已完成", null), this);
                break;
            case R.id.btnAppraise:
                // Trimmed, so text of only spaces counts as empty and is refused before any
                // request is made.
                String content = etAppraise.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "请输入评价内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The rating is cast to int before sending, so 3.5 stars is sent as "3"; the text
                // box is cleared only when the server accepts.
                ApiService.commentProject(projectId, content, String.valueOf((int) rbPoint.getRating()), new Result("评价成功", new Runnable() {
                    @Override
                    public void run() {
                        etAppraise.setText("");
                    }
                }), this);
                break;
        }
    }

    /**
     * 创建者或实施者
     */
    private boolean hasIdentify(ProjectDetailReturn.ProjectDetailEntity entity) {
        // With no logged-in user the result is false, so the appraise panel shows instead of the
        // manage panel.
        User user = UserUtils.getUser(getActivity());
        if (user == null) {
            return false;
        }
        // The creator is checked first, then each implementer in turn; equals is called on the
        // user's id, so that id must not be null.
        if (user.getId().equals(entity.getCreated_by())) {
            return true;
        }
        if (entity.getImplementers() != null) {
            for (DetailAttentionEntity implementer : entity.getImplementers()) {
                if (user.getId().equals(implementer.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fillData(ProjectDetailReturn.ProjectDetailEntity entity) {
        // Computed once per load and used for both panels and the adapter, so they always agree.
        boolean hasIdentify = hasIdentify(entity);
        tvProjectName.setText(entity.getName());
        ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + entity.getImage(), ivProjectImg, UILUtils.getDefaultOptions(0));
        // Only the first implementer's name and avatar are shown; with no implementers these two
        // views are left as they were.
        if (entity.getImplementers() != null && entity.getImplementers().size() > 0) {
            tvUserName.setText("by " + entity.getImplementers().get(0).getRealname());
            ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + entity.getImplementers().get(0).getImage(), ivUserHead, UILUtils.getHeadOptions(0));
        }
        // The favourite toggle starts checked when is_collect is "1"; each change calls collect
        // with the new checked state.
        generalHeadLayout.setRightMenuSecond(R.drawable.timeline_fav_icon_selector, "1".equals(entity.getIs_collect()), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                collect(isChecked);
            }
        });
        // Exactly one of the two panels is visible: manage for the creator or an implementer,
        // appraise for anyone else.
        llManage.setVisibility(hasIdentify ? View.VISIBLE : View.GONE);
        llAppraise.setVisibility(hasIdentify ? View.GONE : View.VISIBLE);

        // processList is refilled in place on each load; null process data leaves it empty.
        processList.clear();
        if (entity.getProcess() != null) {
            processList.addAll(entity.getProcess());
        }
        // A new adapter is made on every load so that it receives the hasIdentify value just
        // computed.
        adapter = new ServiceProcessAdapter(getActivity(), processList, ImageLoader.getInstance(), hasIdentify);
        rlvProcess.setAdapter(adapter);
    }

    private void getProjectDetail() {
        // The dialog shows before the request and is dismissed in the callback's onAfter; errors
        // are ignored in onError.
        LoadingDialog.getInstance().show(getActivity());
        ApiService.getProjectDetail(projectId, new OkHttpClientManager.ResultCallback<ProjectDetailReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ProjectDetailReturn response) {
                // Only status 0 redraws the screen; any other status toasts the server message and
                // leaves the earlier content in place.
                if (response.getStatus() == 0) {
                    fillData(response.getData());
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

    private void collect(final boolean isCollect) {
        // Receives the toggle's new state, and the success text is chosen from the same flag.
        ApiService.collectProject(projectId, isCollect, new Result(isCollect ? "收藏成功" : "取消收藏成功", null), this);
    }

    private void share() {
        ApiService.getProjectShare(projectId, new OkHttpClientManager.ResultCallback<ProjectShareReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ProjectShareReturn response) {
                if (response.getStatus() == 0) {
                    // The reply's data supplies the url and title for the share popup.
                    show(response.getData().getUrl(), response.getData().getTitle());
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void show(String url, String title) {
        popWindow = new RSharePopWindow(getActivity(), url, title);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup shows; the dismiss listener
        // sets it back to 1.0.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popWindow.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Opens the comment screen for the content posted with the comment tag.
     */
    @Subscriber(tag = "comment")
    public void toComment(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        ((MineControllerActivity) getActivity()).showFragment(CommentDetailFragment.newInstance(contentEntity, ""), true);
    }

    @Subscriber(tag = "editContent")
    public void editEntity(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        ((MineControllerActivity) getActivity()).showFragment(NewProcessFragment.newInstance(projectId, contentEntity), true);
    }

    /**
     * Deletes the content, and on success reloads the whole detail so the removed item disappears
     * from the list.
     */
    @Subscriber(tag = "deleteContent")
    public void deleteEntity(DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        ApiService.deleteServiceContent(contentEntity.getId(), new Result("删除成功", new Runnable() {
            @Override
            public void run() {
                getProjectDetail();
            }
        }), this);
    }

    @Subscriber(tag = "refresh")
    public void refresh(boolean fake) {
        getProjectDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to REQUEST_SCAN with RESULT_OK adds a device; the scanned text is read from
        // the "result" extra and sent with the project id.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            ApiService.projectAddDevice(projectId, data.getStringExtra("result"), new Result("设备添加成功", null), this);
        }
    }

    /**
     * Shows the given text and runs onSuccess (may be null) when the call succeeds, the server's
     * message otherwise. Not subclassed: the reply type is read from this class's declaration.
     */
    private class Result extends OkHttpClientManager.ResultCallback<BaseResult> {
        private String success;
        private Runnable onSuccess;

        Result(String success, Runnable onSuccess) {
            // The activity is captured when the callback is constructed, that is, when each
            // request is started.
            super(getActivity());
            this.success = success;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onError(Request request, Exception e) {
        }

        @Override
        public void onResponse(BaseResult response) {
            // Status 0 toasts the fixed text; any other status toasts the server's message and
            // onSuccess is skipped.
            Toast.makeText(getActivity(), response.getStatus() == 0 ? success : response.getMsg(), Toast.LENGTH_SHORT).show();
            if (response.getStatus() == 0 && onSuccess != null) {
                onSuccess.run();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Requests tagged with this fragment are cancelled and the bus registration made in
        // onCreateView is undone together with the view.
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
