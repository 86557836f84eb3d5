// Stand-in for RongCloud's io.rong.notification.PushNotificationManager (no registry serves RongCloud):
// onReceivePush shows a system notification (sender, text) that opens that chat. init(Context) is called by
// RongIM.init.
package io.rong.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.imkit.RongIM;

public class PushNotificationManager {
    private static final PushNotificationManager INSTANCE = new PushNotificationManager();
    private Context context;

    public static PushNotificationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onReceivePush(PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("stub_im", "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "stub_im");
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, RongIM.ConversationActivity.class)
                .putExtra("targetId", message.getTargetId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = message.getTargetId().hashCode();
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getSenderName())
                .setContentText(message.getPushContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
