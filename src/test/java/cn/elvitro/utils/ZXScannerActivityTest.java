/*
 * Checks that ZXScannerActivity, when started for a result, hands the scanned text back to its
 * caller.
 */
package cn.elvitro.utils;

import android.app.Activity;
import android.content.ComponentName;

import cn.elvitro.ui.mine.MineControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZXScannerActivityTest {

    @Test
    public void forResultReturnsTheText() {
        ZXScannerActivity scanner = Robolectric.buildActivity(ZXScannerActivity.class).create().get();
        // Setting a calling activity makes the scanner behave as started for result. It must then
        // return RESULT_OK with the text under result, finish, and start nothing new.
        shadowOf(scanner).setCallingActivity(new ComponentName(scanner, MineControllerActivity.class));
        scanner.onScanned("EV-DEV-0009");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("EV-DEV-0009", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
