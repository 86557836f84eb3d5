/*
 * Checks that ContainerTabActivity, for a logged-in user, keeps its radio tabs and ViewPager in
 * step in both directions. Clicking the doctor tab moves the pager to page 1, and moving the pager
 * to page 3 checks the Mine tab.
 */
package cn.elvitro.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import cn.elvitro.R;
import cn.elvitro.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerTabActivityTest {

    @Test
    public void tabsAndPagerStayInStep() {
        TestEnv.server().reset();
        TestEnv.login("13900000001", "123456");
        ContainerTabActivity activity = Robolectric.buildActivity(ContainerTabActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        ((RadioButton) activity.findViewById(R.id.ibDoctor)).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The jump is made without smooth scrolling. Idling the looper lets the page-change
        // handling run before the tab state is checked.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.ibMine)).isChecked());
    }
}
