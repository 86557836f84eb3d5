/*
 * Robolectric tests for login, registration, password recovery, password change and logout, driven
 * through the real screens against the reset test server. Helpers type into fields by id, click,
 * and wait for toasts. SMS codes are read back from the server after a send, since they are not
 * known beforehand. Registration and recovery share the code step: only a correct code moves on to
 * the password or register form. Success is judged from the user stored in UserUtils, the activity
 * finishing, or the next started activity.
 */
package cn.elvitro.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.fragment.user.RegisterFragment;
import cn.elvitro.ui.ContainerActivity;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
        server.reset();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every click in these tests goes through this helper, which follows the click with a
     * TestEnv.waitFor whose condition is always true.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestEnv.waitFor("click", () -> true);
    }

    /**
     * Matches only the latest toast, so the test waits until that exact text is the newest one
     * shown.
     */
    static void waitToast(String text) {
        TestEnv.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns without waiting for the reply; callers wait for their own outcome.
     */
    private LoginActivity login(String mobile, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.etLoginMobile, mobile);
        type(a, R.id.etLoginPwd, pwd);
        click(a, R.id.btnLogin);
        return a;
    }

    /** Sends a code for the mobile in the shown FindByPhoneFragment and checks it. */
    private void passCode(Activity a, String mobile) {
        type(a, R.id.etMobile, mobile);
        click(a, R.id.btnSendCode);
        // The code is fetched only once the server holds one for this mobile, then typed in as a
        // user would.
        TestEnv.waitFor("sms code", () -> server.lastSmsCode(mobile) != null);
        type(a, R.id.etCode, server.lastSmsCode(mobile));
        click(a, R.id.btnNext);
    }

    @Test
    public void loginStoresUser() {
        LoginActivity a = login("13800000001", "123456");
        TestEnv.waitFor("login", a::isFinishing);
        assertEquals("王工", UserUtils.getUser(a).getRealname());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity a = login("13800000001", "bad");
        waitToast("密码错误");
        assertFalse(a.isFinishing());
        // A refused login must leave the activity open and store no user.
        assertNull(UserUtils.getUser(a));
    }

    @Test
    public void emptyPasswordRefused() {
        // A single space is entered, and the toast is asserted right after the click, so the
        // refusal is expected synchronously, with no network wait.
        login("13800000001", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    /** The register form, filled in, after the code for 13700000009 has passed. */
    private LoginActivity registerForm() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tvRegister);
        // Opening registration hides the login block before the code step begins.
        assertEquals(View.GONE, a.findViewById(R.id.llLogin).getVisibility());
        passCode(a, "13700000009");
        TestEnv.waitFor("register form", () -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment);
        type(a, R.id.etUserName, "新用户");
        type(a, R.id.etPwd, "abc123");
        type(a, R.id.etRePwd, "abc123");
        return a;
    }

    @Test
    public void registerThroughCodeToMainScreen() {
        LoginActivity a = registerForm();
        click(a, R.id.btnSubmit);
        TestEnv.waitFor("main screen", a::isFinishing);
        assertEquals(ContainerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13700000009", UserUtils.getUser(a).getMobile());
    }

    @Test
    public void registerFailingOnTheNetworkSaysSo() {
        LoginActivity a = registerForm();
        // Going offline only after the form is ready lets the code check succeed first, so only
        // the submit fails. The latest dialog must then not be left showing.
        TestEnv.offline();
        click(a, R.id.btnSubmit);
        waitToast("网络异常，请重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongCodeRefused() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tvRegister);
        type(a, R.id.etMobile, "13700000009");
        // No code was sent, so the typed code cannot match, and the password block must stay
        // hidden.
        type(a, R.id.etCode, "000000x");
        click(a, R.id.btnNext);
        waitToast("验证码错误或已过期");
        assertEquals(View.GONE, a.findViewById(R.id.llPwd).getVisibility());
    }

    @Test
    public void findPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tvFindPwd);
        passCode(a, "13800000002");
        TestEnv.waitFor("new password form", () -> a.findViewById(R.id.llPwd).getVisibility() == View.VISIBLE);
        type(a, R.id.etPwd, "newpass");
        type(a, R.id.etRePwd, "newpas");
        click(a, R.id.btnSubmit);
        // The mismatch toast is checked with no wait, so it is raised before any request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etRePwd, "newpass");
        click(a, R.id.btnSubmit);
        TestEnv.waitFor("back to login", () -> a.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        // Logging in with the new password after returning to the login form confirms the server
        // stored it.
        TestEnv.login("13800000002", "newpass");
    }

    @Test
    public void modifyPasswordOfLoggedInUser() {
        TestEnv.login("13800000003", "123456");
        Intent intent = new Intent(RApplication.getContext(), MineControllerActivity.class).putExtra("START", 7);
        MineControllerActivity a = Robolectric.buildActivity(MineControllerActivity.class, intent).setup().get();
        // START 7 opens a screen whose etMobile is already filled from the logged-in user.
        assertEquals("13800000003", ((TextView) a.findViewById(R.id.etMobile)).getText().toString());
        passCode(a, "13800000003");
        TestEnv.waitFor("new password form", () -> a.findViewById(R.id.llPwd).getVisibility() == View.VISIBLE);
        type(a, R.id.etPwd, "changed");
        type(a, R.id.etRePwd, "changed");
        click(a, R.id.btnSubmit);
        TestEnv.waitFor("closed", a::isFinishing);
        TestEnv.login("13800000003", "changed");
    }

    @Test
    public void logoutClearsUserAndGoesHome() {
        TestEnv.login("13800000001", "123456");
        ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        click(a, R.id.ibMine);
        assertEquals("王工", ((TextView) a.findViewById(R.id.tvUserName)).getText().toString());
        click(a, R.id.btnLogout);
        assertNull(UserUtils.getUser(a));
        // Logout clears the stored user and switches the container back to the Home tab.
        assertTrue(((RadioButton) a.findViewById(R.id.ibHomePage)).isChecked());
    }
}
