package cn.elvitro.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.elvitro.RApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationManager;
import io.rong.notification.PushNotificationMessage;

import org.simple.eventbus.EventBus;

public class RIMUtils {

    public static void connect(final Application application, String token) {

        /**
         * IMKit SDK调用第二步
         *
         * 建立与服务器的连接
         *
         */
        if (application.getApplicationInfo().packageName.equals(RApplication.getCurProcessName(application))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误，在线上环境下主要是因为 Token 已经过期，您需要向 App Server 重新请求一个新的 Token
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);
                    registUnReadedListener();
                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码，可到官网 查看错误码对应的注释
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }

    }

    public static void startSingleChat(Context context, String userId, String title) {

        if (RongIM.getInstance() != null)
            RongIM.getInstance().startPrivateChat(context, userId, title);
    }


    public static void registUserInfoProvider() {
        RongIM.setUserInfoProvider(new RIMUserInfoProvider(), true);
    }


    public static void registUnReadedListener() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new ReceiveUnreadCountChangedListener());
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new ReceiveUnreadCountChangedListener(), Conversation.ConversationType.PRIVATE);
            registReceivedMessageListener();
            registReceivedPushMessageListener();
        }
    }


    /**
     * 设置接收消息监听器。
     * <p/>
     * 所有接收到的消息、通知、状态都经由此处设置的监听器处理。包括私聊消息、群组消息、
     * <p/>
     * 聊天室消息以及各种状态：如发送消息的回执、对方正在输入的状态通知、与融云服务器的
     * <p/>
     * 连接状态等。
     */
    public static void registReceivedMessageListener() {

        if (RongIM.getInstance() != null) {
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

                /**
                 * 收到消息的处理。
                 *
                 * @param message 收到的消息实体。
                 * @param left    剩余未拉取消息数目。
                 * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
                 */
                @Override
                public boolean onReceived(Message message, int left) {
                    EventBus.getDefault().post(left, "newMessage");
                    return false;
                }
            });
        }

    }


    /**
     * 设置 Push 消息监听器。
     * <p/>
     * Push 消息的监听，方便开发者做一些收到 Push 的逻辑处理。
     */

    public static void registReceivedPushMessageListener() {

        if (RongIM.getInstance() != null) {
            RongIM.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {
                /**
                 * Push 消息到达的处理。
                 *
                 * @param pushNotificationMessage Push 消息实体。
                 * @return 是否消耗掉 Push 通知，true 表示自己进行后续处理，false 表示走融云默认处理方式。
                 */

                @Override
                public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
                    PushNotificationManager.getInstance().onReceivePush(pushNotificationMessage);
                    EventBus.getDefault().post(1, "newMessage");
                    return true;
                }
            });
        }
    }

}
