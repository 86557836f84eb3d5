/*
 * Tests the APK update path. AppUtils.downloadApk queues NewVersionUpdateService, the test runs
 * that service itself, and it waits until the service starts an install activity for the
 * downloaded file.
 */
package cn.elvitro.utils;

import android.app.Application;
import android.content.Intent;

import cn.elvitro.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewVersionUpdateServiceTest {

    @Test
    public void downloadsTheNewVersionAndOpensItForInstall() {
        TestEnv.server().reset();
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.downloadApk(app, "http://www.service-host.example:8086/upload/app.apk");
        // downloadApk only queues the service and Robolectric does not run it, so the test takes
        // the intent and drives create and startCommand by hand.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NewVersionUpdateService.class, start).create().startCommand(0, 1);

        TestEnv.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is named after the intent's appName extra plus .apk, and it must be non-empty,
        // which shows the download wrote bytes.
        assertEquals(start.getStringExtra("appName") + ".apk", apk.getName());
        assertTrue(apk.length() > 0);
    }
}
