/*
 * Robolectric tests cover the fast-solution form of MineControllerActivity. In that form each
 * device row takes a category from a popup picker, a description and uploaded pictures, and a
 * submit stores one requirement on TestEnv's server. setUp resets the server, logs in and opens
 * the form, keeping the controller and activity in fields so a test can destroy the form and open
 * another. Helpers read the top fragment's view on every call, fill a row through the category
 * popup, and answer the picture picker with DevicesTest's picture before waiting for the upload.
 * Tests count the server's requirements table before and after, to prove that refused submits
 * store nothing.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.fragment.mine.DevicesTest;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.widget.AddImageWidget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastSolutionFragmentTest {

    /**
     * Same server as TestEnv's. It is reset in setUp and read through DevicesTest.table.
     */
    private StandInServer server;
    /**
     * Kept so a test can take the activity through pause, stop and destroy before opening another.
     */
    private ActivityController<MineControllerActivity> controller;
    private MineControllerActivity activity;

    @Before
    public void setUp() {
        server = TestEnv.server();
        server.reset();
        TestEnv.login("13900000001", "123456");
        open();
    }

    private void open() {
        // The START extra selects the fast-solution mode. The fields are overwritten, so every
        // helper afterwards works on the newest activity.
        controller = Robolectric.buildActivity(MineControllerActivity.class,
                new Intent().putExtra("START", MineControllerActivity.MODE_FAST_SOLUTION)).setup();
        activity = controller.get();
    }

    /**
     * Looks the view up again on every call, so after open() it finds the new form's views.
     */
    private View view(int id) {
        return TestEnv.top(activity).getView().findViewById(id);
    }

    private View row(int i) {
        // Device rows are the children of fsContent in order, so row(1) stays null until a second
        // device is added.
        return ((ViewGroup) view(R.id.fsContent)).getChildAt(i);
    }

    /** Device i: 开关柜 from the category picker (it answers once the categories have come), and the description. */
    private void fill(final int i, String description) {
        // The click is repeated inside the polled condition until a popup is showing. A missing
        // row just keeps the wait going.
        TestEnv.waitFor("category picker", () -> {
            if (row(i) == null) return false;
            row(i).findViewById(R.id.eCategory).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop != null && pop.isShowing();
        });
        ListView lvData = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 is 开关柜. After a full submit it is stored as ecategory 2.
        lvData.performItemClick(null, 1, 1);
        assertEquals("开关柜", ((TextView) row(i).findViewById(R.id.eCategory)).getText().toString());
        ((TextView) row(i).findViewById(R.id.eDescription)).setText(description);
    }

    private AddImageWidget pickPicture(int i) throws Exception {
        final AddImageWidget eImage = (AddImageWidget) row(i).findViewById(R.id.eImage);
        // Clicking the first cell of the widget's grid starts the picker for a result. The reply
        // carries the picture list under select_result.
        eImage.madapter.getView(0, null, eImage.gv_img_add).findViewById(R.id.iv_imageCache).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", DevicesTest.picture()));
        return eImage;
    }

    private void addPicture(int i) throws Exception {
        final AddImageWidget eImage = pickPicture(i);
        // The container's path count reaching 2 is taken as the sign that the picked picture has
        // been uploaded.
        TestEnv.waitFor("picture uploaded", () -> eImage.getImageContainer().getImagePaths().size() == 2);
    }

    @Test
    public void failedUploadIsReported() throws Exception {
        // Going offline before picking makes the upload fail. The retry toast must appear and the
        // loading dialog must be closed.
        TestEnv.offline();
        pickPicture(0);
        TestEnv.waitFor("upload failed", () -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutSubmitIsNotSent() throws Exception {
        // Counted before filling, so the final equality proves that no requirement was stored.
        int before = DevicesTest.table(server, "requirements").size();
        fill(0, "柜内有放电声，需要尽快检修处理");
        addPicture(0);
        // Logging out after the form is complete leaves the login check as the only thing that can
        // stop the submit.
        UserUtils.logOut(activity);
        view(R.id.btnSubmit).performClick();
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        // The always-true wait gives any request the click might have started a chance to land
        // before the table is counted again.
        TestEnv.waitFor("idle", () -> true);
        assertEquals(before, DevicesTest.table(server, "requirements").size());
    }

    @Test
    public void shortDescriptionIsRefused() throws Exception {
        int before = DevicesTest.table(server, "requirements").size();
        // Four characters are under the ten-character minimum, so device (1) is refused and the
        // activity does not finish.
        fill(0, "无法启动");
        view(R.id.btnSubmit).performClick();
        assertEquals("设备（1）的描述最少需输入10个字符！", ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor("idle", () -> true);
        assertFalse(activity.isFinishing());
        assertEquals(before, DevicesTest.table(server, "requirements").size());
    }

    @Test
    public void aClosedFormLeavesTheNextOneWorking() {
        // An empty description is enough here, because only the picker is under test, not a
        // submit.
        fill(0, "");
        // The first activity is destroyed before a second is opened. The new form's rows must
        // still get a working picker.
        controller.pause().stop().destroy();
        open();
        // the closed form's fragment must no longer answer the rows' events
        fill(0, "");
    }

    @Test
    public void twoCompleteDevicesAreSent() throws Exception {
        fill(0, "柜内有放电声，需要尽快检修处理");
        addPicture(0);
        // rlAdd appends a second device row, found at index 1.
        view(R.id.rlAdd).performClick();
        TestEnv.waitFor("second device", () -> row(1) != null);
        fill(1, "断路器合闸后频繁跳闸，原因不明");
        addPicture(1);
        view(R.id.btnSubmit).performClick();
        // A successful submit finishes the activity. The toast then confirms it.
        TestEnv.waitFor("sent", () -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JsonArray requirements = DevicesTest.table(server, "requirements");
        // The newest requirement is the last entry of the table.
        JsonObject stored = requirements.get(requirements.size() - 1).getAsJsonObject();
        assertEquals("13900000001", stored.get("mobile").getAsString());
        JsonArray equipment = stored.getAsJsonArray("equipment");
        assertEquals(2, equipment.size());
        // Both devices carry category 2, which was picked at position 1, and exactly one image
        // path under upload/.
        for (int i = 0; i < 2; i++) {
            JsonObject device = equipment.get(i).getAsJsonObject();
            assertEquals("2", device.get("ecategory").getAsString());
            assertEquals(1, device.getAsJsonArray("images").size());
            assertTrue(device.getAsJsonArray("images").get(0).getAsString().startsWith("upload/"));
        }
        assertEquals("断路器合闸后频繁跳闸，原因不明", equipment.get(1).getAsJsonObject().get("description").getAsString());
    }
}
