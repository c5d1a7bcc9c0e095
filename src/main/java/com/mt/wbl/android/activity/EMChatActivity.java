/*
 * Base for chat screens that posts a brief notification for an incoming message while the app is
 * in the foreground. onCreate fetches the notification manager that showNotification needs.
 * onResume resets the shared notifier from HXSDKHelper each time the screen comes forward.
 */
package com.mt.wbl.android.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.HXSDKHelper;
import com.mt.wbl.android.util.CommonUtils;

public abstract class EMChatActivity extends BaseActivity {

    protected NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        HXSDKHelper.getInstance().getNotifier().reset();
    }

    /**
     * 应用在前台时显示通知栏提示.
     *
     * @param message
     */
    protected void showNotification(EMMessage message) {
        // Nothing is posted when the app is in the background.
        boolean isRunningForeground = EasyUtils.isAppRunningForeground(this);
        if (isRunningForeground) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.chat_notification_icon)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true);

            String ticker = CommonUtils.getMessageSummary(message, this);
            if (message.getType() == Type.TXT)
                ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
            mBuilder.setTicker(message.getFrom() + ": " + ticker);
            // 创建跳转到指定activity的intent
            Intent notificationIntent = new Intent(this, MainActivity.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets the pending intent that opens MainActivity be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 11,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent);
            Notification notification = mBuilder.build();
            notificationManager.notify(11, notification);
            // Cancelling id 11 right after posting removes the entry again, so none stays in the
            // notification list.
            notificationManager.cancel(11);
        }
    }
}
