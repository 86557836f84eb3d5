/*
 * Runs an SMS-code flow in one of three modes chosen by the mode argument: register, find or
 * modify. sendCode and checkCode pick the matching ApiService call by mode. Any mode other than
 * "register" or "find", including null, takes the modify path for the title, the requests and the
 * password submission. A successful register check hands the mobile and code to RegisterFragment
 * in the hosting LoginActivity. Other modes keep the verified code in a field, swap the code panel
 * for the password panel, and submitPwd sends that code with the new password.
 */
package cn.elvitro.fragment.user;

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
import cn.elvitro.ui.user.LoginActivity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import com.squareup.okhttp.Request;

/**
 * 手机验证码：mode 为 "register"（注册）、"find"（找回密码）或 "modify"（修改密码，用当前用户的手机号）。
 * 验证码通过后，注册进入RegisterFragment，找回/修改密码填写两次新密码后提交。
 */
public class FindByPhoneFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set only from the arguments in onCreate; it stays null when there are no arguments, which
     * selects the modify behaviour.
     */
    private String mode;
    private String mParam2;

    private EditText etMobile;
    private EditText etCode;
    private EditText etPwd;
    private EditText etRePwd;
    private View llCode;
    private View llPwd;

    /**
     * The verified SMS code, filled only by a successful non-register checkCode and sent by
     * submitPwd.
     */
    private String code;

    /**
     * Stores both values as arguments so they come back with the fragment; mode is expected to be
     * "register", "find" or "modify".
     */
    public static FindByPhoneFragment newInstance(String mode, String param2) {
        FindByPhoneFragment fragment = new FindByPhoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, mode);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FindByPhoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_by_phone, container, false);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etCode = (EditText) view.findViewById(R.id.etCode);
        etPwd = (EditText) view.findViewById(R.id.etPwd);
        etRePwd = (EditText) view.findViewById(R.id.etRePwd);
        llCode = view.findViewById(R.id.llCode);
        llPwd = view.findViewById(R.id.llPwd);

        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        // The title follows mode: register and find have their own strings, and anything else gets
        // the modify title.
        generalHeadLayout.setTitle(getString("register".equals(mode) ? R.string.register_title
                : "find".equals(mode) ? R.string.find_pwd_title : R.string.modify_pwd_title));
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Modify mode reads the stored user, so it needs a logged-in user; getUser returns null
        // when none is saved.
        if ("modify".equals(mode)) {
            // 修改密码只能用当前登录用户的手机号
            etMobile.setText(UserUtils.getUser(getActivity()).getMobile());
            // Locking the field keeps sendCode and checkCode on the stored user's number.
            etMobile.setEnabled(false);
        }

        // One listener serves all three buttons and dispatches by view id.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnSendCode:
                        sendCode();
                        break;
                    case R.id.btnNext:
                        checkCode();
                        break;
                    case R.id.btnSubmit:
                        submitPwd();
                        break;
                }
            }
        };
        view.findViewById(R.id.btnSendCode).setOnClickListener(onClick);
        view.findViewById(R.id.btnNext).setOnClickListener(onClick);
        view.findViewById(R.id.btnSubmit).setOnClickListener(onClick);
        return view;
    }

    /**
     * Checks only that the trimmed number is non-empty and shows a toast otherwise; no format
     * check is made.
     */
    private boolean validMobile() {
        if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendCode() {
        if (!validMobile()) {
            return;
        }
        String mobile = etMobile.getText().toString().trim();
        // The toast shows success on status 0 and the server's message on any other status.
        OkHttpClientManager.ResultCallback<BaseResult> callback = new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                Toast.makeText(getActivity(), response.getStatus() == 0 ? "验证码已发送" : response.getMsg(), Toast.LENGTH_SHORT).show();
            }
        };
        // Mode picks the endpoint; anything but register or find goes to the modify endpoint.
        if ("register".equals(mode)) {
            ApiService.sendRegistSMSCode(mobile, callback, this);
        } else if ("find".equals(mode)) {
            ApiService.sendFindSMSCode(mobile, callback, this);
        } else {
            ApiService.sendModifySMSCode(mobile, callback, this);
        }
    }

    private void checkCode() {
        if (!validMobile()) {
            return;
        }
        // Declared final so the callback can still read them after the request returns.
        final String mobile = etMobile.getText().toString().trim();
        final String inputCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(inputCode)) {
            Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.ResultCallback<BaseResult> callback = new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                // Status 0 means the code passed: register moves on to RegisterFragment, and other
                // modes stay here to take the new password. The register branch casts the host to
                // LoginActivity, so register mode must be shown there.
                if (response.getStatus() != 0) {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                } else if ("register".equals(mode)) {
                    ((LoginActivity) getActivity()).showFragment(RegisterFragment.newInstance(mobile, inputCode));
                } else {
                    // Kept for submitPwd, which sends this verified code instead of re-reading the
                    // input field.
                    code = inputCode;
                    llCode.setVisibility(View.GONE);
                    llPwd.setVisibility(View.VISIBLE);
                }
            }
        };
        // Only the code is sent; the endpoint chosen here decides which flow it is checked
        // against.
        if ("register".equals(mode)) {
            ApiService.checkRegistSMSCode(inputCode, callback, this);
        } else if ("find".equals(mode)) {
            ApiService.checkFindSMSCode(inputCode, callback, this);
        } else {
            ApiService.checkModifySMSCode(inputCode, callback, this);
        }
    }

    /**
     * Requires a non-empty new password, typed the same twice, with both entries trimmed, before
     * any request is sent.
     */
    private void submitPwd() {
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(etRePwd.getText().toString().trim())) {
            Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.ResultCallback<BaseResult> callback = new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                // On success the fragment leaves through the activity's back handling and returns
                // to the previous screen.
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // find resets the password and any other mode changes it; both use the code stored by
        // checkCode.
        if ("find".equals(mode)) {
            ApiService.findPwd(code, pwd, callback, this);
        } else {
            ApiService.changePwd(code, pwd, callback, this);
        }
    }

    /**
     * The tag cancelled is this fragment, the same object each ApiService call here received as
     * its last argument.
     */
    @Override
    public void onDestroyView() {
        //视图销毁时取消请求
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
