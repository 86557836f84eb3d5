/*
 * Robolectric tests for ContainerActivity, the tabbed main screen, built fresh on reset server
 * data for each test. It opens on the Home tab and gates the Mine tab behind login. On first use
 * it shows a guide overlay that hides after taps and records this in preferences.
 */
package cn.elvitro.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.fragment.index.HomePageFragment;
import cn.elvitro.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    private ContainerActivity activity;

    @Before
    public void setUp() {
        // The reset comes before the activity is built, so whatever it loads on creation sees the
        // seeded data.
        TestEnv.server().reset();
        activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
    }

    @Test
    public void showsHomeTab() {
        assertTrue(((RadioButton) activity.findViewById(R.id.ibHomePage)).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomePageFragment);
    }

    @Test
    public void loginGateRevertsTab() {
        RadioButton mine = (RadioButton) activity.findViewById(R.id.ibMine);
        mine.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tab is only expected to revert after 600 ms of main-looper time, not at the click
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(mine.isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.ibHomePage)).isChecked());
    }

    @Test
    public void guideThirdTapIsStored() {
        // The guide is only checked after the same 600 ms wait, so it is expected to appear after
        // a delay rather than at creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View guide = activity.findViewById(R.id.ivGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        for (int i = 0; i < 3; i++) {
            guide.performClick();
            // the binder's debouncing listener takes one click per main-looper turn
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, guide.getVisibility());
        // With a default of true, this passes only if isFirstUse was actually written as false in
        // the welcomeLoad file.
        assertFalse(activity.getSharedPreferences("welcomeLoad", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
    }
}
