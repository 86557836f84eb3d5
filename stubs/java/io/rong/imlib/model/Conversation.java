// Stand-in for RongCloud's io.rong.imlib.model.Conversation (no registry serves RongCloud): a private conversation
// kept by the IM stand-in (io.rong.imkit.RongIM.getConversationList()). The title is null until it is known
// (given to startPrivateChat or answered by the user-info provider); messages are oldest first.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    // The stand-in keeps private conversations only.
    public enum ConversationType {
        PRIVATE
    }

    private final String targetId;
    private String conversationTitle;
    private final List<Message> messages = new ArrayList<Message>();
    private int unreadMessageCount;

    public Conversation(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getLatestMessageText() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getText();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
