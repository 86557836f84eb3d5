/*
 * Checks three things on the conversation tab of ContainerActivity: a received message adds a row
 * without the activity being resumed again, the row shows the text with an unread mark, and
 * tapping it opens RongIM's conversation screen for the sender.
 */
package cn.elvitro.fragment.index;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.TestEnv;
import cn.elvitro.ui.ContainerActivity;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void receivedMessageIsListedAndOpensChat() {
        TestEnv.server().reset();
        TestEnv.login("13900000001", "123456");
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.ibMessage)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lvConversation);
        // The count is taken before receiving, so the check does not depend on how many
        // conversations the server seeded.
        int before = list.getAdapter().getCount();

        // no resume: the list follows the "newMessage" event that the IM listeners post
        RongIM.getInstance().receiveMessage("5", "电机异响");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, list.getAdapter().getCount());
        // Position 0 holds the new conversation, so the received one is expected at the top of the
        // list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("电机异响", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvUnread).getVisibility());

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent names sender id 5 as targetId.
        assertEquals(RongIM.ConversationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("targetId"));
    }
}
