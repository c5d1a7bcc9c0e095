/*
 * Stand-in for the push SDK. The push service can't be had here: server pushes arrive only as the
 * intents a run or a test sends to the app's receiver. This keeps what the app sets (stopped or
 * not, alias, silence time) and schedules local notifications with AlarmManager: when one is due,
 * LocalNotificationReceiver posts it and sends the app's receiver ACTION_NOTIFICATION_RECEIVED with
 * the notification's extras.
 */
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Does nothing here; the push SDK turns its debug logging on or off with this flag.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("initialised", true).commit();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static String getAlias(Context context) {
        return prefs(context).getString("alias", "");
    }

    /**
     * Keeps the alias and answers success (0) on the main thread.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    /**
     * Keeps the silence time as "HH:mm-HH:mm".
     */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putString("silence", String.format("%02d:%02d-%02d:%02d",
                startHour, startMinute, endHour, endMinute)).commit();
    }

    public static String getSilenceTime(Context context) {
        return prefs(context).getString("silence", null);
    }

    /**
     * Ignores the builder here, while the push SDK uses the one registered under this id for
     * matching pushes.
     */
    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    /**
     * Also ignored here; the push SDK uses this builder for pushes that name no other.
     */
    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, (int) notification.notificationId);
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, notification.title);
        intent.putExtra(EXTRA_ALERT, notification.content);
        intent.putExtra(EXTRA_EXTRA, notification.extras);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, notification.broadcastTime,
                pendingIntent(context, notification.notificationId, intent));
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("local", new HashSet<String>()));
        ids.add(String.valueOf(notification.notificationId));
        prefs(context).edit().putStringSet("local", ids).commit();
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context, notificationId, intent));
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("local", new HashSet<String>()));
        ids.remove(String.valueOf(notificationId));
        prefs(context).edit().putStringSet("local", ids).commit();
    }

    public static void clearLocalNotifications(Context context) {
        for (String id : new HashSet<>(prefs(context).getStringSet("local", new HashSet<String>()))) {
            removeLocalNotification(context, Long.parseLong(id));
        }
    }

    private static PendingIntent pendingIntent(Context context, long id, Intent intent) {
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
