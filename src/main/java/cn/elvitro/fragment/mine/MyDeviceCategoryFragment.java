/*
 * Serves two levels of the device browser with one class, chosen by categoryIndex. With no index
 * it fetches the user's device list and shows the categories in a grid, and tapping a category
 * opens a new instance of this fragment with that position as its index. That instance fetches the
 * same list again and picks the category at the index. It then retitles the header, swaps the grid
 * for a device list, and opens DeviceDetailFragment with the tapped device's id. Requests are
 * tagged with the fragment and cancelled in onDestroyView.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.DeviceListAdapter;
import cn.elvitro.adapter.MyDeviceCategoryAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.MyDeviceListReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 我的设备: 按类别显示; categoryIndex 为空时显示类别，为类别序号时显示该类别的设备（作为新的一页，返回即回到类别）
 */
public class MyDeviceCategoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Null or empty selects the category grid; otherwise it holds a decimal position into the
     * server's category list, e.g. "2" for the third category.
     */
    private String categoryIndex;
    private String mParam2;

    private GridView gvCategory;
    private ListView lvDevice;
    private GeneralHeadLayout generalHeadLayout;

    public static MyDeviceCategoryFragment newInstance(String categoryIndex, String param2) {
        MyDeviceCategoryFragment fragment = new MyDeviceCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryIndex);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyDeviceCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryIndex = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_device_category, container, false);
        gvCategory = (GridView) view.findViewById(R.id.gvCategory);
        lvDevice = (ListView) view.findViewById(R.id.lvDevice);
        generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(getString(R.string.device_my_devices));
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        getMyDeviceList();
        return view;
    }

    private void getMyDeviceList() {
        ApiService.getMyDeviceList(new OkHttpClientManager.ResultCallback<MyDeviceListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(MyDeviceListReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    // TextUtils.isEmpty covers both a missing argument and an empty string.
                    if (TextUtils.isEmpty(categoryIndex)) {
                        showCategories(response.getData());
                    } else {
                        // The index came from a tap on an earlier fetch, so this relies on the
                        // server returning the categories in the same order and number.
                        showDevices(response.getData().get(Integer.parseInt(categoryIndex)));
                    }
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void showCategories(List<MyDeviceListReturn.DeviceCategoryEntity> categoryList) {
        gvCategory.setAdapter(new MyDeviceCategoryAdapter(getActivity(), categoryList));
        // position + "" turns the tapped grid position into the string argument, e.g. 0 becomes
        // "0", which the new instance parses back.
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MineControllerActivity) getActivity()).showFragment(MyDeviceCategoryFragment.newInstance(position + "", ""), true);
            }
        });
    }

    private void showDevices(MyDeviceListReturn.DeviceCategoryEntity category) {
        final List<MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity> deviceList = category.getData();
        generalHeadLayout.setTitle(category.getName());
        // The layout holds both views; the device level hides the grid and shows the list in its
        // place.
        gvCategory.setVisibility(View.GONE);
        lvDevice.setVisibility(View.VISIBLE);
        lvDevice.setAdapter(new DeviceListAdapter(getActivity(), deviceList));
        // deviceList is final so the tapped position indexes the same list the adapter shows.
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MineControllerActivity) getActivity()).showFragment(DeviceDetailFragment.newInstance(deviceList.get(position).getId(), ""), true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
