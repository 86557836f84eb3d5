/*
 * Robolectric tests cover the project screens of MineControllerActivity. They create, list and
 * delete a project, add process steps with pictures, edit, delete and comment on content, collect
 * and appraise, scan a device, and open the case web view. Each test resets TestEnv's server, logs
 * in as the user its case needs, and opens screens through open(), which keeps every controller so
 * that tearDown destroys them all. The START extra picks the screen by number; projectId and an
 * optional Parcelable project go along as extras. Helpers search the top fragment's view by id or
 * by exact visible text, answer picture pickers with a generated 8x8 PNG, and find projects by
 * name in a list.
 */
package cn.elvitro.fragment.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.entity.CommentListReturn;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.ZXScannerActivity;
import cn.elvitro.widget.ProcessItemWidget;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    /**
     * Every controller built by open(), so each one is destroyed after its test.
     */
    private final List<ActivityController<MineControllerActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestEnv.server().reset();
    }

    // screens left open would stay registered on the shared EventBus
    @After
    public void tearDown() {
        for (ActivityController<MineControllerActivity> c : opened) {
            // Each controller goes through pause, stop and destroy, in the order an activity
            // expects.
            c.pause().stop().destroy();
        }
    }

    private MineControllerActivity open(int start, String projectId) {
        return open(start, projectId, null);
    }

    private MineControllerActivity open(int start, String projectId, Parcelable project) {
        // A null project is still put as an extra, so the screen finds the key with no value.
        Intent intent = new Intent(RApplication.getContext(), MineControllerActivity.class)
                .putExtra("START", start).putExtra("projectId", projectId).putExtra("project", project);
        ActivityController<MineControllerActivity> c = Robolectric.buildActivity(MineControllerActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen on top of the activity's fragment stack. */
    private static View top(MineControllerActivity a) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the top one; an empty list would
        // throw.
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Searches depth-first from root for a TextView whose text equals the string exactly and
     * returns the first match in child order, or null. An EditText is a TextView, so an edit field
     * holding that text also matches.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Answers the picture picker that the screen just opened with a small PNG. */
    private static void pickPicture(Activity a) throws Exception {
        // A real 8x8 RGB PNG is written into the cache directory so the upload has an actual image
        // file to read. Every call overwrites the same file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        ShadowActivity s = shadowOf(a);
        // The next intent started for a result must be the picker the screen has just launched, so
        // this call has to follow the click that opened it.
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** The project of that name in the list on top, or null. */
    private static PopularProjectReturn.PopularProject listed(MineControllerActivity a, String name) {
        // Walks every row of the top screen's lvContent and compares names with equals. Each item
        // must be a PopularProject, or the cast fails.
        ListView list = (ListView) top(a).findViewById(R.id.lvContent);
        for (int i = 0; i < list.getCount(); i++) {
            PopularProjectReturn.PopularProject p = (PopularProjectReturn.PopularProject) list.getItemAtPosition(i);
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    /** The detail of project 1, whose creator is 王工 and whose media 2 has one comment. */
    private MineControllerActivity openDetail() {
        // Screen 22 for project 1. The wait for one known content text makes sure the detail has
        // loaded before any test uses it.
        MineControllerActivity a = open(22, "1");
        TestEnv.waitFor("detail", () -> findText(top(a), "套管有轻微渗油") != null);
        return a;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newProjectListedThenDeleted() throws Exception {
        TestEnv.login("13900000001", "123456");
        MineControllerActivity a = open(21, null);
        View form = top(a);
        GridView categories = (GridView) form.findViewById(R.id.gvCategory);
        TestEnv.waitFor("categories", () -> categories.getAdapter() != null);
        ((EditText) form.findViewById(R.id.etProjectName)).setText("新建测试项目");
        // Category position 1 is chosen. Clicking the same category again would clear it, as
        // incompleteProjectRefused shows.
        categories.performItemClick(null, 1, 1);
        ImageView cover = (ImageView) form.findViewById(R.id.ivCover);
        // The drawable from before picking is kept, so a change of drawable shows that the cover
        // upload has finished.
        Drawable noCover = cover.getDrawable();
        cover.performClick();
        pickPicture(a);
        TestEnv.waitFor("cover uploaded", () -> cover.getDrawable() != noCover);
        form.findViewById(R.id.tvImplementer).performClick();
        // The implementer picker opens as a new screen. Its list must have rows before the first
        // engineer is picked and confirmed with btn_right.
        TestEnv.waitFor("engineers", () -> top(a) != form && ((ListView) top(a).findViewById(R.id.lvContent)).getCount() > 0);
        ((ListView) top(a).findViewById(R.id.lvContent)).performItemClick(null, 0, 0);
        top(a).findViewById(R.id.btn_right).performClick();
        TestEnv.waitFor("implementer", () -> top(a) == form);
        assertEquals("王工", ((TextView) form.findViewById(R.id.tvImplementer)).getText().toString());
        // btn_right on the form publishes the project; success finishes the activity.
        form.findViewById(R.id.btn_right).performClick();
        TestEnv.waitFor("created", a::isFinishing);

        // Screen 23 must list the new project. Screen 3 below also checks its uploaded cover path
        // and its implementer.
        MineControllerActivity latest = open(23, null);
        TestEnv.waitFor("latest", () -> listed(latest, "新建测试项目") != null);

        MineControllerActivity mine = open(3, null);
        TestEnv.waitFor("mine", () -> listed(mine, "新建测试项目") != null);
        PopularProjectReturn.PopularProject p = listed(mine, "新建测试项目");
        assertTrue(p.getImage().startsWith("upload/"));
        assertEquals("王工", p.getImplementers().get(0).getRealname());
        ListView list = (ListView) top(mine).findViewById(R.id.lvContent);
        // The new project must come first, so the long click at position 0 targets it. The confirm
        // dialog's submit button then deletes it.
        assertEquals(p, list.getItemAtPosition(0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTipSubmit).performClick();
        TestEnv.waitFor("deleted", () -> listed(mine, "新建测试项目") == null);
        assertEquals("删除成功", toast());
    }

    @Test
    public void incompleteProjectRefused() {
        TestEnv.login("13900000001", "123456");
        MineControllerActivity a = open(21, null);
        // Views are found through the activity here, because the form is its only screen.
        GridView categories = (GridView) a.findViewById(R.id.gvCategory);
        TestEnv.waitFor("categories", () -> categories.getAdapter() != null);
        View publish = a.findViewById(R.id.btn_right);
        publish.performClick();
        // The checks run in order: name, then category, then implementer. An empty form reports
        // the name first.
        assertEquals("请输入项目名称", toast());
        ((EditText) a.findViewById(R.id.etProjectName)).setText("缺项目");
        categories.performItemClick(null, 0, 0);
        // Two clicks on category 0 leave no category chosen, so the category check fails. A third
        // click chooses it again.
        categories.performItemClick(null, 0, 0);
        publish.performClick();
        assertEquals("请选择设备类别", toast());
        categories.performItemClick(null, 0, 0);
        publish.performClick();
        assertEquals("请选择实施工程师", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void processAddedShownInDetail() throws Exception {
        addProcess(false);
    }

    // the add button leaves an empty editor step, which publishing skips
    @Test
    public void stepAddedWithTheButtonIsPublished() throws Exception {
        addProcess(true);
    }

    private void addProcess(boolean withAddButton) throws Exception {
        // Same login as ownerAddsScannedDevice, which gets the add-process button on the detail.
        TestEnv.login("13800000001", "123456");
        MineControllerActivity a = openDetail();
        View detail = top(a);
        detail.findViewById(R.id.btnAddProcess).performClick();
        TestEnv.waitFor("process form", () -> top(a) != detail);
        View form = top(a);
        ImageView picture = (ImageView) form.findViewById(R.id.ivProcessImg);
        Drawable none = picture.getDrawable();
        picture.performClick();
        pickPicture(a);
        TestEnv.waitFor("picture uploaded", () -> picture.getDrawable() != none);
        ((EditText) form.findViewById(R.id.etDescription)).setText("新换的密封垫");
        if (withAddButton) {
            form.findViewById(R.id.rlAdd).performClick();
        }
        // The click is repeated inside the wait until a popup exists, since the stages may not be
        // ready at the first click.
        TestEnv.waitFor("stages", () -> {
            form.findViewById(R.id.llServiceProcess).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow stages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) stages.getContentView()).performItemClick(null, 2, 2);
        // Stage position 2 must show 调试验收 on the form.
        assertEquals("调试验收", ((TextView) form.findViewById(R.id.tvProcessNames)).getText().toString());
        form.findViewById(R.id.btn_right).performClick();
        // Publishing returns to the detail, which must then show the step's text and stage and be
        // the top screen again.
        TestEnv.waitFor("shown in detail", () -> findText(detail, "新换的密封垫") != null);
        assertNotNull(findText(detail, "调试验收"));
        assertEquals(detail, top(a));
    }

    @Test
    public void failedStepPictureUploadIsReported() throws Exception {
        TestEnv.login("13800000001", "123456");
        MineControllerActivity a = openDetail();
        View detail = top(a);
        detail.findViewById(R.id.btnAddProcess).performClick();
        TestEnv.waitFor("process form", () -> top(a) != detail);
        top(a).findViewById(R.id.ivProcessImg).performClick();
        // Going offline only after the picker has opened puts the failure on the upload itself.
        TestEnv.offline();
        pickPicture(a);
        TestEnv.waitFor("upload failed", () -> "图片上传失败，请重试".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void caseOpensWithoutImplementers() {
        TestEnv.login("13900000001", "123456");
        // Implementers given as an empty array, as an array holding null, and as null must each
        // still open screen 28 with the name shown.
        for (String implementers : new String[]{"[]", "[null]", "null"}) {
            PopularProjectReturn.PopularProject p = new Gson().fromJson("{\"name\":\"无人实施\",\"created_by\":\"1\",\"implementers\":"
                    + implementers + "}", PopularProjectReturn.PopularProject.class);
            // The name checked here comes from the passed project object.
            View v = top(open(28, "999", p));
            assertEquals("无人实施", ((TextView) v.findViewById(R.id.tvProjectName)).getText().toString());
        }
    }

    /** The case view of project 1 and its web view, once loaded. */
    private WebView openCase(MineControllerActivity a) {
        WebView web = (WebView) top(a).findViewById(R.id.webview);
        // The case counts as loaded once the web view reports any last-loaded URL.
        TestEnv.waitFor("case", () -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void caseOnTheBackStackIgnoresRefresh() {
        MineControllerActivity a = open(28, "1");
        openCase(a);
        // The case is replaced by an empty fragment and kept on the back stack. The refresh event
        // posted afterwards must not break it, and the one-second wait gives any failure time to
        // happen.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().post(true, "refresh");
        long end = System.currentTimeMillis() + 1000;
        TestEnv.waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void caseReloadsAfterADelete() {
        TestEnv.login("13800000001", "123456");
        WebView web = openCase(open(28, "1"));
        // Loading a blank page first lets a later reload show up as a change of URL.
        web.loadUrl("about:blank");
        // A deleteContent event for content 2 goes out on the shared EventBus. The case screen
        // must act on it and load a URL again.
        EventBus.getDefault().post(new Gson().fromJson("{\"id\":\"2\"}", DetailProcessEntity.ChildsEntity.ContentEntity.class), "deleteContent");
        TestEnv.waitFor("reloaded", () -> !"about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("删除成功", toast());
    }

    @Test
    public void emptiedStepEditorDropsThePreviousPicturesLoad() {
        ProcessItemWidget editor = new ProcessItemWidget(RuntimeEnvironment.getApplication());
        ImageView picture = (ImageView) editor.findViewById(R.id.ivProcessImg);
        // Filling the editor with a picture path and then with empty values must cancel the first
        // image load and show the add icon.
        editor.fillData(-1, false, new ProjectProcessEntity("upload/step.png", "新换的密封垫"));
        editor.fillData(-1, false, new ProjectProcessEntity("", ""));
        assertNull(ImageLoader.getInstance().getLoadingUriForView(picture));
        assertEquals(R.drawable.img_add_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contentEditedThenDeleted() {
        TestEnv.login("13800000001", "123456");
        MineControllerActivity a = openDetail();
        View detail = top(a);
        ((View) findText(detail, "套管有轻微渗油").getParent()).findViewById(R.id.tvEdit).performClick();
        // The edit action of the content row opens a form prefilled with that content's
        // description.
        TestEnv.waitFor("edit form", () -> top(a) != detail);
        EditText description = (EditText) top(a).findViewById(R.id.etDescription);
        assertEquals("套管有轻微渗油", description.getText().toString());
        description.setText("渗油已处理");
        top(a).findViewById(R.id.btn_right).performClick();
        TestEnv.waitFor("edited", () -> findText(detail, "渗油已处理") != null);
        ((View) findText(detail, "渗油已处理").getParent()).findViewById(R.id.tvDelete).performClick();
        // Deleting removes the edited content, while the detail's other content stays.
        TestEnv.waitFor("deleted", () -> findText(detail, "渗油已处理") == null);
        assertNotNull(findText(detail, "主变外观检查，油位正常"));
    }

    @Test
    public void commentAddedByOtherUser() {
        TestEnv.login("13900000001", "123456");
        MineControllerActivity a = openDetail();
        View detail = top(a);
        View content = (View) findText(detail, "套管有轻微渗油").getParent();
        // For this user, who is not the creator, the content's edit action is hidden.
        assertFalse(content.findViewById(R.id.tvEdit).isShown());
        content.findViewById(R.id.tvComment).performClick();
        // Waits until the comments screen is on top and its list holds two rows.
        TestEnv.waitFor("comments", () -> top(a) != detail && ((ListView) top(a).findViewById(R.id.lvComment)).getCount() == 2);
        ListView comments = (ListView) top(a).findViewById(R.id.lvComment);
        // Sending with an empty comment is refused with a toast.
        top(a).findViewById(R.id.btnSend).performClick();
        assertEquals("请输入评论内容", toast());
        ((EditText) top(a).findViewById(R.id.etComment)).setText("已更换密封垫");
        top(a).findViewById(R.id.btnSend).performClick();
        TestEnv.waitFor("comment added", () -> comments.getCount() == 3);
        // The new comment is found at position 1, not at the end of the list.
        assertEquals("已更换密封垫", ((CommentListReturn.CommentEntity) comments.getItemAtPosition(1)).getContent());
    }

    @Test
    public void othersCollectAndAppraise() {
        TestEnv.login("13900000001", "123456");
        View detail = top(openDetail());
        // Manage controls are hidden for this user. The second right-menu checkbox is the collect
        // toggle, which starts unchecked.
        assertFalse(detail.findViewById(R.id.llManage).isShown());
        CheckBox fav = (CheckBox) detail.findViewById(R.id.ivRightMenuSecond);
        assertFalse(fav.isChecked());
        fav.performClick();
        TestEnv.waitFor("collected", () -> "收藏成功".equals(toast()));
        // Reopening the detail checks that the collected state is loaded back.
        View again = top(openDetail());
        assertTrue(((CheckBox) again.findViewById(R.id.ivRightMenuSecond)).isChecked());
        again.findViewById(R.id.btnAppraise).performClick();
        assertEquals("请输入评价内容", toast());
        ((EditText) again.findViewById(R.id.etAppraise)).setText("施工规范");
        again.findViewById(R.id.btnAppraise).performClick();
        TestEnv.waitFor("appraised", () -> "评价成功".equals(toast()));
    }

    @Test
    public void ownerAddsScannedDevice() {
        TestEnv.login("13800000001", "123456");
        MineControllerActivity a = openDetail();
        // The owner gets no appraise area.
        assertFalse(a.findViewById(R.id.llAppraise).isShown());
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.btnAddDevice).performClick();
        Intent scan = s.getNextStartedActivityForResult().intent;
        assertEquals(ZXScannerActivity.class.getName(), scan.getComponent().getClassName());
        // An unknown code is refused with a toast. A second scan with a known device code must add
        // the device.
        s.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "NO-SUCH-CODE"));
        TestEnv.waitFor("refused", () -> "未找到该二维码对应的设备".equals(toast()));
        a.findViewById(R.id.btnAddDevice).performClick();
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("result", "EV-DEV-0003"));
        TestEnv.waitFor("added", () -> "设备添加成功".equals(toast()));
    }

    @Test
    public void popularProjectsOpenTheCaseView() {
        MineControllerActivity a = open(27, null);
        ListView list = (ListView) a.findViewById(R.id.lvContent);
        // Screen 27 lists two popular projects. Clicking row 1 must start screen 28 with that
        // project's id.
        TestEnv.waitFor("popular", () -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(28, next.getIntExtra("START", 0));
        assertEquals(((PopularProjectReturn.PopularProject) list.getItemAtPosition(1)).getId(), next.getStringExtra("projectId"));
    }
}
