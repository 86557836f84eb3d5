/*
 * Robolectric tests for the launch sequence that starts at MStartActivity. On first run it hands
 * over to MWelcomeActivity, whose last page leads to ContainerActivity; on later runs it goes
 * straight to ContainerActivity. When the server's version line differs from the seeded one, an
 * update dialog appears, and its cancel button closes the start screen. Each test resets the
 * server, so version-line edits do not carry over between tests.
 */
package cn.elvitro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
        server.reset();
    }

    /**
     * Waits until the activity has queued a start, since the start screen moves on asynchronously,
     * then takes that intent off the queue. Peek leaves it in place while get consumes it, so each
     * start can be read only once.
     */
    private static Intent started(android.app.Activity activity) {
        final android.app.Activity a = activity;
        TestEnv.waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsWelcomeThenHome() {
        // the seeded version line equals the manifest's versionName: no prompt
        MStartActivity start = Robolectric.buildActivity(MStartActivity.class).setup().get();
        Intent next = started(start);
        assertEquals(MWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MWelcomeActivity welcome = Robolectric.buildActivity(MWelcomeActivity.class, next).setup().get();
        View btnNext = welcome.findViewById(R.id.btnNext);
        // The next button stays hidden until the pager reaches page index 3, the fourth page.
        assertEquals(View.GONE, btnNext.getVisibility());
        ((ViewPager) welcome.findViewById(R.id.scrollView)).setCurrentItem(3, false);
        assertEquals(View.VISIBLE, btnNext.getVisibility());
        btnNext.performClick();
        assertEquals(ContainerActivity.class.getName(), started(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunGoesStraightHome() {
        // The preference is committed before the activity is built, so it is already in place when
        // the start screen reads it at creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcomeLoad", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLoad", false).commit();
        MStartActivity start = Robolectric.buildActivity(MStartActivity.class).setup().get();
        assertEquals(ContainerActivity.class.getName(), started(start).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateCancelCloses() throws Exception {
        setVersionLine("9.9|1|http://www.service-host.example:8086/upload/app.apk");
        MStartActivity start = Robolectric.buildActivity(MStartActivity.class).setup().get();
        TestEnv.waitFor("update prompt", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", ((TextView) dialog.findViewById(R.id.tvTipTitle)).getText().toString());
        // Cancelling must close the dialog, finish the start screen and start nothing else.
        dialog.findViewById(R.id.btnTipCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** The stand-in has no setter for its version line; the test edits its live data (reset() restores it). */
    private void setVersionLine(String line) throws Exception {
        // Reads the private db field by reflection. addProperty replaces the existing version
        // member of that JsonObject, so the start screen built afterwards reads the new line.
        Field db = StandInServer.class.getDeclaredField("db");
        db.setAccessible(true);
        ((JsonObject) db.get(server)).addProperty("version", line);
    }
}
