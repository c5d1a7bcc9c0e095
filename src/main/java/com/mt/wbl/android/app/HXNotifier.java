/*
 * Alerts the user to incoming chat messages according to the switches in HXSDKModel. A message for
 * the open conversation only plays the tone and vibrates. Any other message posts or replaces a
 * single status-bar notification, whose text becomes a count once several arrive, and then gives
 * the same alert. reset clears the count and removes the notification, so counting starts again
 * from one.
 */
package com.mt.wbl.android.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.MainActivity;
import com.mt.wbl.android.util.CommonUtils;

/**
 * Tells the user of new chat messages: a tone and a vibration for the conversation on screen, a
 * notification in the status bar for another one, as the model's settings allow.
 */
public class HXNotifier {

    /**
     * One id serves every message, so each notify replaces the previous notification instead of
     * stacking; the same value is the PendingIntent request code.
     */
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat_messages";

    private final Context appContext;
    private final HXSDKModel model;
    /**
     * Messages notified since the last reset; only notifyNewMessage raises it.
     */
    private int notifyCount;

    HXNotifier(Context context, HXSDKModel model) {
        this.appContext = context;
        this.model = model;
    }

    /**
     * A message of the conversation on screen: only the tone.
     */
    public void notifyMessageInChat(EMMessage message) {
        playNewMessageTone(message);
    }

    /**
     * A message of another conversation: the status bar notification and the tone.
     */
    public void notifyMessageOutChat(EMMessage message) {
        notifyNewMessage(message);
    }

    public void playNewMessageTone(EMMessage message) {
        // The switches are read at each message, so a change in settings applies to the very next
        // alert.
        if (model.getSoundEnabled()) {
            Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (model.getVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A vibration of 200 ms.
                vibrator.vibrate(200);
            }
        }
    }

    public void notifyNewMessage(EMMessage message) {
        // This is off only when sound and vibration are both off, and then neither the
        // notification nor the tone is given.
        if (!model.isNotificationEnabled()) {
            return;
        }
        notifyCount++;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a builder needs a channel id, so the channel is created before the
            // builder, on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String summary = message.getFrom() + ": " + CommonUtils.getMessageSummary(message, appContext);
        builder.setSmallIcon(R.drawable.chat_notification_icon)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(notifyCount > 1 ? "收到" + notifyCount + "条新消息" : summary)
                .setTicker(summary)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFY_ID, builder.build());
        playNewMessageTone(message);
    }

    /**
     * A chat screen came to the front: the notification and its count go.
     */
    public void reset() {
        notifyCount = 0;
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
