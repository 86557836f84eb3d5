/*
 * Checks the home tab of ContainerActivity. setUp resets the server, builds the activity, takes
 * the list header at adapter position 0 and idles the main looper for two seconds of simulated
 * time. The tests cover the banner and project list filled from the server, the offline refresh
 * failure, and taps on the banner, the help and tool popups and the scanner. next() captures each
 * resulting screen: it waits with peek, which leaves the intent queued, then takes it with get.
 */
package cn.elvitro.fragment.index;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.ui.ContainerActivity;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.ZXScannerActivity;
import cn.elvitro.widget.H5Activity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    private ContainerActivity activity;
    private ListView list;
    private View header;

    @Before
    public void setUp() {
        TestEnv.server().reset();
        activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lvContent);
        // The header view holds the banner and the help and tool entries that the tests click.
        header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // Two seconds of idle time let queued main-thread work and delayed posts run before any
        // test reads the header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Intent next() {
        TestEnv.waitFor("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    @Test
    public void listsAreFilledFromServer() {
        ViewPager banner = (ViewPager) header.findViewById(R.id.autoScrollViewPager);
        TestEnv.waitFor("articles", () -> banner.getAdapter().getCount() == 2);
        // The wrapped adapter counts only project rows, not the header, so 2 means both projects
        // arrived.
        TestEnv.waitFor("popular projects", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // Position 1 is the first project row, since position 0 is the header.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
        assertEquals("浦东园区开关柜改造", ((TextView) row.findViewById(R.id.tvProjectName)).getText().toString());
        assertEquals("by 李工", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());

        // The click is expected to start a screen carrying START 28 and the project's id as
        // projectId.
        list.performItemClick(row, 1, 1);
        Intent intent = next();
        assertEquals(28, intent.getIntExtra("START", -1));
        assertEquals("2", intent.getStringExtra("projectId"));
    }

    @Test
    public void failedRefreshEndsWithAMessage() {
        // offline is set before a second activity is built, so that activity's first refresh
        // fails; the test then waits for the error toast and for ptrFrame to stop refreshing.
        TestEnv.offline();
        ContainerActivity offline = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        PtrFrameLayout ptrFrame = (PtrFrameLayout) offline.findViewById(R.id.ptrFrame);
        TestEnv.waitFor("message", () -> ShadowToast.showedToast("网络异常，请重试"));
        TestEnv.waitFor("refresh ended", () -> !ptrFrame.isRefreshing());
    }

    @Test
    public void bannerTapOpensArticle() {
        ViewPager banner = (ViewPager) header.findViewById(R.id.autoScrollViewPager);
        // A nonzero adapter count is not enough to click; the test waits until a page view exists
        // as a child of the ViewPager.
        TestEnv.waitFor("banner pages", () -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("变压器日常巡检要点", intent.getStringExtra("from"));
        assertEquals("http://www.service-host.example:8086/article/1.html", intent.getStringExtra("url"));
        assertEquals("http://img.app.example:8086/seed/a1.png", intent.getStringExtra("img"));
        ActivityController<H5Activity> page = Robolectric.buildActivity(H5Activity.class, intent).setup();
        WebView web = (WebView) page.get().findViewById(R.id.wv_content);
        // Taking the page through pause, stop and destroy must also destroy its WebView.
        page.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void helpPopupDialsWorkOrderPhone() {
        header.findViewById(R.id.tvHelp).performClick();
        // popup() returns the content of the most recent PopupWindow, so each popup must be looked
        // up after the click that shows it.
        TextView phone = (TextView) popup().findViewById(R.id.tvPhone);
        assertEquals("400-820-8086", phone.getText().toString());
        popup().findViewById(R.id.btnCall).performClick();
        Intent intent = next();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:400-820-8086", intent.getDataString());
    }

    @Test
    public void toolPopupsOpenTheirScreens() {
        header.findViewById(R.id.tvSuperTool).performClick();
        popup().findViewById(R.id.tvToolResistor).performClick();
        // Each popup entry is checked only by the START code of the screen it starts.
        assertEquals(37, next().getIntExtra("START", -1));
        header.findViewById(R.id.tvVideoHb).performClick();
        popup().findViewById(R.id.tvManual).performClick();
        assertEquals(25, next().getIntExtra("START", -1));
    }

    @Test
    public void scannedCodeOpensDevice() {
        activity.findViewById(R.id.ivScanner).performClick();
        Intent scan = next();
        assertEquals(ZXScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is only created, not resumed, and onScanned is called directly with a device
        // code.
        final ZXScannerActivity scanner = Robolectric.buildActivity(ZXScannerActivity.class, scan).create().get();
        scanner.onScanned("EV-DEV-0001");
        TestEnv.waitFor("device screen", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent device = shadowOf(scanner).getNextStartedActivity();
        // A scanned code known to the server opens MineControllerActivity with START 10 and the
        // device's id.
        assertEquals(MineControllerActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(10, device.getIntExtra("START", -1));
        assertEquals("1", device.getStringExtra("deviceId"));
    }
}
