/*
 * Drives the doctor tab of ContainerActivity against the reset server, checking three things:
 * grouping and search filtering, following an engineer from the detail screen until the followed
 * row appears, and the section arithmetic of DoctorStickyAdapter on parsed JSON. showTab builds
 * the activity and switches to the tab. The helpers read groups, children and the header view from
 * the ExpandableListView that showTab stores in list. showTab must run before any helper, since
 * list, activity and controller are only set there.
 */
package cn.elvitro.fragment.index;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.adapter.DoctorStickyAdapter;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.ui.ContainerActivity;
import cn.elvitro.ui.engineer.EngineerDetailActivity;
import cn.elvitro.widget.FocusDoctorItemView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorFragmentTest {

    private ActivityController<ContainerActivity> controller;
    private ContainerActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        TestEnv.server().reset();
    }

    private void showTab() {
        // setup() runs create, start and resume; the controller is kept so followThenFollowedRow
        // can pause and resume the container around the detail screen.
        controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        activity = controller.get();
        ((RadioButton) activity.findViewById(R.id.ibDoctor)).performClick();
        // Idling runs the tab switch, so elvDoctor exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ExpandableListView) activity.findViewById(R.id.elvDoctor);
    }

    private ExpandableListAdapter groups() {
        return list.getExpandableListAdapter();
    }

    private String name(int group, int child) {
        return ((DoctorEntity.EngineerGroup.Engineer) groups().getChild(group, child)).getRealname();
    }

    private View header() {
        // The search box and the followed row live in the list's header at position 0, reached
        // through the HeaderViewListAdapter that the list returns.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    private Intent next() {
        // getNextStartedActivity consumes the intent, so each call returns the next screen started
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsGroupsAndSearchNarrows() {
        showTab();
        TestEnv.waitFor("experts", () -> groups().getGroupCount() == 2);
        assertEquals("高级工程师", ((DoctorEntity.EngineerGroup) groups().getGroup(0)).getName());
        assertEquals(2, groups().getChildrenCount(0));
        assertEquals(1, groups().getChildrenCount(1));
        assertTrue(list.isGroupExpanded(1));
        // Row 1 of group 0 is the second engineer; clicking its rlView starts the detail screen
        // with that engineer's id as the string extra id.
        View row = groups().getChildView(0, 1, false, null, list);
        assertEquals("李工", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("浦东新区", ((TextView) row.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.ratingScore)).getRating(), 0.01f);
        row.findViewById(R.id.rlView).performClick();
        assertEquals("2", next().getStringExtra("id"));

        EditText etSearch = (EditText) header().findViewById(R.id.etSearch);
        etSearch.setText("赵");
        header().findViewById(R.id.tvSearch).performClick();
        assertEquals(1, groups().getGroupCount());
        assertEquals(1, groups().getChildrenCount(0));
        assertEquals("赵工", name(0, 0));
        // Clearing the search text alone restores both groups, without another tap on tvSearch.
        etSearch.setText("");
        assertEquals(2, groups().getGroupCount());
        assertEquals("李工", name(0, 1));
    }

    @Test
    public void followThenFollowedRow() {
        TestEnv.login("13900000002", "654321");
        showTab();
        TestEnv.waitFor("experts", () -> groups().getGroupCount() == 2);
        LinearLayout focusRow = (LinearLayout) header().findViewById(R.id.llContainer);
        // At first the logged-in user follows nobody, so the horizontal followed row is empty and
        // hidden.
        assertEquals(0, focusRow.getChildCount());
        assertEquals(View.GONE, header().findViewById(R.id.hsvFocus).getVisibility());

        groups().getChildView(1, 0, true, null, list).findViewById(R.id.rlView).performClick();
        // The container is paused while the detail screen runs and resumed after the follow, and
        // only then is the followed row awaited, so the row is expected to appear through the
        // resume.
        controller.pause();
        EngineerDetailActivity detail = Robolectric.buildActivity(EngineerDetailActivity.class, next()).setup().get();
        TextView btnAttention = (TextView) detail.findViewById(R.id.btnAttention);
        TestEnv.waitFor("detail", () -> "赵工".equals(((TextView) detail.findViewById(R.id.tvUserName)).getText().toString()));
        btnAttention.performClick();
        TestEnv.waitFor("followed", () -> "取消关注".equals(btnAttention.getText().toString()));
        controller.resume();

        TestEnv.waitFor("followed row", () -> focusRow.getChildCount() == 1);
        FocusDoctorItemView item = (FocusDoctorItemView) focusRow.getChildAt(0);
        assertEquals("赵工", item.getTvUserName().getText().toString());
        item.performClick();
        Intent intent = next();
        assertEquals(EngineerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("id"));
    }

    @Test
    public void stickyHeadersFollowTheGroups() {
        // Two groups holding two and three empty engineers give flat positions 0-1 for the first
        // group and 2-4 for the second.
        DoctorEntity entity = new Gson().fromJson("{\"data\":[{\"name\":\"高级\",\"data\":[{},{}]},"
                + "{\"name\":\"中级\",\"data\":[{},{},{}]}]}", DoctorEntity.class);
        DoctorStickyAdapter adapter = new DoctorStickyAdapter(RuntimeEnvironment.getApplication(), entity.getData());
        // Position 1 belongs to section 0 and position 2 starts section 1, so
        // getPositionForSection(1) is 2; position 4, the last row, still reports section 1 and its
        // header name.
        assertEquals(0, adapter.getHeaderId(1));
        assertEquals(1, adapter.getHeaderId(2));
        assertEquals(1, adapter.getSectionForPosition(4));
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals("中级", ((TextView) adapter.getHeaderView(4, null, null)).getText().toString());
    }
}
