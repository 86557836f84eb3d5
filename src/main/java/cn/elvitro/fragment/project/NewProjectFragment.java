/*
 * Collects the fields for a new project and posts them with ApiService.addProject. Device
 * categories load once the view exists and fill a grid whose taps toggle ids in the adapter's
 * chosen map. The cover is picked through an image activity, encoded by PictureUtils and uploaded,
 * and the returned server path is kept in coverPath. Implementers and notified people are chosen
 * in ChooseEngineerFragment, whose answer comes back over EventBus, so registering in onCreateView
 * is paired with unregistering in onDestroyView. The publish button sends only after getValue
 * passes.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.DeviceCategoryTagAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DeviceCategoryListReturn;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.fragment.common.ChooseEngineerFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.PictureUtils;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RGridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 新建项目：名称、是否公开、封面、设备类别、实施工程师、通知人、电话。
 */
public class NewProjectFragment extends Fragment {
    /**
     * Request code handed to the image picker and checked again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 100;

    private EditText etProjectName;
    private CheckBox cbPublic;
    private ImageView ivCover;
    private RGridView gvCategory;
    private TextView tvImplementer;
    private TextView tvAttention;
    private EditText etPhone;

    private DeviceCategoryTagAdapter categoryAdapter;
    /**
     * Server path of the uploaded cover, empty until an upload succeeds and sent as is, so the
     * cover is optional.
     */
    private String coverPath = "";
    /**
     * ChooseEngineerFragment answers both roles on "chooseEngineer"; this says which one was asked.
     */
    private int chooseRole;
    /**
     * Chosen implementers and notified people; addProject sends the keys, and the text views show
     * the values.
     */
    private Map<String, String> implementerMap = new HashMap<>();
    private Map<String, String> attentionMap = new HashMap<>();

    public static NewProjectFragment newInstance(String param1, String param2) {
        return new NewProjectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_project, container, false);
        etProjectName = (EditText) view.findViewById(R.id.etProjectName);
        cbPublic = (CheckBox) view.findViewById(R.id.cbPublic);
        ivCover = (ImageView) view.findViewById(R.id.ivCover);
        gvCategory = (RGridView) view.findViewById(R.id.gvCategory);
        tvImplementer = (TextView) view.findViewById(R.id.tvImplementer);
        tvAttention = (TextView) view.findViewById(R.id.tvAttention);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getDeviceCategory();
    }

    private void initView(View view) {
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle("新建项目");
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Publishing runs only after getValue passes, so addProject can rely on categoryAdapter
        // being set and on implementerMap not being empty.
        generalHeadLayout.setRightMenu(-1, "发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getValue()) {
                    addProject();
                }
            }
        });
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.toImage(getActivity(), NewProjectFragment.this, 1, REQUEST_IMAGE);
            }
        });
        // Each tap toggles the category's id in the adapter's chosen map (id to name) and redraws
        // the grid; items exist only after getDeviceCategory has set the adapter, so
        // categoryAdapter is not null here.
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceCategoryListReturn.DeviceCategoryEntity category = categoryAdapter.getItem(position);
                if (categoryAdapter.getChoosenIdMap().containsKey(category.getId())) {
                    categoryAdapter.getChoosenIdMap().remove(category.getId());
                } else {
                    categoryAdapter.getChoosenIdMap().put(category.getId(), category.getName());
                }
                categoryAdapter.notifyDataSetChanged();
            }
        });
        tvImplementer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEngineer(1);
            }
        });
        tvAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEngineer(2);
            }
        });
    }

    /**
     * The role is remembered before the chooser opens, because the event that comes back does not
     * carry it.
     */
    private void chooseEngineer(int role) {
        chooseRole = role;
        ((MineControllerActivity) getActivity()).showFragment(ChooseEngineerFragment.newInstance(role, ""), true);
    }

    /**
     * Replaces rather than merges the map for the remembered role: with chooseRole 2 and an answer
     * of two entries, attentionMap holds exactly those two and tvAttention shows their two values
     * separated by a space.
     */
    @Subscriber(tag = "chooseEngineer")
    public void onChooseEngineer(Map<String, String> choosen) {
        Map<String, String> map = chooseRole == 1 ? implementerMap : attentionMap;
        map.clear();
        map.putAll(choosen);
        (chooseRole == 1 ? tvImplementer : tvAttention).setText(TextUtils.join(" ", map.values()));
    }

    /**
     * On status 0 the category adapter is built from the returned list; until then categoryAdapter
     * stays null, which getValue checks.
     */
    private void getDeviceCategory() {
        ApiService.getDeviceCategory(new OkHttpClientManager.ResultCallback<DeviceCategoryListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(DeviceCategoryListReturn response) {
                if (response.getStatus() == 0) {
                    categoryAdapter = new DeviceCategoryTagAdapter(getActivity(), response.getData());
                    gvCategory.setAdapter(categoryAdapter);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Checks the name, then at least one category, then at least one implementer, and toasts the
     * first one missing; cover, notified people and phone may stay empty.
     */
    private boolean getValue() {
        if (TextUtils.isEmpty(etProjectName.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请输入项目名称", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (categoryAdapter == null || categoryAdapter.getChoosenIdMap().isEmpty()) {
            Toast.makeText(getActivity(), "请选择设备类别", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (implementerMap.isEmpty()) {
            Toast.makeText(getActivity(), "请选择实施工程师", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The public flag goes as "1" or "0". Only the first implementer id is sent even if several
     * were chosen, and iterator().next() cannot fail because getValue required a non-empty map. On
     * success the screen closes through onBackPressed.
     */
    private void addProject() {
        ApiService.addProject(etProjectName.getText().toString().trim(), cbPublic.isChecked() ? "1" : "0", coverPath,
                new ArrayList<>(categoryAdapter.getChoosenIdMap().keySet()), implementerMap.keySet().iterator().next(),
                new ArrayList<>(attentionMap.keySet()), etPhone.getText().toString().trim(),
                new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(BaseResult response) {
                        if (response.getStatus() == 0) {
                            Toast.makeText(getActivity(), "创建成功", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, this);
    }

    /**
     * The loading dialog is shown for the upload and closed in onAfter. On success the returned
     * path replaces coverPath and is displayed by prefixing the fixed server address.
     */
    private void uploadFile(File file) {
        LoadingDialog.getInstance().show(getActivity());
        ApiService.uploadFile(file, new OkHttpClientManager.ResultCallback<UploadImgReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UploadImgReturn response) {
                if (response.getStatus() == 0) {
                    coverPath = response.getData();
                    ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + coverPath, ivCover, UILUtils.getDefaultOptions(0));
                } else {
                    Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                LoadingDialog.getInstance().dismiss();
            }
        }, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_IMAGE is handled; the first path in the
        // select_result list is encoded by PictureUtils, and the resulting file is uploaded once
        // encoding finishes.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            PictureUtils.encodeFile(data.getStringArrayListExtra("select_result").get(0), new PictureUtils.TaskFinishedListener() {
                @Override
                public void onFinished(File ret) {
                    uploadFile(ret);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels tagged requests and drops the EventBus subscription so late responses or chooser
        // events don't reach a fragment whose views are gone.
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
