/*
 * Collects a user name and a password typed twice, checks them, and registers the account with the
 * mobile number and code passed in as arguments. It then logs in with that number and password. On
 * a successful login it stores the returned user, passes the stored user's rc_token to
 * RIMUtils.connect, opens ContainerActivity and finishes the current activity. Register's success
 * callback starts login, and the loading dialog opened in register is closed at whichever step
 * ends the chain. Both requests are tagged with the fragment, so destroying the view cancels any
 * that are still pending.
 */
package cn.elvitro.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.UserReturn;
import cn.elvitro.ui.ContainerActivity;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;

import com.squareup.okhttp.Request;

public class RegisterFragment extends Fragment {

    /**
     * Bundle keys for the mobile number and the code, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mobile;
    private String code;

    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.etUserName)
    EditText etUserName;
    @Bind(R.id.etPwd)
    EditText etPwd;
    @Bind(R.id.etRePwd)
    EditText etRePwd;
    @Bind(R.id.tvAgreement)
    TextView tvAgreement;
    @Bind(R.id.btnSubmit)
    Button btnSubmit;
    /**
     * Filled by the validators and again in register. The trimmed values from register are what
     * the API receives.
     */
    private String userName;
    private String pwd;
    private String rePwd;

    /**
     * Stores both values in the argument bundle, so they survive the system re-creating the
     * fragment, where constructor arguments would be lost.
     */
    public static RegisterFragment newInstance(String mobile, String code) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, mobile);
        args.putString(ARG_PARAM2, code);
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mobile and code stay null and are passed on to the API calls as
        // null.
        if (getArguments() != null) {
            mobile = getArguments().getString(ARG_PARAM1);
            code = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Fills the @Bind fields, which stay null until this runs and are cleared again by the
        // unbind in onDestroyView.
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        //视图销毁时取消请求
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.btnSubmit})
    public void mOnClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // The && short-circuits, so only the first failing check shows its toast. For
                // example, an empty user name stops before the password fields are read.
                if (validUserName() && validPwd() && validRePwd())
                    register();
                break;
        }
    }

    private void register() {
        // On the success path the dialog stays up through both register and login. It is dismissed
        // only in the failure branches below or in login's onAfter.
        LoadingDialog.getInstance().show(getActivity());
        // Trimmed here, so a name like "  bob " passes validation and is sent as "bob".
        userName = etUserName.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        // mobile is sent here and later reused as the mobile argument for login. The trailing
        // this is the same object passed to cancelTag in onDestroyView.
        ApiService.register(mobile, pwd, userName, code, new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.getInstance().dismiss();
                Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResult response) {
                // Status 0 is treated as success. Any other value shows the server's message and
                // ends the flow.
                if (response.getStatus() == 0) {
                    // Passes the trimmed password read above, the same one that was sent to
                    // register.
                    login(mobile, pwd);
                } else {
                    LoadingDialog.getInstance().dismiss();
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void login(String mobile, String pwd) {
        // Tagged with the fragment like the register call, so onDestroyView cancels this request
        // too.
        ApiService.login(mobile, pwd, new OkHttpClientManager.ResultCallback<UserReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(UserReturn response) {
                if (response.getStatus() == 0) {
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                    // The user is read back right away for its rc_token, so updateUser must have
                    // saved response.getData() before the next line.
                    UserUtils.updateUser(getActivity(), response.getData());
                    RIMUtils.connect(getActivity().getApplication(), UserUtils.getUser(getActivity()).getRc_token());

                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    // Starts the main screen and finishes the hosting activity, so going back does
                    // not return to registration.
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Returns false and shows a toast when the raw name is empty or only whitespace, with a
     * different message for each case. For example, "   " is not empty, so it fails the trim check
     * instead.
     */
    private boolean validUserName() {
        boolean flag = true;
        String msg = "";
        userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            flag = false;
            msg = "用户名不能为空";
        } else if (userName.trim().length() <= 0) {
            flag = false;
            msg = "请输入用户名";
        }
        if (!flag) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Applies the same two checks as validUserName to the password field.
     */
    private boolean validPwd() {
        boolean flag = true;
        String msg = "";
        pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            flag = false;
            msg = "密码不能为空";
        } else if (pwd.trim().length() <= 0) {
            flag = false;
            msg = "请输入密码";
        }
        if (!flag) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Compares both password fields after trimming, so "abc " and "abc" count as equal. Two empty
     * fields would also match, but validPwd has already rejected that case before this runs.
     */
    private boolean validRePwd() {
        boolean flag = true;
        String msg = "";
        rePwd = etRePwd.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (!pwd.equals(rePwd)) {
            flag = false;
            msg = "两次密码输入不一致";
        }
        if (!flag) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
}
