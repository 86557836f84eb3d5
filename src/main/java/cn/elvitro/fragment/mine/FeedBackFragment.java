/*
 * Sends user feedback: the trimmed text from the input box is submitted together with the app's
 * version code. On status 0 it thanks the user and leaves the screen, and on any other status it
 * shows the server's message. The request is tagged with the fragment, which onDestroyView passes
 * to cancelTag.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import com.squareup.okhttp.Request;

/**
 * 意见反馈：内容与当前版本号一起提交
 */
public class FeedBackFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText etContent;

    public static FeedBackFragment newInstance(String param1, String param2) {
        FeedBackFragment fragment = new FeedBackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FeedBackFragment() {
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
        View view = inflater.inflate(R.layout.fragment_feed_back, container, false);
        etContent = (EditText) view.findViewById(R.id.etContent);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        generalHeadLayout.setTitle(getString(R.string.feedback_title));
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends a new request; there is no guard against repeated submissions
                // while one is pending.
                feedBack();
            }
        });
        return view;
    }

    private void feedBack() {
        // Trimming first means input made only of spaces counts as empty and is rejected below
        // without any request.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The version code is read from the installed app through AppUtils. Network errors are
        // ignored, leaving the typed text in place for another try.
        ApiService.feedBack(AppUtils.getVersionCode(getActivity()), content, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    // Pops back to the previous screen only after the server accepts the feedback.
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
}
