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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** ApiService's calls against the stand-in server (stubs/server), a group of endpoints per test. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private StandInServer server;

    /** Keeps the reply; its T is read from the anonymous subclass, as the app's callbacks are. */
    static class Got<T> extends OkHttpClientManager.ResultCallback<T> {
        T value;

        Got() {
            super(RApplication.getContext());
        }

        @Override
        public void onError(Request request, Exception e) {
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
        server = TestEnv.server();
        server.reset();
    }

    private static <T extends BaseResult> T ok(Got<T> got) {
        T r = got.await();
        assertEquals(r.getMsg(), 0, r.getStatus());
        return r;
    }

    @Test
    public void registerWithTheSmsCodeThenLogin() {
        ok(sent(new Got<BaseResult>() {}, "13700000009"));
        String code = server.lastSmsCode("13700000009");
        Got<BaseResult> check = new Got<BaseResult>() {};
        ApiService.checkRegistSMSCode(code, check, this);
        ok(check);
        Got<BaseResult> reg = new Got<BaseResult>() {};
        ApiService.register("13700000009", "pw9", "newbie", code, reg, this);
        ok(reg);
        Got<UserReturn> login = new Got<UserReturn>() {};
        ApiService.login("13700000009", "pw9", login, this);
        assertEquals("newbie", ok(login).getData().getRealname());
    }

    private Got<BaseResult> sent(Got<BaseResult> got, String mobile) {
        ApiService.sendRegistSMSCode(mobile, got, this);
        return got;
    }

    @Test
    public void refusedCallsAnswerAStatusAndAMessage() {
        Got<UserReturn> login = new Got<UserReturn>() {};
        ApiService.login("13800000001", "wrong", login, this);
        assertEquals("密码错误", login.await().getMsg());
        assertEquals("该手机号已注册", sent(new Got<BaseResult>() {}, "13800000001").await().getMsg());
        ok(sent(new Got<BaseResult>() {}, "13700000009"));
        String stale = server.lastSmsCode("13700000009");
        ok(sent(new Got<BaseResult>() {}, "13700000009"));
        Got<BaseResult> reg = new Got<BaseResult>() {};
        ApiService.register("13700000009", "pw", "x", stale.equals(server.lastSmsCode("13700000009")) ? "x" : stale, reg, this);
        assertEquals("验证码错误或已过期", reg.await().getMsg());
        Got<BaseResult> follow = new Got<BaseResult>() {};
        ApiService.attention("1", follow, this); // not guarded by the app: the server asks for a session
        assertEquals(2, follow.await().getStatus());
    }

    @Test
    public void passwordsAreResetWithTheirCodes() {
        Got<BaseResult> send = new Got<BaseResult>() {};
        ApiService.sendFindSMSCode("13900000002", send, this);
        ok(send);
        Got<BaseResult> find = new Got<BaseResult>() {};
        ApiService.findPwd(server.lastSmsCode("13900000002"), "found1", find, this);
        ok(find);
        TestEnv.login("13900000002", "found1");
        Got<BaseResult> send2 = new Got<BaseResult>() {};
        ApiService.sendModifySMSCode("13900000002", send2, this);
        ok(send2);
        Got<BaseResult> change = new Got<BaseResult>() {};
        ApiService.changePwd(server.lastSmsCode("13900000002"), "changed2", change, this);
        ok(change);
        TestEnv.login("13900000002", "changed2");
    }

    @Test
    public void newProjectAndItsProcessShowInTheListsUntilDeleted() {
        TestEnv.login("13800000001", "123456");
        Got<BaseResult> add = new Got<BaseResult>() {};
        ApiService.addProject("测试项目", "1", "seed/p1.png", Arrays.asList("1"), "2", Arrays.asList("4"), "13800000001", add, this);
        ok(add);
        Got<PopularProjectReturn> mine = new Got<PopularProjectReturn>() {};
        ApiService.getMyProjectList(mine, this);
        PopularProjectReturn.PopularProject p = ok(mine).getData().get(0);
        assertEquals("测试项目 李工", p.getName() + " " + p.getImplementers().get(0).getRealname());
        Got<BaseResult> step = new Got<BaseResult>() {};
        ApiService.addProcess(p.getId(), "2", Arrays.asList(new ProjectProcessEntity("upload/x.jpg", "接线")), step, this);
        ok(step);
        Got<ProjectDetailReturn> detail = new Got<ProjectDetailReturn>() {};
        ApiService.getProjectDetail(p.getId(), detail, this);
        DetailProcessEntity stage = ok(detail).getData().getProcess().get(0);
        assertEquals("施工 接线", stage.getName() + " " + stage.getChilds().get(0).getContent().get(0).getDescription());
        Got<BaseResult> delete = new Got<BaseResult>() {};
        ApiService.deletetProject(p.getId(), delete, this);
        ok(delete);
        Got<PopularProjectReturn> after = new Got<PopularProjectReturn>() {};
        ApiService.getMyProjectList(after, this);
        assertEquals("1", ok(after).getData().get(0).getId());
    }

    @Test
    public void followsAndFavouritesShowInTheirLists() {
        TestEnv.login("13900000002", "654321");
        Got<BaseResult> follow = new Got<BaseResult>() {};
        ApiService.attention("1", follow, this);
        ok(follow);
        Got<UserDetailReturn> engineer = new Got<UserDetailReturn>() {};
        ApiService.getUserDetail("1", engineer, this);
        assertEquals("1", ok(engineer).getData().getIs_attention());
        Got<BaseResult> project = new Got<BaseResult>() {}, video = new Got<BaseResult>() {}, file = new Got<BaseResult>() {};
        ApiService.collectProject("1", true, project, this);
        ApiService.collectVideo(false, "2", video, this);
        ApiService.collectFile(false, "2", file, this);
        ok(project);
        ok(video);
        ok(file);
        Got<PopularProjectReturn> projects = new Got<PopularProjectReturn>() {};
        ApiService.getMyFavProjectList(projects, this);
        assertEquals("1", ok(projects).getData().get(0).getId());
        Got<DeviceVideoListReturn> videos = new Got<DeviceVideoListReturn>() {};
        ApiService.getMyFavVideo(1, "", videos, this);
        assertEquals("2", ok(videos).getData().get(0).getId());
        Got<DevicePdfListReturn> files = new Got<DevicePdfListReturn>() {};
        ApiService.getMyFavFile(1, "", "", "", files, this);
        assertEquals("2", ok(files).getData().get(0).getId());
    }

    @Test
    public void savedUserRecordIsReadBack() {
        TestEnv.login("13900000002", "654321");
        Got<BaseResult> save = new Got<BaseResult>() {};
        ApiService.saveUserInfo("刘洋洋", "l@example.com", "3", "2", "", "3", "301", "简介", "2", "seed/u5.png", "签名",
                Arrays.asList("1", "3"), save, this);
        ok(save);
        Got<UserConfigReturn> config = new Got<UserConfigReturn>() {};
        ApiService.getUserConfig(config, this);
        UserConfigReturn.DataEntity d = ok(config).getData();
        assertEquals("刘洋洋 广东 广州 北方开关厂 [1, 3]",
                d.getRealname() + " " + d.getProvince_name() + " " + d.getCity_name() + " " + d.getCompany_name() + " " + d.getExpertise());
    }

    @Test
    public void addedCommentIsListedFirst() {
        TestEnv.login("13900000002", "654321");
        Got<BaseResult> add = new Got<BaseResult>() {};
        ApiService.addComments("2", "已处理", "0", add, this);
        ok(add);
        Got<CommentListReturn> list = new Got<CommentListReturn>() {};
        ApiService.getCommentList(1, "2", list, this);
        assertEquals("已处理", ok(list).getData().get(0).getContent());
    }

    @Test
    public void uploadedFileIsServedBackByItsPath() throws IOException {
        File file = new File(RApplication.getContext().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg bytes".getBytes("UTF-8"));
        }
        Got<UploadImgReturn> upload = new Got<UploadImgReturn>() {};
        ApiService.uploadFile(file, upload, this);
        String path = ok(upload).getData();
        Got<String> back = new Got<String>() {};
        OkHttpClientManager.getAsyn("http://www.app-server.example:8086/" + path, back, this);
        assertEquals("jpeg bytes", back.await());
    }

    @Test
    public void weChatLoginFindsOnlyTheBoundUser() {
        Got<UserReturn> bound = new Got<UserReturn>() {};
        ApiService.loginByWeChat("wx-openid-4", "wx-unionid-4", bound, this);
        assertEquals("陈明", ok(bound).getData().getRealname());
        Got<UserReturn> unknown = new Got<UserReturn>() {};
        ApiService.loginByWeChat("wx-openid-9", "wx-unionid-9", unknown, this);
        assertEquals("该微信未绑定账号", unknown.await().getMsg());
    }

    @Test
    public void publicListsAnswerFromTheStore() {
        Got<String> devices = new Got<String>() {};
        ApiService.getDeviceList(devices, this);
        Got<String> config = new Got<String>() {};
        ApiService.getDemandConfig(config, this);
        Got<String> name = new Got<String>() {};
        ApiService.getProjectName("3", name, this);
        Got<ArticleListReturn> articles = new Got<ArticleListReturn>() {};
        ApiService.getArticle(articles, this);
        assertTrue(devices.await().contains("EV-DEV-0003"));
        assertTrue(config.await().contains("\"interval\":[\"24小时内\""));
        assertTrue(name.await().contains("深圳水泵电机更换"));
        assertEquals(3, ok(articles).getData().size());
        assertEquals("李工", new RIMUserInfoProvider().getUserInfo("2").getName());
    }

    @Test
    public void addedDemandIsListedAsMine() {
        TestEnv.login("13900000002", "654321");
        Got<BaseResult> add = new Got<BaseResult>() {};
        ApiService.addDemand("广东", "深圳", "电力", "水泵", "电动机", "1-3年", "3天内", "下午联系", "13900000002", null, add, this);
        ok(add);
        Got<MineNeedsListReturn> mine = new Got<MineNeedsListReturn>() {};
        ApiService.getMineNeedsList(1, mine, this);
        MineNeedsListReturn.NeedsEntity n = ok(mine).getData().get(0);
        assertEquals("广东 电动机 3天内", n.getLocation() + " " + n.getCategory() + " " + n.getInterval());
    }

    @Test
    public void tagMessageShowsOnTheLivePage() {
        TestEnv.login("13900000002", "654321");
        Got<BaseResult> tag = new Got<BaseResult>() {};
        ApiService.processAddTagMessage("1", "0.5", "0.5", "注意油位", tag, this);
        ok(tag);
        Got<String> page = new Got<String>() {};
        OkHttpClientManager.getAsyn("http://www.project-live.example:8086/index.php/api/get_project_live_without_header?id=1", page, this);
        assertTrue(page.await().contains("注意油位"));
    }

    @Test
    public void volleyGetIsParsedIntoItsType() {
        final ArticleListReturn[] got = new ArticleListReturn[1];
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
        assertFalse(InterfaceHelper.addFilterData(params));
        assertTrue(params.isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Application) RApplication.getContext()).getNextStartedActivity().getComponent().getClassName());
        TestEnv.login("13800000001", "123456");
        assertTrue(InterfaceHelper.addFilterData(params));
        assertEquals("1 rc-token-1 " + DeviceUtils.getDeviceNum(),
                params.get("userId") + " " + params.get("loginSerialNumber") + " " + params.get("phoneSerialNumber"));
    }

    @Test
    public void timesStartAtTheNextHalfHourInStepsOfThirtyMinutes() {
        Calendar c = Calendar.getInstance();
        List<String> times = ConstData.getTimes();
        if (c.get(Calendar.MINUTE) > 30) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE, 0);
        } else {
            c.set(Calendar.MINUTE, 30);
        }
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        assertEquals(f.format(c.getTime()), times.get(0));
        c.add(Calendar.MINUTE, 30 * 47);
        assertEquals(48 + " " + f.format(c.getTime()), times.size() + " " + times.get(47));
    }
}
