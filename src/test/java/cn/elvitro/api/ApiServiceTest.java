/*
 * Exercises ApiService and a few helpers against the local server. Each test logs in through
 * TestEnv when an endpoint needs a session, then makes one or more calls through call(), which
 * starts the request and runs the main looper until the callback holds a value, and checks the
 * parsed reply. ok() asserts a zero status with the server's message as the failure text, so a
 * refused call reports why. The server is reset before each test, and several tests write data and
 * then read it back through a list or detail call.
 */
package cn.elvitro.api;

import android.app.Application;

import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.entity.ArticleListReturn;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.CommentListReturn;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.entity.DevicePdfListReturn;
import cn.elvitro.entity.DeviceVideoListReturn;
import cn.elvitro.entity.MineNeedsListReturn;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.ProjectDetailReturn;
import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.entity.UploadImgReturn;
import cn.elvitro.entity.UserConfigReturn;
import cn.elvitro.entity.UserDetailReturn;
import cn.elvitro.entity.UserReturn;
import cn.elvitro.ui.user.LoginActivity;
import cn.elvitro.utils.ConstData;
import cn.elvitro.utils.DeviceUtils;
import cn.elvitro.utils.NetUtil;
import cn.elvitro.utils.RIMUserInfoProvider;
import cn.elvitro.utils.http.InterfaceHelper;
import cn.elvitro.utils.http.OkHttpClientManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** ApiService's calls against the stand-in server (stubs/server), a group of endpoints per test. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private StandInServer server;

    // T is read from the anonymous subclass, as for the app's callbacks
    static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
        /**
         * Null until onResponse runs; await waits for a non-null value, so a call that answers
         * null times out after waitFor's 15 seconds.
         */
        T value;

        Got() {
            super(RApplication.getContext());
        }

        @Override
        public void onError(Request request, Exception e) {
            // Any reported error fails the test, with the exception in the message.
            fail("call failed: " + e);
        }

        @Override
        public void onResponse(T response) {
            value = response;
        }

        T await() {
            TestEnv.waitFor("reply", () -> value != null);
            return value;
        }
    }

    @Before
    public void setUp() {
        // TestEnv.server() starts the server on first use and points the HTTP proxy at it, so the
        // app's requests to its fixed hosts reach it.
        server = TestEnv.server();
        server.reset();
    }

    /** Makes the call with a fresh callback and waits for its reply. */
    private static <T> T call(Got<T> got, Consumer<Got<T>> call) {
        // The request is only started here; its reply arrives on the main looper, which await
        // runs.
        call.accept(got);
        return got.await();
    }

    private static <T extends BaseResult> T ok(T r) {
        // Status 0 means accepted; the reply's own message becomes the assertion text.
        assertEquals(r.getMsg(), 0, r.getStatus());
        return r;
    }

    private BaseResult sendCode(String mobile) {
        return call(new Got<BaseResult>() {}, g -> ApiService.sendRegistSMSCode(mobile, g, this));
    }

    @Test
    public void registerWithTheSmsCodeThenLogin() {
        ok(sendCode("13700000009"));
        // lastSmsCode reads the code the server issued for that number, so the test can enter it
        // as a user would from the text message.
        String code = server.lastSmsCode("13700000009");
        ok(call(new Got<BaseResult>() {}, g -> ApiService.checkRegistSMSCode(code, g, this)));
        // Registration takes the same code just checked; logging in with the new password then
        // proves the account exists with the given name.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.register("13700000009", "pw9", "newbie", code, g, this)));
        UserReturn login = call(new Got<UserReturn>() {}, g -> ApiService.login("13700000009", "pw9", g, this));
        assertEquals("newbie", ok(login).getData().getRealname());
    }

    @Test
    public void refusedCallsAnswerAStatusAndAMessage() {
        // Each refusal is checked by its message, not just by a non-zero status.
        assertEquals("密码错误", call(new Got<UserReturn>() {}, g -> ApiService.login("13800000001", "bad", g, this)).getMsg());
        assertEquals("该手机号已注册", sendCode("13800000001").getMsg());
        ok(sendCode("13700000009"));
        String stale = server.lastSmsCode("13700000009");
        ok(sendCode("13700000009"));
        // If the resend issued the same code again, the literal x is used instead, so the register
        // call never carries the latest code.
        String code = stale.equals(server.lastSmsCode("13700000009")) ? "x" : stale;
        assertEquals("验证码错误或已过期", call(new Got<BaseResult>() {},
                g -> ApiService.register("13700000009", "pw", "x", code, g, this)).getMsg());
        // attention is not guarded by the app: the server asks for a session
        assertEquals(2, call(new Got<BaseResult>() {}, g -> ApiService.attention("1", g, this)).getStatus());
    }

    @Test
    public void passwordsAreResetWithTheirCodes() {
        ok(call(new Got<BaseResult>() {}, g -> ApiService.sendFindSMSCode("13900000002", g, this)));
        // The reset code is read right after sending, and logging in with the new password checks
        // that it took effect.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.findPwd(server.lastSmsCode("13900000002"), "found1", g, this)));
        TestEnv.login("13900000002", "found1");
        // The second change runs while logged in, and a second login with the newest password
        // checks it.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.sendModifySMSCode("13900000002", g, this)));
        ok(call(new Got<BaseResult>() {}, g -> ApiService.changePwd(server.lastSmsCode("13900000002"), "changed2", g, this)));
        TestEnv.login("13900000002", "changed2");
    }

    @Test
    public void newProjectAndItsProcessShowInTheListsUntilDeleted() {
        TestEnv.login("13800000001", "123456");
        // Seeds a project for the logged-in user, then expects it first in their own list with its
        // implementer resolved to a name.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.addProject("测试项目", "1", "seed/p1.png", Arrays.asList("1"), "2",
                Arrays.asList("4"), "13800000001", g, this)));
        PopularProjectReturn.PopularProject p = ok(call(new Got<PopularProjectReturn>() {},
                g -> ApiService.getMyProjectList(g, this))).getData().get(0);
        assertEquals("测试项目 李工", p.getName() + " " + p.getImplementers().get(0).getRealname());
        // A process step is added to the new project; the detail call returns it as the first
        // child content of the first stage.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.addProcess(p.getId(), "2",
                Arrays.asList(new ProjectProcessEntity("upload/x.jpg", "接线")), g, this)));
        DetailProcessEntity stage = ok(call(new Got<ProjectDetailReturn>() {},
                g -> ApiService.getProjectDetail(p.getId(), g, this))).getData().getProcess().get(0);
        assertEquals("施工 接线", stage.getName() + " " + stage.getChilds().get(0).getContent().get(0).getDescription());
        // After deletion, the first entry of the list is the project with id 1 again.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.deletetProject(p.getId(), g, this)));
        assertEquals("1", ok(call(new Got<PopularProjectReturn>() {},
                g -> ApiService.getMyProjectList(g, this))).getData().get(0).getId());
    }

    @Test
    public void followsAndFavouritesShowInTheirLists() {
        TestEnv.login("13900000002", "654321");
        // Following user 1 shows up as is_attention "1" in that user's detail.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.attention("1", g, this)));
        assertEquals("1", ok(call(new Got<UserDetailReturn>() {},
                g -> ApiService.getUserDetail("1", g, this))).getData().getIs_attention());
        // Project, video and file favourites are each checked as the first entry of their own
        // list.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.collectProject("1", true, g, this)));
        ok(call(new Got<BaseResult>() {}, g -> ApiService.collectVideo(false, "2", g, this)));
        ok(call(new Got<BaseResult>() {}, g -> ApiService.collectFile(false, "2", g, this)));
        assertEquals("1", ok(call(new Got<PopularProjectReturn>() {},
                g -> ApiService.getMyFavProjectList(g, this))).getData().get(0).getId());
        assertEquals("2", ok(call(new Got<DeviceVideoListReturn>() {},
                g -> ApiService.getMyFavVideo(1, "", g, this))).getData().get(0).getId());
        assertEquals("2", ok(call(new Got<DevicePdfListReturn>() {},
                g -> ApiService.getMyFavFile(1, "", "", "", g, this))).getData().get(0).getId());
    }

    @Test
    public void savedUserRecordIsReadBack() {
        TestEnv.login("13900000002", "654321");
        // Saves a profile given by ids and files, then reads it back through getUserConfig;
        // joining the fields into one string lets a failure show all of them at once.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.saveUserInfo("刘洋洋", "l@example.com", "3", "2", "", "3", "301",
                "简介", "2", "seed/u5.png", "签名", Arrays.asList("1", "3"), g, this)));
        UserConfigReturn.DataEntity d = ok(call(new Got<UserConfigReturn>() {}, g -> ApiService.getUserConfig(g, this))).getData();
        assertEquals("刘洋洋 广东 广州 北方开关厂 [1, 3]",
                d.getRealname() + " " + d.getProvince_name() + " " + d.getCity_name() + " " + d.getCompany_name() + " " + d.getExpertise());
    }

    @Test
    public void addedCommentIsListedFirst() {
        TestEnv.login("13900000002", "654321");
        // A new comment on item 2 is expected at the head of page 1 of its comments.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.addComments("2", "已处理", "0", g, this)));
        assertEquals("已处理", ok(call(new Got<CommentListReturn>() {},
                g -> ApiService.getCommentList(1, "2", g, this))).getData().get(0).getContent());
    }

    @Test
    public void uploadedFileIsServedBackByItsPath() throws IOException {
        // Writes a small file in the cache dir; the upload reply's data is a path on the app
        // server, and a plain GET of that path must return the same bytes.
        File file = new File(RApplication.getContext().getCacheDir(), "shot.jpg");
        Files.write(file.toPath(), "jpeg bytes".getBytes("UTF-8"));
        String path = ok(call(new Got<UploadImgReturn>() {}, g -> ApiService.uploadFile(file, g, this))).getData();
        assertEquals("jpeg bytes", call(new Got<String>() {},
                g -> OkHttpClientManager.getAsyn("http://www.app-server.example:8086/" + path, g, this)));
    }

    @Test
    public void weChatLoginFindsOnlyTheBoundUser() {
        // A bound openid and unionid pair logs in as its user; an unknown pair is refused with a
        // message.
        assertEquals("陈明", ok(call(new Got<UserReturn>() {},
                g -> ApiService.loginByWeChat("wx-openid-4", "wx-unionid-4", g, this))).getData().getRealname());
        assertEquals("该微信未绑定账号", call(new Got<UserReturn>() {},
                g -> ApiService.loginByWeChat("wx-openid-9", "wx-unionid-9", g, this)).getMsg());
    }

    @Test
    public void publicListsAnswerFromTheStore() {
        // These endpoints are read as raw strings and only checked for a known fragment, with no
        // login first.
        assertTrue(call(new Got<String>() {}, g -> ApiService.getDeviceList(g, this)).contains("EV-DEV-0003"));
        assertTrue(call(new Got<String>() {}, g -> ApiService.getDemandConfig(g, this)).contains("\"interval\":[\"24小时内\""));
        assertTrue(call(new Got<String>() {}, g -> ApiService.getProjectName("3", g, this)).contains("深圳水泵电机更换"));
        assertEquals(3, ok(call(new Got<ArticleListReturn>() {}, g -> ApiService.getArticle(g, this))).getData().size());
        // RIMUserInfoProvider looks a user up by id and returns null for an id the server does not
        // know.
        assertEquals("李工", new RIMUserInfoProvider().getUserInfo("2").getName());
        assertNull(new RIMUserInfoProvider().getUserInfo("999"));
    }

    @Test
    public void addedDemandIsListedAsMine() {
        TestEnv.login("13900000002", "654321");
        // Posts a demand with null as its last field, then reads it back as the first entry of the
        // user's own needs list.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.addDemand("广东", "深圳", "电力", "水泵", "电动机", "1-3年", "3天内",
                "下午联系", "13900000002", null, g, this)));
        MineNeedsListReturn.NeedsEntity n = ok(call(new Got<MineNeedsListReturn>() {},
                g -> ApiService.getMineNeedsList(1, g, this))).getData().get(0);
        assertEquals("广东 电动机 3天内", n.getLocation() + " " + n.getCategory() + " " + n.getInterval());
    }

    @Test
    public void tagMessageShowsOnTheLivePage() {
        TestEnv.login("13900000002", "654321");
        // A tag message added to project 1 must appear in the text of that project's live page,
        // fetched with a plain GET.
        ok(call(new Got<BaseResult>() {}, g -> ApiService.processAddTagMessage("1", "0.5", "0.5", "注意油位", g, this)));
        assertTrue(call(new Got<String>() {}, g -> OkHttpClientManager.getAsyn(
                "http://www.project-live.example:8086/index.php/api/get_project_live_without_header?id=1", g, this)).contains("注意油位"));
    }

    @Test
    public void volleyGetIsParsedIntoItsType() {
        final ArticleListReturn[] got = new ArticleListReturn[1];
        // Goes through Volley rather than OkHttp: NetUtil.get parses the reply into the given
        // class and delivers it to the listener, which the looper-running wait picks up.
        NetUtil.get(ApiService.SERVERURL + "get_article_top", ArticleListReturn.class, new HashMap<String, String>(),
                new Response.Listener<ArticleListReturn>() {
                    @Override
                    public void onResponse(ArticleListReturn response) {
                        got[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fail("volley: " + error);
                    }
                });
        TestEnv.waitFor("volley", () -> got[0] != null);
        assertEquals("变压器日常巡检要点", got[0].getData().get(0).getTitle());
    }

    @Test
    public void addFilterDataFillsTheThreeFieldsOnlyForAStoredUser() {
        Map<String, String> params = new HashMap<>();
        // With no stored user, the helper returns false, adds nothing and starts LoginActivity,
        // which is read back from the application's shadow.
        assertFalse(InterfaceHelper.addFilterData(params));
        assertTrue(params.isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Application) RApplication.getContext()).getNextStartedActivity().getComponent().getClassName());
        TestEnv.login("13800000001", "123456");
        assertTrue(InterfaceHelper.addFilterData(params));
        // After login, the three fields come from the stored user and the device: the user id, its
        // login serial and the phone serial from DeviceUtils.
        assertEquals("1 rc-token-1 " + DeviceUtils.getDeviceNum(),
                params.get("userId") + " " + params.get("loginSerialNumber") + " " + params.get("phoneSerialNumber"));
    }

    @Test
    public void timesStartAtTheNextHalfHourInStepsOfThirtyMinutes() {
        Calendar c = Calendar.getInstance();
        List<String> times = ConstData.getTimes();
        // Mirrors the rule under test: past minute 30 the list starts at the next full hour,
        // otherwise at half past the current hour; e.g. 14:45 gives 15:00, while 14:10 or 14:30
        // give 14:30.
        if (c.get(Calendar.MINUTE) > 30) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.MINUTE, 30);
        }
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        assertEquals(f.format(c.getTime()), times.get(0));
        // 47 steps of 30 minutes make 23.5 hours, so with 48 entries starting at 15:00 the last
        // one is 14:30 the next day.
        c.add(Calendar.MINUTE, 30 * 47);
        assertEquals(48 + " " + f.format(c.getTime()), times.size() + " " + times.get(47));
    }
}
