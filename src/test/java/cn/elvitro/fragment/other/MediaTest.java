/*
 * Robolectric tests drive the project video list, the manual (PDF) list and the favourites screens
 * of MineControllerActivity against TestEnv's server. setUp resets that server and logs in. Each
 * test starts a screen in one mode and polls with TestEnv.waitFor until the adapter reaches an
 * expected count. It then acts on rows, filter drop-downs or the search box, and checks toasts,
 * popups, dialogs, downloaded files or what the favourites lists load. The helpers share no state:
 * count reads adapter sizes, pick drives a filter drop-down, favScreen opens one favourites list,
 * and firstLoad follows a pull frame through one load.
 */
package cn.elvitro.fragment.other;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.WrapperListAdapter;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.entity.DevicePdfListReturn;
import cn.elvitro.fragment.supertool.PDFBrowserFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.widget.RSharePopWindow;


import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void setUp() {
        // Reset comes before login so each test starts from the same seeded data (three videos,
        // two manuals) and logs in on the fresh server. Resetting after login drops the session,
        // which the failed-loads test relies on.
        TestEnv.server().reset();
        TestEnv.login("13900000001", "123456");
    }

    /**
     * Unwraps a WrapperListAdapter, which a ListView uses once it has headers or footers, so only
     * data rows are counted. Returns -1 while no adapter is set, which keeps waits such as count
     * == 3 false until the list is bound.
     */
    private static int count(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    /**
     * Toast the screens show when a request fails while TestEnv is offline; it is compared with
     * equals, so it must match the app's text exactly.
     */
    private static final String NET_ERROR = "网络异常，请稍后再试";

    /** The list that 我的收藏's entry opens. */
    private static AdapterView<?> favourites(int entryId, int listId) {
        return (AdapterView<?>) favScreen(entryId).findViewById(listId);
    }

    /**
     * Starts the favourites activity, clicks one entry of its first fragment and returns the view
     * of whatever fragment replaces it on top. The wait compares fragments by identity, so it ends
     * as soon as the click has pushed a new screen.
     */
    private static View favScreen(int entryId) {
        final MineControllerActivity fav = TestEnv.startMine(MineControllerActivity.MODE_MY_FAV);
        final Fragment entries = TestEnv.top(fav);
        entries.getView().findViewById(entryId).performClick();
        TestEnv.waitFor("favourites shown", () -> TestEnv.top(fav) != entries);
        return TestEnv.top(fav).getView();
    }

    /** Waits for a screen's first pull load to start and end; returns the latest toast. */
    private static String firstLoad(View screen, int frameId) {
        // Both waits are needed: waiting only for not-refreshing could pass before the load
        // begins. The frame must first be seen refreshing and then stopped, and the latest toast
        // is then the one that load produced.
        final PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(frameId);
        TestEnv.waitFor("the first load started", frame::isRefreshing);
        TestEnv.waitFor("the first load ended", () -> !frame.isRefreshing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Once the last load's pull header is done, checks a condition box and picks a row of its drop-down. */
    private static void pick(View screen, int frameId, int checkBoxId, int position) {
        final PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(frameId);
        // The reload from any earlier pick has to end before the next pick, so every pick starts
        // from a settled screen.
        TestEnv.waitFor("the last load done", () -> !frame.isRefreshing());
        CheckBox box = (CheckBox) screen.findViewById(checkBoxId);
        box.setChecked(true);
        // Checking the box is what opens the drop-down, so the latest popup window is taken as it;
        // its content view holds the choices.
        AbsListView rows = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.performItemClick(null, position, position);
        // A picked row must write its text onto the box and uncheck it.
        assertEquals(rows.getItemAtPosition(position), box.getText().toString());
        assertFalse(box.isChecked());
    }

    @Test
    public void videosFilterByCategoryAndCollectedOneShowsInFavourites() {
        MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_VIDEO);
        final View screen = TestEnv.top(activity).getView();
        final AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.load_more_grid_view);
        // The grid starts with three videos. Category position 1 must narrow it to one.
        TestEnv.waitFor("videos", () -> count(grid) == 3);
        pick(screen, R.id.load_more_grid_view_ptr_frame, R.id.cbCategory, 1);
        TestEnv.waitFor("one category's videos", () -> count(grid) == 1);
        // The row is built straight from the adapter, so its collect box can be clicked without
        // the grid being laid out.
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.cbCollect).performClick();
        TestEnv.waitFor("collected", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));

        final AdapterView<?> favGrid = favourites(R.id.tvFavVideo, R.id.load_more_grid_view);
        // There are two favourites: one seeded for this user plus the one just collected.
        TestEnv.waitFor("favourite videos: the seeded one and the new one", () -> count(favGrid) == 2);
    }

    @Test
    public void manualsFilterSearchAndDownloadIntoTheBrowser() {
        final MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF);
        final View screen = TestEnv.top(activity).getView();
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lvContent);
        // The company filter at position 1 leaves a single manual.
        TestEnv.waitFor("manuals", () -> count(list) == 2);
        pick(screen, R.id.ptrFrame, R.id.cbCompany, 1);
        TestEnv.waitFor("one company's manuals", () -> count(list) == 1);

        // A second activity in the same mode gives the search a fresh, unfiltered list of two
        // manuals, unaffected by the company filter above.
        MineControllerActivity search = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF);
        View searchScreen = TestEnv.top(search).getView();
        final AdapterView<?> found = (AdapterView<?>) searchScreen.findViewById(R.id.lvContent);
        TestEnv.waitFor("manuals", () -> count(found) == 2);
        ((EditText) searchScreen.findViewById(R.id.etSearch)).setText("KYN28");
        searchScreen.findViewById(R.id.tvSearch).performClick();
        TestEnv.waitFor("the manual found", () -> count(found) == 1);

        // Clicking the found manual downloads it and opens the PDF browser. The file must then be
        // the only entry in the external files directory and end in .pdf.
        found.performItemClick(null, 0, 0);
        TestEnv.waitFor("the browser", () -> TestEnv.top(search) instanceof PDFBrowserFragment);
        File[] files = search.getExternalFilesDir(null).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        // (PdfRenderer's pages need the device's native PDF library, which Robolectric lacks.)

        final MineControllerActivity browser = TestEnv.startMine(MineControllerActivity.MODE_PDFBROWSER);
        // A browser-mode activity lists the downloaded file by name. Opening it adds a second
        // fragment whose title is that name.
        AdapterView<?> pdfs = (AdapterView<?>) TestEnv.top(browser).getView().findViewById(R.id.lvContent);
        assertEquals(files[0].getName(), pdfs.getItemAtPosition(0));
        pdfs.performItemClick(null, 0, 0);
        TestEnv.waitFor("the PDF opened", () -> browser.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals(files[0].getName(), ((android.widget.TextView) TestEnv.top(browser).getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void manualCollectedByItsBoxShowsInFavouritesThenUncollected() {
        MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF);
        final AdapterView<?> list = (AdapterView<?>) TestEnv.top(activity).getView().findViewById(R.id.lvContent);
        // The second manual's box is clicked, so favourites should hold the seeded manual plus
        // this one.
        TestEnv.waitFor("manuals", () -> count(list) == 2);
        // The user has collected the first manual already; the second is ticked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cbCollect).performClick();
        TestEnv.waitFor("collected", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));

        final AdapterView<?> favList = favourites(R.id.tvFavFile, R.id.lvContent);
        TestEnv.waitFor("the seeded manual and the new one", () -> count(favList) == 2);
        // Row 1 of the favourites is the newly collected manual. Its box starts checked, and
        // clicking it uncollects the manual.
        CheckBox box = (CheckBox) favList.getAdapter().getView(1, null, favList).findViewById(R.id.cbCollect);
        assertTrue(box.isChecked());
        box.performClick();
        TestEnv.waitFor("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh favourites screen is opened instead of reusing favList, so the count comes from
        // a new load.
        final AdapterView<?> remaining = favourites(R.id.tvFavFile, R.id.lvContent);
        TestEnv.waitFor("the seeded manual alone", () -> count(remaining) == 1);
    }

    @Test
    public void failedListLoadsEndThePullAndSaySo() {
        // While offline, each list's first load must stop refreshing and toast the network error.
        // Every screen is a new activity, so each firstLoad sees its own load.
        TestEnv.offline();
        View videos = TestEnv.top(TestEnv.startMine(MineControllerActivity.MODE_PROJECT_VIDEO)).getView();
        assertEquals(NET_ERROR, firstLoad(videos, R.id.load_more_grid_view_ptr_frame));
        View manuals = TestEnv.top(TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF)).getView();
        assertEquals(NET_ERROR, firstLoad(manuals, R.id.ptrFrame));
        assertEquals(NET_ERROR, firstLoad(favScreen(R.id.tvFavVideo), R.id.load_more_grid_view_ptr_frame));
        assertEquals(NET_ERROR, firstLoad(favScreen(R.id.tvFavFile), R.id.ptrFrame));
        // The server has forgotten the session: the favourites are refused with a non-zero status.
        TestEnv.server().reset();
        assertEquals("请先登录", firstLoad(favScreen(R.id.tvFavVideo), R.id.load_more_grid_view_ptr_frame));
        assertEquals("请先登录", firstLoad(favScreen(R.id.tvFavFile), R.id.ptrFrame));
    }

    @Test
    public void failedDownloadClosesTheLoadingDialogAndSaysSo() {
        MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF);
        final AdapterView<?> list = (AdapterView<?>) TestEnv.top(activity).getView().findViewById(R.id.lvContent);
        TestEnv.waitFor("manuals", () -> count(list) == 2);
        // Going offline only after the list has loaded puts the failure on the download started by
        // the row click.
        TestEnv.offline();
        list.performItemClick(null, 0, 0);
        TestEnv.waitFor("the download failed", () -> NET_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog shown for the download must be dismissed once the download fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherCompanyDropsTheFormerCompanysCategory() {
        MineControllerActivity activity = TestEnv.startMine(MineControllerActivity.MODE_PROJECT_PDF);
        View screen = TestEnv.top(activity).getView();
        final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lvContent);
        TestEnv.waitFor("manuals", () -> count(list) == 2);
        pick(screen, R.id.ptrFrame, R.id.cbCompany, 1);
        TestEnv.waitFor("one company's manuals", () -> count(list) == 1);
        // A category is picked under the second company before switching back to company position
        // 0.
        pick(screen, R.id.ptrFrame, R.id.cbCategory, 0);
        pick(screen, R.id.ptrFrame, R.id.cbCompany, 0);
        // The company change must clear the category picked under the former company. Exactly one
        // manual then remains, and its name starts with SZ11.
        TestEnv.waitFor("the other company's manual", () -> count(list) == 1
                && ((DevicePdfListReturn.PDFEntity) list.getItemAtPosition(0)).getName().startsWith("SZ11"));
    }

    @Test
    public void listsLeftAtOnceThenAVideoSharedFromTheReopenedList() {
        final MineControllerActivity fav = TestEnv.startMine(MineControllerActivity.MODE_MY_FAV);
        final Fragment entries = TestEnv.top(fav);
        // Each entry is opened, left after about 300 ms, before its delayed first load, and then
        // the next entry is opened.
        for (int entry : new int[]{R.id.tvFavVideo, R.id.tvFavFile}) {
            entries.getView().findViewById(entry).performClick();
            // The deadline uses SystemClock.uptimeMillis. The wait below does nothing but let that
            // time pass.
            final long due = SystemClock.uptimeMillis() + 300;
            TestEnv.waitFor("the conditions", () -> SystemClock.uptimeMillis() > due);
            // Left before its delayed first load (500 ms), the list stays on the back stack.
            fav.onBackPressed();
        }
        // After both early exits, reopening the video list must still load its single favourite.
        entries.getView().findViewById(R.id.tvFavVideo).performClick();
        TestEnv.waitFor("the list shown", () -> TestEnv.top(fav) != entries);
        final AdapterView<?> grid = (AdapterView<?>) TestEnv.top(fav).getView().findViewById(R.id.load_more_grid_view);
        TestEnv.waitFor("the favourite video", () -> count(grid) == 1);
        // The row's share icon must open the app's share popup.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivShare).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof RSharePopWindow);
    }
}
