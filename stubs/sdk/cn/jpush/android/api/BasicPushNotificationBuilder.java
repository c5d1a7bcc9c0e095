/*
 * Stand-in for the push SDK's notification builder: it only keeps the small icon.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;

    /**
     * The context is ignored and nothing here builds notifications, unlike the push SDK, whose
     * builders shape the notifications it posts.
     */
    public BasicPushNotificationBuilder(Context context) {
    }
}
