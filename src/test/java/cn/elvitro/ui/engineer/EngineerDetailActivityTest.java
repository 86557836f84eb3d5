/*
 * Robolectric tests for EngineerDetailActivity, opened with an engineer id. It loads and shows the
 * engineer's profile, toggles follow status through the server, and opens a RongIM conversation
 * for chat. Following and chatting both depend on a logged-in user, and each test starts from
 * reset server data with no login.
 */
package cn.elvitro.ui.engineer;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.RApplication;
import cn.elvitro.TestEnv;
import cn.elvitro.ui.user.LoginActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineerDetailActivityTest {

    private EngineerDetailActivity activity;

    @Before
    public void setUp() {
        TestEnv.server().reset();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new activity on each call and waits until tvUserName shows the expected name,
     * because the detail arrives asynchronously. Other fields are read only after that.
     */
    private void open(String id, String name) {
        Intent intent = new Intent(RApplication.getContext(), EngineerDetailActivity.class).putExtra("id", id);
        activity = Robolectric.buildActivity(EngineerDetailActivity.class, intent).setup().get();
        TestEnv.waitFor("detail", () -> name.equals(text(R.id.tvUserName)));
    }

    /**
     * Scans the RongIM conversation list for the target id and returns null when none matches.
     */
    private Conversation conversation(String targetId) {
        for (Conversation c : RongIM.getInstance().getConversationList()) {
            if (c.getTargetId().equals(targetId)) return c;
        }
        return null;
    }

    @Test
    public void showsDetailAndUnfollows() {
        TestEnv.login("13900000001", "123456");
        open("1", "王工");
        assertEquals("海淀区", text(R.id.tvCity));
        assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.ratingScore)).getRating(), 0.01f);
        assertEquals("变压器检修十二年。", text(R.id.tvSummary));
        // Expertise is waited on separately, so it may arrive after the main detail.
        TestEnv.waitFor("expertise", () -> "变压器、开关柜".equals(text(R.id.tvExpertise)));

        open("2", "李工");
        assertEquals("取消关注", text(R.id.btnAttention));
        activity.findViewById(R.id.btnAttention).performClick();
        TestEnv.waitFor("unfollowed", () -> "关注".equals(text(R.id.btnAttention)));
        // Reopening fetches the detail again, which shows the unfollow reached the server rather
        // than only changing the button text.
        open("2", "李工");
        assertEquals("关注", text(R.id.btnAttention));
    }

    @Test
    public void followRefusedWithoutLogin() {
        open("3", "赵工");
        activity.findViewById(R.id.btnAttention).performClick();
        TestEnv.waitFor("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", text(R.id.btnAttention));
    }

    @Test
    public void chatOpensConversation() {
        TestEnv.login("13900000001", "123456");
        open("1", "王工");
        activity.findViewById(R.id.btnChat).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RongIM.ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("targetId"));
        assertEquals("王工", conversation("1").getConversationTitle());
    }

    @Test
    public void chatNeedsLogin() {
        open("3", "赵工");
        activity.findViewById(R.id.btnChat).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Without login, the chat click goes to LoginActivity and no conversation for engineer 3
        // is created.
        assertNull(conversation("3"));
    }
}
