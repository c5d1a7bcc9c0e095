/*
 * Stand-in for the push SDK's delivery of a local notification: when the alarm that
 * JPushInterface.addLocalNotification set is due, the notification is posted (tapping it sends the
 * app's receiver ACTION_NOTIFICATION_OPENED) and the app's receiver gets
 * ACTION_NOTIFICATION_RECEIVED, both with the notification's extras.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent alarm) {
        int id = alarm.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(context.getPackageName()).putExtras(alarm);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(alarm.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE))
                .setContentText(alarm.getStringExtra(JPushInterface.EXTRA_ALERT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(context.getPackageName()).putExtras(alarm));
    }
}
