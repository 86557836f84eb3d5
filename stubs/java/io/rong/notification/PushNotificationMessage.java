// Stand-in for RongCloud's io.rong.notification.PushNotificationMessage (no registry serves RongCloud): a message
// that reached the IM stand-in while it was not connected.
package io.rong.notification;

public class PushNotificationMessage {
    private final String targetId;
    private final String senderName;
    private final String pushContent;

    public PushNotificationMessage(String targetId, String senderName, String pushContent) {
        this.targetId = targetId;
        this.senderName = senderName;
        this.pushContent = pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }
}
