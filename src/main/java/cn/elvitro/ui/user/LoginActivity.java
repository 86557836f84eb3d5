/*
 * Logs a user in with mobile and password, and hosts the register and find-password flows as
 * fragments in its own container. Clicks dispatch by view id, either to login or to showFragment
 * with a FindByPhoneFragment in register or find mode. A back-stack listener hides the login form
 * whenever any fragment is stacked and shows it again once the stack is empty. A successful login
 * stores the user, connects through RIMUtils with the returned token and finishes the activity.
 */
package cn.elvitro.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.UserReturn;
import cn.elvitro.fragment.user.FindByPhoneFragment;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.LoadingDialog;

import com.squareup.okhttp.Request;

/**
 * 登录页：手机号加密码登录；注册、找回密码在本页的容器中显示
 */
public class LoginActivity extends FragmentActivity {

    private EditText etMobile;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(getString(R.string.login_title));
        generalHeadLayout.setBackButton(R.drawable.btn_back, null);
        etMobile = (EditText) findViewById(R.id.etLoginMobile);
        etPwd = (EditText) findViewById(R.id.etLoginPwd);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnLogin:
                        login();
                        break;
                    case R.id.tvRegister:
                        showFragment(FindByPhoneFragment.newInstance("register", ""));
                        break;
                    case R.id.tvFindPwd:
                        showFragment(FindByPhoneFragment.newInstance("find", ""));
                        break;
                }
            }
        };
        findViewById(R.id.btnLogin).setOnClickListener(onClick);
        findViewById(R.id.tvRegister).setOnClickListener(onClick);
        findViewById(R.id.tvFindPwd).setOnClickListener(onClick);

        // 容器中有Fragment时隐藏登录表单
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means the user is back at the login page: one pushed
                // FindByPhoneFragment gives 1 and hides the form, and popping it gives 0 and shows
                // the form again.
                findViewById(R.id.llLogin).setVisibility(
                        getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 在本页容器中显示一个Fragment，返回键回到上一个
     */
    public void showFragment(Fragment fragment) {
        // replace swaps out the container's current fragment while addToBackStack keeps it. So in
        // register mode, FindByPhoneFragment and then RegisterFragment stack two entries, which
        // back pops one at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    private void login() {
        String mobile = etMobile.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Both fields are trimmed and must be non-empty; the mobile is checked first, so only one
        // toast shows.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog shown here is dismissed in the callback's onAfter override.
        LoadingDialog.getInstance().show(this);
        ApiService.login(mobile, pwd, new OkHttpClientManager.ResultCallback<UserReturn>(this) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(UserReturn response) {
                if (response.getStatus() == 0) {
                    // The user is saved before finishing, because UserUtils treats a stored user
                    // as logged in.
                    UserUtils.updateUser(LoginActivity.this, response.getData());
                    RIMUtils.connect(getApplication(), response.getData().getRc_token());
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity, the tag given to ApiService.login.
        OkHttpClientManager.cancelTag(this);
        super.onDestroy();
    }
}
