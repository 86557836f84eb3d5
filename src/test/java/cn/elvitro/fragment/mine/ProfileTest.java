/*
 * Covers profile editing, company search and feedback in MineControllerActivity after resetting
 * the server and logging in. open builds the activity with a raw START code. openProfile also
 * waits until the real name and the expertise grid have loaded. savedProfileShownOnReload edits
 * name, expertise and address through the wheel popup, saves, then opens a second activity to
 * check the stored values. drag simulates finger moves on a WheelView.
 */
package cn.elvitro.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.adapter.DeviceCategoryTagAdapter;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestEnv.server().reset();
        TestEnv.login("13800000001", "123456");
    }

    private MineControllerActivity open(int start) {
        // The START extra chooses what the activity shows; the tests pass raw codes.
        Intent intent = new Intent(RApplication.getContext(), MineControllerActivity.class).putExtra("START", start);
        return Robolectric.buildActivity(MineControllerActivity.class, intent).setup().get();
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MineControllerActivity openProfile() {
        MineControllerActivity a = open(1);
        TestEnv.waitFor("profile", () -> text(a, R.id.etRealName).length() > 0
                && ((GridView) a.findViewById(R.id.gvExpertise)).getCount() > 0);
        return a;
    }

    /** Drags the wheel up by the given number of rows, slowly enough not to fling. */
    private static void drag(WheelView wheel, int rows) {
        // One row is taken as a fifth of the wheel's height, and the drag starts at the wheel's
        // middle; for a 500-pixel wheel, dragging 2 rows moves from y 250 to y 50.
        float h = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Event times of t, t+1000 and t+2000 ms spread the motion over two seconds, and the
        // second of idle afterwards lets the wheel finish scrolling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - h * rows, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y - h * rows, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void savedProfileShownOnReload() {
        MineControllerActivity a = openProfile();
        ((EditText) a.findViewById(R.id.etRealName)).setText("赵新");
        GridView expertise = (GridView) a.findViewById(R.id.gvExpertise);
        // Position 3 of the expertise grid is expected to stand for category id 4, which is
        // checked after reload through getChoosenIdMap.
        expertise.performItemClick(null, 3, 3);
        // province 3 (广东), then its second city (深圳)
        // the picker opens once the provinces have arrived
        TestEnv.waitFor("the address picker", () -> {
            if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null) {
                a.findViewById(R.id.tvAddress).performClick();
            }
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first province and its first city are shown as soon as the cities load.
        TestEnv.waitFor("cities", () -> text(a, R.id.tvAddress).equals("北京 东城区"));
        drag((WheelView) pop.getContentView().findViewById(R.id.provinceWheel), 2);
        TestEnv.waitFor("cities of 广东", () -> text(a, R.id.tvAddress).equals("广东 广州"));
        drag((WheelView) pop.getContentView().findViewById(R.id.cityWheel), 1);
        // After the city drag the text is expected with wider spacing than while only the province
        // changed.
        assertEquals("广东    深圳", text(a, R.id.tvAddress));
        pop.dismiss();
        a.findViewById(R.id.btn_right).performClick();
        // Saving finishes the activity; the user stored by UserUtils must then hold the new name.
        TestEnv.waitFor("saved", a::isFinishing);
        assertEquals("赵新", UserUtils.getUser(a).getRealname());

        MineControllerActivity b = openProfile();
        assertEquals("赵新", text(b, R.id.etRealName));
        assertTrue(text(b, R.id.tvAddress).endsWith("深圳"));
        assertTrue(((DeviceCategoryTagAdapter) ((GridView) b.findViewById(R.id.gvExpertise)).getAdapter())
                .getChoosenIdMap().containsKey("4"));
    }

    @Test
    public void companySearchAndPick() {
        MineControllerActivity a = openProfile();
        a.findViewById(R.id.tvCompany).performClick();
        // The company picker replaces the form, so lvContent is null until the picker is shown and
        // then lists three companies.
        TestEnv.waitFor("companies", () -> a.findViewById(R.id.lvContent) != null
                && ((ListView) a.findViewById(R.id.lvContent)).getCount() == 3);
        ((EditText) a.findViewById(R.id.etSearch)).setText("开关");
        a.findViewById(R.id.tvSearch).performClick();
        ListView list = (ListView) a.findViewById(R.id.lvContent);
        TestEnv.waitFor("search", () -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        TestEnv.waitFor("picked", () -> text(a, R.id.tvCompany).equals("北方开关厂"));
        // After picking, the profile form is back and tvCompany is shown with the picked name.
        assertTrue(a.findViewById(R.id.tvCompany).isShown());
    }

    @Test
    public void feedbackSent() {
        MineControllerActivity a = open(6);
        // Submitting empty text is refused at once with a toast, and the activity stays open.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.etContent)).setText("扫码很好用");
        a.findViewById(R.id.btnSubmit).performClick();
        TestEnv.waitFor("sent", a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
