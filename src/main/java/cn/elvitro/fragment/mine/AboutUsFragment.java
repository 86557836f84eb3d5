/*
 * Static about page: inflates the layout, sets a back button and a title on the header, and fills
 * in the app name and a version label built from AppUtils.getVersionCode. Nothing is fetched or
 * refreshed after the view is built.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.widget.GeneralHeadLayout;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public static AboutUsFragment newInstance(String param1, String param2) {
        AboutUsFragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        generalHeadLayout.setTitle(getString(R.string.about_us_title));
        ((TextView) view.findViewById(R.id.tvAppName)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.tvVersion)).setText("V" + AppUtils.getVersionCode(getActivity()));
        return view;
    }
}
