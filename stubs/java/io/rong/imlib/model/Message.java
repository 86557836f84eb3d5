// Stand-in for RongCloud's io.rong.imlib.model.Message (no registry serves RongCloud): one text message of a
// private conversation in the IM stand-in (io.rong.imkit.RongIM).
package io.rong.imlib.model;

public class Message {
    private final String targetId;
    private final String senderUserId;
    private final String text;

    public Message(String targetId, String senderUserId, String text) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.text = text;
    }

    // The other user of the conversation.
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getText() {
        return text;
    }
}
