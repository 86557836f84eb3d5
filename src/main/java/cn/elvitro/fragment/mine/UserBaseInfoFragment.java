/*
 * Loads and edits the current user's profile. On view creation it starts three independent
 * requests: the profile itself, the device categories offered as expertise tags, and the province
 * and city table for the address picker. Edits collect in fields: uploaded head and card image
 * paths, the chosen province, city and company ids, and a map of chosen expertise ids shared with
 * the tag adapter so toggling and drawing read the same map. The company is picked on another
 * screen and arrives through an EventBus subscriber, registered in onCreate and unregistered in
 * onDestroy. Saving sends every field in one request and, on success, updates the locally stored
 * user.
 */
package cn.elvitro.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.DeviceCategoryTagAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.CompanyListReturn;
import cn.elvitro.entity.DeviceCategoryListReturn;
import cn.elvitro.entity.ProvinceCityListReturn;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.entity.User;
import cn.elvitro.entity.UserConfigReturn;
import cn.elvitro.fragment.common.CompanyListFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.PictureUtils;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.DatePickerPopWindow;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 个人资料：读取当前用户的资料(getUserConfig)，编辑后保存(saveUserInfo)
 */
public class UserBaseInfoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Base URL prepended to the relative image paths the server returns, before they are loaded.
     */
    private static final String IMG_HOST = "http://img.app.example:8086/";
    /**
     * Request codes for picking a head image or a card image; they decide which path field and
     * which view an upload fills.
     */
    private static final int REQUEST_HEAD = 101;
    private static final int REQUEST_CARD = 102;

    private String mParam1;
    private String mParam2;

    private EditText etRealName;
    private EditText etEmail;
    private EditText etExperience;
    private RadioGroup rgSex;
    private ImageView ivHead;
    private ImageView ivCard;
    private TextView tvAddress;
    private TextView tvCompany;
    private EditText etSummary;
    private EditText etSignature;
    private GridView gvExpertise;

    private DeviceCategoryTagAdapter expertiseAdapter;
    /**
     * Only the keys, the expertise ids, are sent on save; values are never read here. The profile
     * fills it as id to id, taps as id to name.
     */
    private HashMap<String, String> choosenIdMap = new HashMap<>();
    /**
     * Null until the province and city request succeeds; address taps are ignored until then.
     */
    private ProvinceCityListReturn.DataEntity provinceCity;

    /**
     * Relative paths of the head and card images, starting as empty strings so they can be sent
     * and tested without null checks; fillData and successful uploads replace them.
     */
    private String image = "";
    private String vipcard = "";
    /**
     * Ids sent on save; they start empty and are set by fillData, the address picker and the
     * company event.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCompany = "";

    public static UserBaseInfoFragment newInstance(String param1, String param2) {
        UserBaseInfoFragment fragment = new UserBaseInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UserBaseInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registration lasts until onDestroy, so it outlives a destroyed view while the fragment
        // waits on the back stack for the company list to post.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_base_info, container, false);
        etRealName = (EditText) view.findViewById(R.id.etRealName);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etExperience = (EditText) view.findViewById(R.id.etExperience);
        rgSex = (RadioGroup) view.findViewById(R.id.rgSex);
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
        ivCard = (ImageView) view.findViewById(R.id.ivCard);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        etSummary = (EditText) view.findViewById(R.id.etSummary);
        etSignature = (EditText) view.findViewById(R.id.etSignature);
        gvExpertise = (GridView) view.findViewById(R.id.gvExpertise);

        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(getString(R.string.user_info_title));
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        // The header's right-hand save entry submits the whole form.
        generalHeadLayout.setRightMenu(-1, getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ivHead:
                        AppUtils.toImage(getActivity(), UserBaseInfoFragment.this, 1, REQUEST_HEAD);
                        break;
                    case R.id.ivCard:
                        AppUtils.toImage(getActivity(), UserBaseInfoFragment.this, 1, REQUEST_CARD);
                        break;
                    case R.id.tvAddress:
                        // The picker needs the province and city table, so taps before it loads do
                        // nothing.
                        if (provinceCity != null) {
                            showAddressPop();
                        }
                        break;
                    // Opens the company list; the choice comes back through chooseCompany rather
                    // than through a result here.
                    case R.id.tvCompany:
                        ((MineControllerActivity) getActivity()).showFragment(CompanyListFragment.newInstance("", ""), true);
                        break;
                }
            }
        };
        ivHead.setOnClickListener(onClick);
        ivCard.setOnClickListener(onClick);
        tvAddress.setOnClickListener(onClick);
        tvCompany.setOnClickListener(onClick);
        gvExpertise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击切换该专长的选中状态
                DeviceCategoryListReturn.DeviceCategoryEntity category = expertiseAdapter.getItem(position);
                // Toggle: an id already in the map is removed, otherwise it is added with the
                // category name; the adapter reads the same map, so notifying it redraws the
                // change.
                if (choosenIdMap.containsKey(category.getId())) {
                    choosenIdMap.remove(category.getId());
                } else {
                    choosenIdMap.put(category.getId(), category.getName());
                }
                expertiseAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here, after onCreateView has bound every view, so each response has views to
        // fill; the three may finish in any order.
        getUserConfig();
        getDeviceCategory();
        getProvinceCityList();
    }

    private void getUserConfig() {
        ApiService.getUserConfig(new OkHttpClientManager.ResultCallback<UserConfigReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(UserConfigReturn response) {
                if (response.getStatus() == 0) {
                    fillData(response.getData());
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void fillData(UserConfigReturn.DataEntity data) {
        etRealName.setText(data.getRealname());
        etEmail.setText(data.getEmail());
        etExperience.setText(data.getExperience());
        // Only "2" selects female; any other value, including null, selects male, matching the "2"
        // or "1" sent on save.
        rgSex.check("2".equals(data.getSex()) ? R.id.rbFemale : R.id.rbMale);
        // Null paths become "" so showImage skips them and save sends an empty string instead of
        // null.
        image = data.getImage() == null ? "" : data.getImage();
        vipcard = data.getVipcard() == null ? "" : data.getVipcard();
        showImage(image, ivHead);
        showImage(vipcard, ivCard);
        selectedProvince = data.getProvince() == null ? "" : data.getProvince();
        selectedCity = data.getCity() == null ? "" : data.getCity();
        // The space follows the province name only when it is present, e.g. "P" and "C" give "P
        // C", while a null province with "C" gives "C".
        tvAddress.setText((data.getProvince_name() == null ? "" : data.getProvince_name() + " ")
                + (data.getCity_name() == null ? "" : data.getCity_name()));
        selectedCompany = data.getCompany_id() == null ? "" : data.getCompany_id();
        tvCompany.setText(data.getCompany_name());
        etSummary.setText(data.getSummary());
        etSignature.setText(data.getUextend());
        // Profile expertise is added to the shared map, so ids toggled before this response
        // arrived are kept.
        if (data.getExpertise() != null) {
            for (String id : data.getExpertise()) {
                choosenIdMap.put(id, id);
            }
        }
        // If the categories have not arrived there is no adapter yet; it will be built later with
        // this same map and show these choices then.
        if (expertiseAdapter != null) {
            expertiseAdapter.notifyDataSetChanged();
        }
    }

    private void showImage(String path, ImageView imageView) {
        // Empty paths are skipped, leaving the view's current image in place.
        if (!"".equals(path)) {
            ImageLoader.getInstance().displayImage(IMG_HOST + path, imageView, UILUtils.getDefaultOptions(0));
        }
    }

    private void getDeviceCategory() {
        ApiService.getDeviceCategory(new OkHttpClientManager.ResultCallback<DeviceCategoryListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(DeviceCategoryListReturn response) {
                if (response.getStatus() == 0) {
                    // The adapter exists only once the categories arrive; ids already in the map
                    // appear chosen as soon as it is set.
                    expertiseAdapter = new DeviceCategoryTagAdapter(getActivity(), response.getData());
                    // 与表单共用同一个选中表
                    expertiseAdapter.setChoosenIdMap(choosenIdMap);
                    gvExpertise.setAdapter(expertiseAdapter);
                }
            }
        }, this);
    }

    private void getProvinceCityList() {
        ApiService.getProvinceCityList(new OkHttpClientManager.ResultCallback<ProvinceCityListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ProvinceCityListReturn response) {
                if (response.getStatus() == 0) {
                    provinceCity = response.getData();
                }
            }
        }, this);
    }

    private void showAddressPop() {
        final DatePickerPopWindow addressPop = new DatePickerPopWindow(getActivity(), provinceCity.getProvinces(),
                provinceCity.getCity(), tvAddress);
        addressPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Read whenever the picker closes, however it is closed, so the stored ids follow
                // the picker's final position.
                selectedProvince = addressPop.getCurrentProvinceId();
                // 没有城市的省份只记省份
                selectedCity = "";
                // The loop only checks that some city's parent equals the chosen province id; the
                // city id itself comes from the picker.
                for (ProvinceCityListReturn.DataEntity.CityEntity city : provinceCity.getCity()) {
                    if (city.getParent().equals(selectedProvince)) {
                        selectedCity = addressPop.getCurrentCityId();
                        break;
                    }
                }
            }
        });
        // Shown at the bottom of the fragment's root view; the picker is also handed tvAddress.
        addressPop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    @Subscriber(tag = "chooseCompany")
    public void chooseCompany(CompanyListReturn.CompanyEntity company) {
        // Receives events posted with the "chooseCompany" tag; the id is what save sends, the name
        // is only shown.
        selectedCompany = company.getId();
        tvCompany.setText(company.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both image requests share this path; the request code is carried into uploadFile to
        // choose the target, and only the first selected path is used.
        if ((requestCode == REQUEST_HEAD || requestCode == REQUEST_CARD) && resultCode == Activity.RESULT_OK) {
            final int request = requestCode;
            List<String> path = data.getStringArrayListExtra("select_result");
            PictureUtils.encodeFile(path.get(0), new PictureUtils.TaskFinishedListener() {
                @Override
                public void onFinished(File file) {
                    uploadFile(file, request);
                }
            });
        }
    }

    private void uploadFile(File file, final int request) {
        // The dialog is closed in onAfter.
        LoadingDialog.getInstance().show(getActivity());
        ApiService.uploadFile(file, new OkHttpClientManager.ResultCallback<UploadImgReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(UploadImgReturn response) {
                if (response.getStatus() == 0) {
                    // REQUEST_HEAD updates the head image; the only other code that reaches here,
                    // REQUEST_CARD, updates the card.
                    if (request == REQUEST_HEAD) {
                        image = response.getData();
                        showImage(image, ivHead);
                    } else {
                        vipcard = response.getData();
                        showImage(vipcard, ivCard);
                    }
                } else {
                    Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void saveUserInfo() {
        // Kept final so the success callback can write the same name into the local user.
        final String realname = etRealName.getText().toString().trim();
        LoadingDialog.getInstance().show(getActivity());
        // Argument order: name, email, experience, sex as "2" or "1", card path, province, city,
        // summary, company id, head path, signature, chosen expertise ids. Uploaded images reach
        // the profile only through this call.
        ApiService.saveUserInfo(realname, etEmail.getText().toString().trim(), etExperience.getText().toString().trim(),
                rgSex.getCheckedRadioButtonId() == R.id.rbFemale ? "2" : "1", vipcard, selectedProvince, selectedCity,
                etSummary.getText().toString().trim(), selectedCompany, image, etSignature.getText().toString().trim(),
                new ArrayList<>(choosenIdMap.keySet()), new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(BaseResult response) {
                        if (response.getStatus() == 0) {
                            // 同步本地保存的用户（【我的】页显示的头像和姓名）
                            User user = UserUtils.getUser(getActivity());
                            user.setRealname(realname);
                            user.setImage(image);
                            UserUtils.updateUser(getActivity(), user);
                            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, this);
    }

    @Override
    public void onDestroyView() {
        //视图销毁时取消请求
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
