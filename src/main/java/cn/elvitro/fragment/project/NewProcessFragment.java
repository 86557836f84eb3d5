/*
 * Lets a user build a list of service-process steps, each an image plus a description, and publish
 * them for a project, or edit the image and description of one existing step. newInstance packs
 * the project id and an optional content entity into the arguments, and a non-null entity switches
 * the screen into edit mode. buildProcessEntity is the step held in the editor widget, and rlAdd
 * moves it into projectProcessEntityList, which the adapter displays. Image picks start from
 * EventBus events, return through onActivityResult, are encoded and uploaded, and mPosition
 * decides which step receives the uploaded image. The right menu button validates the input, then
 * sends addProcess or modifyProcess; on success it posts "refresh" and goes back.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvitro.R;
import cn.elvitro.adapter.AddProjectProcessAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.entity.ProjectProcessCofigReturn;
import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.PictureUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.ProcessItemWidget;
import cn.elvitro.widget.ProcessPopWindow;
import cn.elvitro.widget.RListView;

import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NewProcessFragment extends Fragment {


    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.rlvContent)
    RListView rlvContent;
    @Bind(R.id.processItemWidget)
    ProcessItemWidget processItemWidget;
    @Bind(R.id.ivAddStep)
    ImageView ivAddStep;
    @Bind(R.id.llServiceProcess)
    LinearLayout llServiceProcess;
    @Bind(R.id.tvProcessNames)
    TextView tvProcessNames;
    @Bind(R.id.container)
    View container;
    @Bind(R.id.rlAdd)
    RelativeLayout rlAdd;
    private AddProjectProcessAdapter adapter;
    /**
     * Stage options filled by getProcessConfigList; the ProcessPopWindow is built over this list.
     */
    private List<ProjectProcessCofigReturn.ProcessEntity> processConfigList = new ArrayList<>();
    /**
     * Steps already added; the adapter is given this same list, so changes appear after
     * notifyDataSetChanged.
     */
    private List<ProjectProcessEntity> projectProcessEntityList = new ArrayList<>();
    /**
     * The step in the editor widget; it starts with "" for image and description, and every
     * emptiness check compares against "", not null.
     */
    private ProjectProcessEntity buildProcessEntity = new ProjectProcessEntity("", "");
    private String projectId;
    private ProcessPopWindow processPupWindow;
    /**
     * Request code passed to AppUtils.toImage and matched again in onActivityResult.
     */
    private int REQUEST_IMAGE = 100;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Index of the step whose image is being picked; -1 means the editor step rather than a list
     * entry.
     */
    private int mPosition = -1;
    /**
     * Non-null only in edit mode; it supplies the id, image and description of the step being
     * changed.
     */
    private DetailProcessEntity.ChildsEntity.ContentEntity modifyContentEntity;
    private String menuText ="";
    private String title ="";

    /**
     * Passing null for contentEntity gives add mode.
     */
    public static NewProcessFragment newInstance(String projectId, DetailProcessEntity.ChildsEntity.ContentEntity contentEntity) {
        NewProcessFragment fragment = new NewProcessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, projectId);
        args.putParcelable(ARG_PARAM2, contentEntity);
        fragment.setArguments(args);
        return fragment;
    }

    public NewProcessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectId = getArguments().getString(ARG_PARAM1);
            // Stays null when newInstance was given a null entity, which keeps the fragment in add
            // mode.
            modifyContentEntity=getArguments().getParcelable(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_process, container, false);
        ButterKnife.bind(this, view);
        //注册EventBus
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The config request starts after initView; until it succeeds processPupWindow is null and
        // tapping llServiceProcess does nothing.
        getProcessConfigList();
    }

    private void initView() {
        // Edit mode hides the add button and the stage picker, since only one step's image and
        // description can change.
        if (modifyContentEntity!=null){
            title ="编辑";
            menuText = "修改";
            rlAdd.setVisibility(View.GONE);
            llServiceProcess.setVisibility(View.GONE);
            // Replaces buildProcessEntity before fillData further down shows it, so the editor
            // opens with the existing image and description.
            initModifyData();
        }else {
            rlAdd.setVisibility(View.VISIBLE);
            llServiceProcess.setVisibility(View.VISIBLE);
            title ="服务过程";
            menuText = "发布";
        }
        generalHeadLayout.setTitle(title);
        generalHeadLayout.setBackButton(R.drawable.btn_cancel_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        generalHeadLayout.setRightMenu(-1,menuText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode chosen at creation picks which validation and request run; a failed
                // check shows a toast and sends nothing.
                if (modifyContentEntity!=null){
                    if (getModifyValue()){
                        modifyProcess();

                    }
                }else {
                    if (getValue()) {
                        addProcess();
                    }
                }
            }
        });
        processItemWidget.fillData(-1, false, buildProcessEntity);
        // The adapter is built after the mode setup so it shows the shared step list from the
        // start.
        adapter = new AddProjectProcessAdapter(getActivity(), projectProcessEntityList);
        rlvContent.setAdapter(adapter);

    }

    private void initModifyData() {
        buildProcessEntity=new ProjectProcessEntity(modifyContentEntity.getSrc(),modifyContentEntity.getDescription());
    }

    private void modifyProcess() {

        // Sends the step's id with the editor's current image and description; passing this as the
        // tag lets onDestroyView cancel the request.
        ApiService.changeProcessImgContent(modifyContentEntity.getId(), buildProcessEntity.getImage(), buildProcessEntity.getDescription(),new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                // Status 0 counts as success: true is posted under "refresh" for subscribers, then
                // the screen closes; any other status shows the server message.
                if (response.getStatus()==0){
                    EventBus.getDefault().post(true,"refresh");
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        },this);
    }

    /**
     * Appends the editor's step if it is not already in the list and not left empty, so a filled
     * but un-added step is published too. The contains check stops a second copy on retry. Each
     * step is checked for an image, then a description; the first gap stops the check. The stage
     * text is checked last.
     */
    private boolean getValue() {

        if (!projectProcessEntityList.contains(buildProcessEntity)
                && !("".equals(buildProcessEntity.getImage()) && "".equals(buildProcessEntity.getDescription()))) {
            projectProcessEntityList.add(buildProcessEntity);
        }

        for (int i = 0; i < projectProcessEntityList.size(); i++) {
            if ("".equals(projectProcessEntityList.get(i).getImage())) {
                Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
                return false;
            }
            if ("".equals(projectProcessEntityList.get(i).getDescription())) {
                Toast.makeText(getActivity(), "请输入描述", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (projectProcessEntityList == null || projectProcessEntityList.size() == 0) {
            Toast.makeText(getActivity(), "请添加服务过程", Toast.LENGTH_SHORT).show();
            return false;
        }
        // tvProcessNames is handed to ProcessPopWindow when it is built, so an empty text means no
        // stage has been picked yet.
        if (TextUtils.isEmpty(tvProcessNames.getText().toString())) {
            Toast.makeText(getActivity(), "请选择施工阶段", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean getModifyValue(){
        // Only the description is checked here; the image comes from the existing step's src and
        // is not checked.
        if ("".equals(buildProcessEntity.getDescription())){
            Toast.makeText(getActivity(), "请输入描述", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showProcessPup() {
        // Dims the activity window to half opacity while the popup shows at the bottom; the
        // dismiss listener restores full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        processPupWindow.showAtLocation(generalHeadLayout, Gravity.BOTTOM, 0, 0);
        processPupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }



    @OnClick({R.id.rlAdd, R.id.llServiceProcess})
    public void onClick(View view) {
        // Both ids reach this method through the ViewBinder's debouncing listeners.
        switch (view.getId()) {
            case R.id.rlAdd:
                // A step is added only when it has both an image and a description; the first gap
                // shows a toast and leaves the editor unchanged.
                if ("".equals(buildProcessEntity.getImage())) {
                    Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(buildProcessEntity.getDescription())) {
                    Toast.makeText(getActivity(), "请输入描述", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!projectProcessEntityList.contains(buildProcessEntity)) {
                    projectProcessEntityList.add(buildProcessEntity);
                }
                adapter.notifyDataSetChanged();
                // A fresh entity goes into the editor so later uploads with mPosition -1 do not
                // change the step just added.
                buildProcessEntity = new ProjectProcessEntity("", "");
                processItemWidget.fillData(-1, false, buildProcessEntity);
                break;
            case R.id.llServiceProcess:
                if (processPupWindow != null) {
                    showProcessPup();
                }
                break;
        }
    }

    @Subscriber(tag = "addImg")
    public void buildAddImg(int position) {
        mPosition = position;
        AppUtils.toImage(getActivity(), this, REQUEST_IMAGE);
    }

    @Subscriber(tag = "changeImg")
    public void changeImg(int position) {
        mPosition = position;
        AppUtils.toImage(getActivity(), this, REQUEST_IMAGE);
    }

    @Subscriber(tag = "deleteStep")
    public void deleteStep(int position) {
        // position indexes projectProcessEntityList, so the event's sender must use the same order
        // as the adapter.
        projectProcessEntityList.remove(position);
        adapter.notifyDataSetChanged();
    }

    private void getProcessConfigList() {
        ApiService.getServiceProcess(new OkHttpClientManager.ResultCallback<ProjectProcessCofigReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ProjectProcessCofigReturn response) {
                if (response.getStatus() == 0) {
                    // Clearing before addAll stops a repeated response from duplicating options;
                    // the popup is then rebuilt over the refreshed list.
                    processConfigList.clear();
                    processConfigList.addAll(response.getData());
                    processPupWindow = new ProcessPopWindow(getActivity(), processConfigList, tvProcessNames);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void addProcess() {
        // processPupWindow.getValue() supplies the picked stage, which getValue has already
        // required to be shown in tvProcessNames.
        ApiService.addProcess(projectId, processPupWindow.getValue(), projectProcessEntityList, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    EventBus.getDefault().post(true,"refresh");
                    Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void uploadFile(File file) {
        // The loading dialog stays up until either callback dismisses it, on both success and
        // failure.
        LoadingDialog.getInstance().show(getActivity());
        ApiService.uploadFile(file, new OkHttpClientManager.ResultCallback<UploadImgReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(UploadImgReturn response) {
                if (response.getStatus() == 0) {
                    // For example, changeImg(2) sets mPosition to 2 and the uploaded value becomes
                    // item 2's image, while mPosition -1 sends it to the editor step; mPosition
                    // keeps its value until the next addImg or changeImg event.
                    if (-1 != mPosition) {
                        projectProcessEntityList.get(mPosition).setImage(response.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        buildProcessEntity.setImage(response.getData());
                        processItemWidget.fillData(-1, false, buildProcessEntity);
                    }
                } else {
                    Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getInstance().dismiss();
            }
        }, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first path in the "select_result" list is used; encodeFile reports the
                // encoded file through the listener, which then starts the upload.
                PictureUtils.encodeFile(data.getStringArrayListExtra("select_result").get(0),
                        new PictureUtils.TaskFinishedListener() {
                            @Override
                            public void onFinished(File ret) {
                                uploadFile(ret);
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Posts true under "notify" for other subscribers and cancels requests started with this
        // fragment as their tag.
        EventBus.getDefault().post(true,"notify");
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
        // Unbinding nulls the view fields, so any handler that runs later must not touch them.
        ButterKnife.unbind(this);
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Only defers to the superclass; cleanup happens in onDestroyView.
        super.onDestroy();
    }

}
