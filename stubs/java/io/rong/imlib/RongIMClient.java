// Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient (no registry serves RongCloud): the callback and
// listener types the app implements. io.rong.imkit.RongIM (the stand-in client) calls them.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    // The stand-in has no server to fail, so it reports no error codes.
    public enum ErrorCode {
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage);
    }
}
