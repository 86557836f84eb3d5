/*
 * Exercises two list pickers shown inside MineControllerActivity while offline, so their lists
 * never load. setUp resets the server and logs in before each test. useWithoutItsList starts the
 * activity, goes offline, shows the picker, then types, clears and searches. Each test then checks
 * whether its picker stays or leaves.
 */
package cn.elvitro.fragment.common;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.ui.mine.MineControllerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        TestEnv.server().reset();
        TestEnv.login("13800000001", "123456");
    }

    /** Shows the picker with no network, so its list never arrives, then types, clears and searches. */
    private static void useWithoutItsList(int start, Fragment picker) {
        MineControllerActivity activity = TestEnv.startMine(start);
        TestEnv.offline();
        activity.showFragment(picker, true);
        // Idling the main looper runs the pending fragment transaction, so picker.getView() is
        // non-null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = (EditText) picker.getView().findViewById(R.id.etSearch);
        search.setText("工");
        search.setText("");
        picker.getView().findViewById(R.id.tvSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineerPickerWithoutItsListIsLeftByDone() {
        ChooseEngineerFragment picker = ChooseEngineerFragment.newInstance(1, "");
        useWithoutItsList(MineControllerActivity.MODE_NEW_PROJECT, picker);
        // btn_right is the picker's done button; after idling, the engineer picker must be removed
        // even though its list never loaded.
        picker.getView().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
    }

    @Test
    public void companyPickerWithoutItsListStays() {
        CompanyListFragment picker = CompanyListFragment.newInstance("", "");
        useWithoutItsList(MineControllerActivity.MODE_USER_BASEINFO, picker);
        assertTrue(picker.isVisible());
    }
}
