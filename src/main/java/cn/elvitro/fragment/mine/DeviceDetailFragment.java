/*
 * Shows one device's detail screen. On view creation it requests the device record and its related
 * projects, fills the image, name, number, time and nameplate views, and lists the projects. Three
 * user actions start follow-up flows: scanning a QR code binds it to the device, and picking an
 * image encodes and uploads it and then registers it as the nameplate. Both of these return
 * through onActivityResult. The manual button opens the introduction page for the device's
 * category. A successful bind or nameplate change re-requests the details so the screen refreshes,
 * and every request is tagged with the fragment, the object later handed to cancelTag in
 * onDestroyView.
 */
package cn.elvitro.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.PopularProjectListAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DeviceByUniqIdReturn;
import cn.elvitro.entity.MyDeviceListReturn;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.PictureUtils;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.utils.ZXScannerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;
import cn.elvitro.widget.RListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.List;

/**
 * 设备详情: 图片、名称、编号、时间、铭牌; 相关项目; 绑定二维码; 上传铭牌; 说明书
 */
public class DeviceDetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Base URL prepended to the relative image paths the server returns for the device picture and
     * the nameplate.
     */
    private static final String IMG_HOST = "http://img.app.example:8086/";
    /**
     * Request codes for the image picker and the QR scanner; onActivityResult compares against
     * them to route each result to its flow.
     */
    private static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_QRCODE = 101;

    /**
     * 设备id
     */
    private String deviceId;
    private String mParam2;

    private ImageView ivDeviceImg;
    private TextView tvDeviceName;
    private TextView tvDeviceUniqid;
    private TextView tvDeviceTime;
    private ImageView ivNameplate;
    private RListView lvProject;

    /**
     * Last device record set by fillData; it stays null until the first successful detail
     * response, and the manual button checks it before navigating.
     */
    private MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity mDevice;

    public static DeviceDetailFragment newInstance(String deviceId, String param2) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, deviceId);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The first argument carries the device id used by every request this fragment makes.
            deviceId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);
        ivDeviceImg = (ImageView) view.findViewById(R.id.ivDeviceImg);
        tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
        tvDeviceUniqid = (TextView) view.findViewById(R.id.tvDeviceUniqid);
        tvDeviceTime = (TextView) view.findViewById(R.id.tvDeviceTime);
        ivNameplate = (ImageView) view.findViewById(R.id.ivNameplate);
        lvProject = (RListView) view.findViewById(R.id.lvProject);

        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(getString(R.string.device_detail));
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btnBindQRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ZXScannerActivity.class), REQUEST_QRCODE);
            }
        });
        ivNameplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker for one image; passing the fragment lets the pick come
                // back to this fragment's onActivityResult with REQUEST_IMAGE.
                AppUtils.toImage(getActivity(), DeviceDetailFragment.this, 1, REQUEST_IMAGE);
            }
        });
        view.findViewById(R.id.btnIntroduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the details arrive there is no category id to pass, so a tap does
                // nothing.
                if (mDevice != null) {
                    ((MineControllerActivity) getActivity()).showFragment(MyIntroductionFragment.newInstance(mDevice.getEcategory_id(), ""), true);
                }
            }
        });

        // The two requests are independent and may answer in either order; each response writes
        // only its own views.
        getDeviceDetail();
        getProjectByDeviceId();
        return view;
    }

    private void getDeviceDetail() {
        ApiService.getDeviceDetail(deviceId, new OkHttpClientManager.ResultCallback<DeviceByUniqIdReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(DeviceByUniqIdReturn response) {
                // Success needs status 0 and a non-null payload; anything else toasts the server's
                // message, while network errors are silent.
                if (response.getStatus() == 0 && response.getData() != null) {
                    fillData(response.getData());
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void fillData(MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity device) {
        mDevice = device;
        // The stored path is relative, so it is joined to the host, e.g. "dev/a.jpg" becomes
        // IMG_HOST + "dev/a.jpg".
        ImageLoader.getInstance().displayImage(IMG_HOST + device.getImage(), ivDeviceImg, UILUtils.getDefaultOptions(0));
        tvDeviceName.setText(device.getName());
        tvDeviceUniqid.setText(getString(R.string.device_uniqid, device.getUniqid()));
        tvDeviceTime.setText(getString(R.string.device_time, device.getAddtime()));
        // With an empty or null nameplate path the view keeps its layout image, which still works
        // as the upload button.
        if (!TextUtils.isEmpty(device.getNameplate())) {
            ImageLoader.getInstance().displayImage(IMG_HOST + device.getNameplate(), ivNameplate, UILUtils.getDefaultOptions(0));
        }
    }

    private void getProjectByDeviceId() {
        ApiService.getProjectByDeviceId(deviceId, new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PopularProjectReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    // Captured as final so the click handler indexes the same list the adapter
                    // displays, with position mapping straight to an element.
                    final List<PopularProjectReturn.PopularProject> projectList = response.getData();
                    lvProject.setAdapter(new PopularProjectListAdapter(getActivity(), projectList));
                    lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens project detail in a new MineControllerActivity, passing both
                            // the project id and the project object itself.
                            Intent intent = new Intent(getActivity(), MineControllerActivity.class);
                            intent.putExtra("START", MineControllerActivity.MODE_PROJECT_DETAIL);
                            intent.putExtra("projectId", projectList.get(position).getId());
                            intent.putExtra("project", projectList.get(position));
                            startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or scans, and results without data, are dropped for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_QRCODE) {
            // The scanner's "result" extra is sent to the server as the unique id to bind to this
            // device.
            bindQRCode(data.getStringExtra("result"));
        } else if (requestCode == REQUEST_IMAGE) {
            List<String> path = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used; a null or empty selection does nothing.
            if (path != null && path.size() > 0) {
                // encodeFile processes the picked file and calls back with the file that is then
                // uploaded.
                PictureUtils.encodeFile(path.get(0), new PictureUtils.TaskFinishedListener() {
                    @Override
                    public void onFinished(File file) {
                        uploadFile(file);
                    }
                });
            }
        }
    }

    private void bindQRCode(String uniqId) {
        ApiService.deviceAddQRCode(deviceId, uniqId, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), R.string.device_bind_success, Toast.LENGTH_SHORT).show();
                    // Re-fetch so the number shown reflects the newly bound code.
                    getDeviceDetail();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void uploadFile(File file) {
        // This loading dialog spans two requests: it closes on upload error or failed status, but
        // after a successful upload it stays open until addNameplate's onAfter closes it.
        LoadingDialog.getInstance().show(getActivity());
        ApiService.uploadFile(file, new OkHttpClientManager.ResultCallback<UploadImgReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(UploadImgReturn response) {
                if (response.getStatus() == 0) {
                    // The upload's data is the stored image path, which is now attached to the
                    // device as its nameplate.
                    addNameplate(response.getData());
                } else {
                    LoadingDialog.getInstance().dismiss();
                    Toast.makeText(getActivity(), R.string.device_upload_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void addNameplate(String imgUrl) {
        ApiService.addDeviceNameplateImg(deviceId, imgUrl, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), R.string.device_nameplate_success, Toast.LENGTH_SHORT).show();
                    // Re-fetch so fillData loads the new nameplate image.
                    getDeviceDetail();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                // Closes the dialog opened in uploadFile however this second request ends.
                LoadingDialog.getInstance().dismiss();
            }
        }, this);
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests tagged with this fragment before the view is torn down.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
