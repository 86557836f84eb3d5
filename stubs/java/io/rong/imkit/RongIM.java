/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongIM (no registry serves RongCloud). There is no IM server:
 * the private conversations live in this process's memory.
 * What the app calls: init(Context); getInstance() (null before init); connect(token, callback) (a non-empty token
 * connects and, with no server to map it, is itself the user id given to onSuccess; an empty one calls
 * onTokenIncorrect and leaves the client disconnected); startPrivateChat(context, targetId, title) (records the
 * conversation and opens ConversationActivity); setUserInfoProvider(provider, cache) (asked off the main thread for a
 * conversation's title when none is known; answers kept when cache is true); setOnReceiveUnreadCountChangedListener;
 * setOnReceiveMessageListener; setOnReceivePushMessageListener.
 * The stand-in's own API (main thread):
 *  - getConversationList(): the recorded private conversations, latest activity first.
 *  - receiveMessage(senderId, text): a message from senderId arrives and is added to that conversation (recorded if
 *    new). Unless that chat is on screen, the conversation's unread count rises. Connected: the receive listener gets
 *    (message, 0), then, if the count rose, the unread listener gets the total unread count. Not connected: the push
 *    listener gets a PushNotificationMessage (sender's title or id, text) instead.
 *  - ConversationActivity (extra "targetId"): the chat screen; title, messages ("我" for the user's own), a text box
 *    and a send button that adds the user's message to the conversation.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.notification.PushNotificationManager;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static RongIM instance;
    private static String userId;
    private static boolean connected;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;
    // In order of activity, the latest last.
    private static final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private static ConversationActivity shown;

    private OnReceiveUnreadCountChangedListener unreadListener;
    private Conversation.ConversationType[] unreadTypes;

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM();
        }
        PushNotificationManager.getInstance().init(context);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        connected = !TextUtils.isEmpty(token);
        if (connected) {
            userId = token;
            callback.onSuccess(token);
        } else {
            callback.onTokenIncorrect();
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    // No types: every conversation counts (all are private in the stand-in).
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... conversationTypes) {
        unreadListener = listener;
        unreadTypes = conversationTypes;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        conversation(targetId, title);
        Intent intent = new Intent(context, ConversationActivity.class).putExtra("targetId", targetId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    public void receiveMessage(String senderId, String text) {
        Conversation conversation = conversation(senderId, null);
        Message message = new Message(senderId, senderId, text);
        conversation.getMessages().add(message);
        boolean unread = shown == null || shown.conversation != conversation;
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        } else {
            shown.refresh();
        }
        if (!connected) {
            if (receivePushMessageListener != null) {
                String sender = conversation.getConversationTitle() != null ? conversation.getConversationTitle() : senderId;
                receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage(senderId, sender, text));
            }
            return;
        }
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
        if (unread && unreadListener != null
                && (unreadTypes.length == 0 || Arrays.asList(unreadTypes).contains(Conversation.ConversationType.PRIVATE))) {
            int total = 0;
            for (Conversation c : conversations.values()) {
                total += c.getUnreadMessageCount();
            }
            unreadListener.onMessageIncreased(total);
        }
    }

    // Finds or records the conversation and moves it to the latest place; an unknown title is asked for.
    private static Conversation conversation(String targetId, String title) {
        Conversation conversation = conversations.remove(targetId);
        if (conversation == null) {
            conversation = new Conversation(targetId);
        }
        conversations.put(targetId, conversation);
        if (!TextUtils.isEmpty(title)) {
            conversation.setConversationTitle(title);
        } else if (conversation.getConversationTitle() == null) {
            askTitle(conversation);
        }
        return conversation;
    }

    private static void askTitle(final Conversation conversation) {
        final String id = conversation.getTargetId();
        final UserInfoProvider provider = userInfoProvider;
        if (userInfoCache.containsKey(id)) {
            conversation.setConversationTitle(userInfoCache.get(id).getName());
        } else if (provider != null) {
            new Thread() {
                @Override
                public void run() {
                    final UserInfo info = provider.getUserInfo(id);
                    if (info == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheUserInfo) {
                                userInfoCache.put(id, info);
                            }
                            conversation.setConversationTitle(info.getName());
                            if (shown != null) {
                                shown.refresh();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    public static class ConversationActivity extends Activity {
        private Conversation conversation;
        private TextView tvTitle;
        private ArrayAdapter<String> adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String targetId = getIntent().getStringExtra("targetId");
            conversation = conversations.get(targetId);
            if (conversation == null) {
                conversation = conversation(targetId, null);
            }
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            tvTitle = new TextView(this);
            tvTitle.setTextSize(18);
            tvTitle.setPadding(pad, pad, pad, pad);
            root.addView(tvTitle);
            ListView list = new ListView(this);
            list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            list.setAdapter(adapter);
            root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            LinearLayout bar = new LinearLayout(this);
            final EditText etText = new EditText(this);
            bar.addView(etText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button btnSend = new Button(this);
            btnSend.setText("发送");
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = etText.getText().toString().trim();
                    if (text.length() == 0) {
                        return;
                    }
                    conversation(conversation.getTargetId(), null).getMessages()
                            .add(new Message(conversation.getTargetId(), userId, text));
                    etText.setText("");
                    refresh();
                }
            });
            bar.addView(btnSend);
            root.addView(bar);
            setContentView(root);
        }

        @Override
        protected void onResume() {
            super.onResume();
            shown = this;
            conversation.setUnreadMessageCount(0);
            refresh();
        }

        @Override
        protected void onPause() {
            if (shown == this) {
                shown = null;
            }
            super.onPause();
        }

        void refresh() {
            String title = conversation.getConversationTitle() != null ? conversation.getConversationTitle() : conversation.getTargetId();
            tvTitle.setText(title);
            adapter.clear();
            for (Message m : conversation.getMessages()) {
                adapter.add((conversation.getTargetId().equals(m.getSenderUserId()) ? title : "我") + ": " + m.getText());
            }
        }
    }
}
