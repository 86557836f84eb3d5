/*
 * Collects a list of devices, each with a category, a description, photos and an optional
 * nameplate photo, from a repeating form, and submits them as one requirement. onCreate starts
 * loading the category list, and a background task splits it into entities and titles. The titles
 * feed the category picker, and validation uses them to map a title to an id. Rows in fsContent
 * talk to the fragment through tagged EventBus events for deleting a row, picking a category and
 * configuring image widgets. Adding a row or submitting first reads every row's views back into
 * requirementEquipmentEntityList and validates them. Photos arriving in onActivityResult are
 * encoded, uploaded and handed to addImgWidget. Requests are tagged with the fragment and
 * cancelled, together with the EventBus registration, in onDestroyView.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvitro.R;
import cn.elvitro.adapter.AddFastSolutionAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.EcategoryListReturn;
import cn.elvitro.entity.RequirementEquipmentEntity;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.entity.User;
import cn.elvitro.utils.PictureUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.AddImageWidget;
import cn.elvitro.widget.DatePickerPopWindow;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RDataSelectPopWindow;
import cn.elvitro.widget.RListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FastSolutionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.addImgWidget)
    AddImageWidget addImgWidget;
    @Bind(R.id.btnSubmit)
    Button btnSubmit;
    @Bind(R.id.container)
    RelativeLayout container;
    @Bind(R.id.fsContent)
    RListView fsContent;
    private DatePickerPopWindow popWindow;
    // 时间选择器
    private DatePickerDialog datePickerDialog;
    private RDataSelectPopWindow deviceCategoryPup;
    private String mParam1;
    private String mParam2;
    /**
     * Request code matched in onActivityResult. Results carrying any other code are ignored there.
     */
    private int REQUEST_IMAGE = 100;
    private String category = "";
    private String content = "";
    private List<String> imagePaths = new ArrayList<>();
    private int mPosition = 1;
    private int uploadCounter = 0;
    private AddFastSolutionAdapter adapter;
    /**
     * One entity per form row. Index i is paired with child view i of fsContent, both in
     * validation and when deleting. onViewCreated seeds it with one empty entity.
     */
    private List<RequirementEquipmentEntity> requirementEquipmentEntityList = new ArrayList<>();
    /**
     * Entity of the newest row. It is replaced by a fresh instance each time a row is added.
     */
    private RequirementEquipmentEntity requirementEquipmentEntity = new RequirementEquipmentEntity();
    /**
     * Both lists stay null until DeviceCategoryDataAsyncTask finishes. Until then the picker won't
     * open, categoryId stays "0" and every row fails the type check.
     */
    private List<EcategoryListReturn.EcategoryEntity> deviceCategoryDataList;
    private List<String> deviceCategoryStringList;


    public FastSolutionFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle so they survive the fragment being re-created, and onCreate
     * reads them back.
     */
    public static FastSolutionFragment newInstance(String param1, String param2) {
        FastSolutionFragment fragment = new FastSolutionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The category request starts before any view exists. Its callbacks only fill the two data
        // lists and show toasts.
        getConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fast_solution, container, false);
        ButterKnife.bind(this, view);
        // Registered before onViewCreated installs the adapter, and unregistered in onDestroyView
        // so later events do not reach a fragment without views.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The form always starts with exactly one empty device row.
        requirementEquipmentEntityList.add(requirementEquipmentEntity);
        adapter = new AddFastSolutionAdapter(getActivity(), requirementEquipmentEntityList);
        fsContent.setAdapter(adapter);
    }

    private void initView() {
        generalHeadLayout.setTitle("方案速达");
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @OnClick({R.id.rlAdd, R.id.btnSubmit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlAdd://添加设备
                // Every existing row must validate, and its input is copied into its entity,
                // before a new empty entity is appended.
                if (getRequirementEquipmentData()) {
                    requirementEquipmentEntity = new RequirementEquipmentEntity();
                    requirementEquipmentEntityList.add(requirementEquipmentEntity);
                    adapter.notifyDataSetChanged();
                    // After the append, the list view gets a fresh adapter over the same list, so
                    // all rows are rebuilt.
                    adapter = new AddFastSolutionAdapter(getActivity(), requirementEquipmentEntityList);
                    fsContent.setAdapter(adapter);
                }
                break;
            case R.id.btnSubmit:
                addRequirement();
                break;
            default:
                break;
        }
    }

    /**
     * Walks the entity indices and reads each row's type text, description and the two image
     * widgets' path lists from child view i. A row passes only if its type title matches a loaded
     * category, the description has 10 to 100 characters, there are 1 to 4 photos and at most one
     * nameplate. At the first failing row it shows a toast numbering rows from 1 and returns
     * false. Rows before it have already been written back. Example: with three rows where the
     * second has a 9-character description, row 1 is stored, the toast names device 2, and row 3
     * is never read.
     */
    public boolean getRequirementEquipmentData() {
        for (int i = 0; i < requirementEquipmentEntityList.size(); i++) {
            String description = ((TextView) fsContent.getChildAt(i).findViewById(R.id.eDescription)).getText().toString();
            String category = ((TextView) fsContent.getChildAt(i).findViewById(R.id.eCategory)).getText().toString();
            String categoryId = "0";
            List<String> images = ((AddImageWidget) fsContent.getChildAt(i).findViewById(R.id.eImage)).getPathList();
            List<String> nameplate = ((AddImageWidget) fsContent.getChildAt(i).findViewById(R.id.eNameplate)).getPathList();
            // Linear search by title that stops at the first match, so a duplicated title resolves
            // to the earlier id.
            for (int j = 0; deviceCategoryDataList != null && j < deviceCategoryDataList.size(); j++) {
                if (category.equals(deviceCategoryDataList.get(j).getTitle())) {
                    categoryId = deviceCategoryDataList.get(j).getId();
                    break;
                }
            }
            if (TextUtils.isEmpty(category) || categoryId == "0") {
                Toast.makeText(getActivity(), "请选择设备（" + (i + 1) + "）的设备类型！", Toast.LENGTH_SHORT).show();
                return false;
            } else if (description.length() < 10) {
                Toast.makeText(getActivity(), "设备（" + (i + 1) + "）的描述最少需输入10个字符！", Toast.LENGTH_SHORT).show();
                return false;
            } else if (description.length() > 100) {
                Toast.makeText(getActivity(), "设备（" + (i + 1) + "）的描述最大只能输入100个字符！", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!(images.size() > 0 && images.size() <= 4)) {
                Toast.makeText(getActivity(), "设备（" + (i + 1) + "）的图片最少需要1张，最大只能4张！", Toast.LENGTH_SHORT).show();
                return false;
            } else if (nameplate.size() > 1) {
                Toast.makeText(getActivity(), "设备（" + (i + 1) + "）的设备铭牌最多只能选择一张图片！", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                requirementEquipmentEntityList.get(i).setDescription(description);
                requirementEquipmentEntityList.get(i).setEcategory(category);
                requirementEquipmentEntityList.get(i).setImages(images);
                // No nameplate is stored as an empty string rather than null, which keeps the
                // replace call in addRequirement working.
                requirementEquipmentEntityList.get(i).setNameplate((nameplate.size() == 1) ? nameplate.get(0) : "");
                requirementEquipmentEntityList.get(i).setEcategory_id(categoryId);
            }

        }
        return true;
    }

    /**
     * position indexes requirementEquipmentEntityList, and notifyDataSetChanged redraws the rows
     * without the removed one.
     */
    @Subscriber(tag = "deleteStep")
    public void deleteStep(int position) {
        requirementEquipmentEntityList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Picking a type does nothing until both category lists have loaded.
     */
    @Subscriber(tag = "changeCategory")
    public void changeCategory(final TextView eCategory) {
        if (deviceCategoryDataList != null && deviceCategoryStringList != null) {
            showDeviceCategoryPup(eCategory);
        }
    }

    /**
     * A row's photo widget is limited to 4 images, the same upper bound validation enforces. It is
     * registered with this fragment and addImgWidget.
     */
    @Subscriber(tag = "initImage")
    public void initImages(AddImageWidget eImage) {
        eImage.registParent(getActivity(), this, addImgWidget).configLimitCount(4);
    }
    /**
     * A row's nameplate widget is limited to one image, matching the nameplate check in
     * validation.
     */
    @Subscriber(tag = "initNameplate")
    public void initNameplate(AddImageWidget eNameplate) {
        eNameplate.registParent(getActivity(), this, addImgWidget).configLimitCount(1);
    }
    /**
     * 设备类型
     *
     * @param eCategory
     */
    private void showDeviceCategoryPup(final TextView eCategory) {
        // A new popup over the title list is built on every call and shown at the bottom of
        // container.
        deviceCategoryPup = new RDataSelectPopWindow(getActivity(), deviceCategoryStringList, eCategory);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The window is dimmed to half opacity while the popup is open. The dismiss listener below
        // restores full opacity.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        deviceCategoryPup.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        deviceCategoryPup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE) {
            if (Activity.RESULT_OK == resultCode) {
                // Each selected path is encoded asynchronously and then uploaded on its own, so
                // three photos give three separate uploads and three loading-dialog show/dismiss
                // pairs.
                List<String> path = data.getStringArrayListExtra("select_result");
                for (int i = 0; i < path.size(); i++) {

                    PictureUtils.encodeFile(path.get(i), new PictureUtils.TaskFinishedListener() {
                        @Override
                        public void onFinished(File file) {
                            uploadFile(file);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the shared loading dialog and dismisses it on both error and response. Status 0 means
     * success. The returned relative path is prefixed with the server base address before it goes
     * to addImgWidget's imageWidget, and any other status shows a failure toast. Tagged with this
     * fragment so onDestroyView can cancel it.
     */
    private void uploadFile(File file) {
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
                    addImgWidget.imageWidget.addComplete("http://www.app-server.example:8086/" + response.getData());
                } else {
                    Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getInstance().dismiss();
            }
        }, this);
    }

    /**
     * The loginValid callback only shows a toast. What actually stops submission is the stored
     * user's mobile: if it is missing, empty or the text "null", nothing is sent. After validation
     * passes, each entity is copied into temp_list with the server prefix stripped from its photo
     * and nameplate paths, and that copy is posted together with the mobile.
     */
    public void addRequirement() {
        UserUtils.loginValid(new UserUtils.LoginValidListener() {
            @Override
            public void checker(boolean isLogin) {
                if (!isLogin) {
                    Toast.makeText(getActivity(), "请登录！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (getRequirementEquipmentData()) {
            User user = UserUtils.getUser(getActivity());
            String mobile = user == null ? null : user.getMobile();
            if (TextUtils.isEmpty(mobile) || mobile.equals("null")) {
                Toast.makeText(getActivity(), "请登录！", Toast.LENGTH_SHORT).show();
                return;
            }
            List<RequirementEquipmentEntity> temp_list = new ArrayList<>();
            for (int i = 0; i < requirementEquipmentEntityList.size(); i++) {
                RequirementEquipmentEntity temp_data = new RequirementEquipmentEntity();
                temp_data.setEcategory(requirementEquipmentEntityList.get(i).getEcategory());
                temp_data.setEcategory_id(requirementEquipmentEntityList.get(i).getEcategory_id());
                temp_data.setDescription(requirementEquipmentEntityList.get(i).getDescription());
                temp_data.setNameplate(requirementEquipmentEntityList.get(i).getNameplate());
                // The photo list is copied, so rewriting entries in the copy leaves the entity's
                // own list, which still holds full addresses, unchanged.
                temp_data.setImages(new ArrayList<>(requirementEquipmentEntityList.get(i).getImages()));
                for (int j = 0; j < temp_data.getImages().size(); j++) {
                    // Strips the base address that uploadFile prepends. For example, base plus
                    // "img/a.jpg" becomes "img/a.jpg".
                    temp_data.getImages().set(j, temp_data.getImages().get(j).replace("http://www.app-server.example:8086/", ""));
                }
                temp_data.setNameplate(temp_data.getNameplate().replace("http://www.app-server.example:8086/", ""));
                temp_list.add(temp_data);
            }
            ApiService.requirementCommit(mobile, temp_list, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseResult response) {
                    // Status 0 is success. Both branches finish the hosting activity, and the
                    // failure branch first shows the server's message.
                    if (response.getStatus() == 0) {
                        getActivity().onBackPressed();
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    LoadingDialog.getInstance().dismiss();
                }
            }, this);
        }
    }

    /**
     * Fetches the device categories. A successful response with non-null data is split into lists
     * off the main thread, and anything else shows the server's message.
     */
    private void getConfig() {
        ApiService.getEcategoryList(new OkHttpClientManager.ResultCallback<EcategoryListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(EcategoryListReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    DeviceCategoryDataAsyncTask deviceCategoryDataAsyncTask = new DeviceCategoryDataAsyncTask();
                    deviceCategoryDataAsyncTask.execute(response);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Copies entities and collects their titles in one pass, so title j always belongs to entity
     * j. The picker and the title-to-id lookup depend on that order.
     */
    private class DeviceCategoryDataAsyncTask extends AsyncTask<EcategoryListReturn, Void, List<EcategoryListReturn.EcategoryEntity>> {
        private final List<String> titles = new ArrayList<>();

        @Override
        protected List<EcategoryListReturn.EcategoryEntity> doInBackground(EcategoryListReturn... params) {
            List<EcategoryListReturn.EcategoryEntity> entities = new ArrayList<>();
            for (EcategoryListReturn.EcategoryEntity ecategoryEntity : params[0].getData()) {
                entities.add(ecategoryEntity);
                titles.add(ecategoryEntity.getTitle());
            }
            return entities;
        }

        // Both lists are handed to the main thread only once they are full.
        @Override
        protected void onPostExecute(List<EcategoryListReturn.EcategoryEntity> entities) {
            deviceCategoryDataList = entities;
            deviceCategoryStringList = titles;
        }
    }

    /**
     * Pending tagged requests are cancelled and the EventBus registration removed before the views
     * are unbound, so late callbacks and events do not reach released views.
     */
    @Override
    public void onDestroyView() {
        OkHttpClientManager.cancelTag(this);
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
