/*
 * Exercises the device screens of MineControllerActivity after resetting the server and logging
 * in: the category grid and device list, device detail with QR binding, nameplate upload and
 * manuals, and the list of needs. The static helpers read views of the fragment TestEnv.top
 * returns and count rows past a header. They also make a picture file for the image picker and
 * read a server table by reflection. Results from the scanner and the picker are fed back with
 * receiveResult rather than by running those activities.
 */
package cn.elvitro.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.ZXScannerActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Kept so table() can read the devices stored by the nameplate upload.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
        server.reset();
        TestEnv.login("13900000001", "123456");
    }

    static AdapterView<?> list(MineControllerActivity activity, int id) {
        // Looks the view up in the fragment TestEnv.top returns at call time, so each lookup
        // follows navigation instead of holding an old view.
        return (AdapterView<?>) TestEnv.top(activity).getView().findViewById(id);
    }

    static String text(MineControllerActivity activity, int id) {
        return ((TextView) TestEnv.top(activity).getView().findViewById(id)).getText().toString();
    }

    /**
     * Counts data rows only: a HeaderViewListAdapter is unwrapped so headers and footers are not
     * counted, and a view with no adapter yet counts 0, so conditions can be checked before
     * loading.
     */
    static int count(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** A picture file as the picker returns it. */
    public static ArrayList<String> picture() throws Exception {
        // Writes a 40 by 30 all-black PNG to a temporary file and returns its path in a
        // one-element list, the form the select_result extra takes.
        File file = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        return paths;
    }

    public static JsonArray table(StandInServer server, String name) throws Exception {
        // Reads the server's private db field, a JsonObject of named arrays, and returns the array
        // for the given name; getAsJsonArray gives null for a name it does not hold.
        Field db = StandInServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(server)).getAsJsonArray(name);
    }

    @Test
    public void categoriesShowTheirDevicesAndBackReturns() {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_MY_DEVICE);
        TestEnv.waitFor("categories", () -> count(list(activity, R.id.gvCategory)) == 4);
        AdapterView<?> categories = list(activity, R.id.gvCategory);
        // Grid position 1 is a category with one device; clicking it opens that category's device
        // list.
        View row = categories.getAdapter().getView(1, null, categories);
        assertEquals("开关柜", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvDeviceNum)).getText().toString());
        categories.performItemClick(row, 1, 1);
        TestEnv.waitFor("devices of 开关柜", () -> count(list(activity, R.id.lvDevice)) == 1);
        list(activity, R.id.lvDevice).performItemClick(null, 0, 0);
        TestEnv.waitFor("device detail", () -> TestEnv.top(activity) instanceof DeviceDetailFragment
                && text(activity, R.id.tvDeviceName).equals("KYN28 开关柜"));
        // Two backs go from detail to device list to categories; the activity must not finish and
        // exactly one fragment must remain and be visible.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(TestEnv.top(activity).isVisible());
    }

    @Test
    public void detailBindsAScannedCodeAndRefusesOneBoundElsewhere() {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_DEVICE_DETAIL, "deviceId", "1");
        // Device 1 has a bound code and one project; its project row starts a project detail
        // screen through an intent instead of a fragment.
        TestEnv.waitFor("detail and its project", () -> text(activity, R.id.tvDeviceUniqid).contains("EV-DEV-0001")
                && count(list(activity, R.id.lvProject)) == 1);
        list(activity, R.id.lvProject).performItemClick(null, 0, 0);
        Intent project = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineControllerActivity.MODE_PROJECT_DETAIL, project.getIntExtra("START", 0));
        assertEquals("1", project.getStringExtra("projectId"));
        // A code already bound to another device is refused with a toast, while a new code is
        // bound and shown in tvDeviceUniqid.
        scan(activity, "EV-DEV-0002");
        TestEnv.waitFor("refusal", () -> "该二维码已绑定其他设备".equals(ShadowToast.getTextOfLatestToast()));
        scan(activity, "EV-NEW-0009");
        TestEnv.waitFor("bound code shown", () -> text(activity, R.id.tvDeviceUniqid).contains("EV-NEW-0009"));
    }

    private static void scan(MineControllerActivity activity, String code) {
        TestEnv.top(activity).getView().findViewById(R.id.btnBindQRCode).performClick();
        // Clicking btnBindQRCode starts the scanner for a result; the test checks its target and
        // returns the code in the result extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ZXScannerActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    @Test
    public void nameplateIsUploadedAndAManualCollected() throws Exception {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_DEVICE_DETAIL, "deviceId", "2");
        TestEnv.waitFor("detail", () -> text(activity, R.id.tvDeviceName).equals("KYN28 开关柜"));
        TestEnv.top(activity).getView().findViewById(R.id.ivNameplate).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picture()));
        // The upload is confirmed in the server's devices table, where entry 1 is expected to hold
        // a nameplate path starting with upload/.
        TestEnv.waitFor("nameplate stored", () -> {
            try {
                return table(server, "devices").get(1).getAsJsonObject().get("nameplate").getAsString().startsWith("upload/");
            } catch (Exception e) {
                // Reflection exceptions are rethrown unchecked because the lambda cannot throw
                // checked ones.
                throw new IllegalStateException(e);
            }
        });

        TestEnv.top(activity).getView().findViewById(R.id.btnIntroduction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.waitFor("manuals of 开关柜", () -> count(list(activity, R.id.lvContent)) == 1);
        AdapterView<?> manuals = list(activity, R.id.lvContent);
        // Tapping the collect checkbox on the only manual row must be confirmed by the success
        // toast.
        manuals.getAdapter().getView(0, null, manuals).findViewById(R.id.cbCollect).performClick();
        TestEnv.waitFor("collected", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void manualsLeftAtOnceKeepTheDetail() {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_DEVICE_DETAIL, "deviceId", "2");
        TestEnv.waitFor("detail", () -> text(activity, R.id.tvDeviceName).equals("KYN28 开关柜"));
        TestEnv.top(activity).getView().findViewById(R.id.btnIntroduction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the manuals at once, before their list may have loaded, must leave the detail
        // fields intact after a second of idle time.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("KYN28 开关柜", text(activity, R.id.tvDeviceName));
    }

    @Test
    public void myNeedsAreListed() {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_MINE_NEEDS);
        TestEnv.waitFor("needs", () -> count(list(activity, R.id.lvContent)) == 1);
        AdapterView<?> needs = list(activity, R.id.lvContent);
        View row = needs.getAdapter().getView(0, null, needs);
        assertEquals("上午联系", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
    }
}
