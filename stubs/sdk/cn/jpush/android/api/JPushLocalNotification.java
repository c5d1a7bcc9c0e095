/*
 * Stand-in for the push SDK's local notification: id, time, title, text and JSON extras.
 */
package cn.jpush.android.api;

public class JPushLocalNotification {
    long notificationId;
    long broadcastTime;
    String title;
    String content;
    String extras;

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
