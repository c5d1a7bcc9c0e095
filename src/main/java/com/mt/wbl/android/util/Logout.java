/*
 * Forces a sign-out: clears the app session, stops push delivery and its local notifications,
 * tells the user, and restarts at the sign-in screen in a fresh task.
 */
package com.mt.wbl.android.util;

import android.app.Activity;
import android.content.Intent;

import com.mt.wbl.android.activity.LoginAndRegisterActivity;
import com.mt.wbl.android.app.WBLApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * Signs out when the server no longer accepts the token, and returns to the sign-in screen.
 */
public class Logout {

    public static void logout(Activity activity) {
        WBLApplication.getInstance().logout(null);
        JPushInterface.stopPush(activity.getApplicationContext());
        JPushInterface.clearLocalNotifications(activity.getApplicationContext());
        ToastUtil.showToastCompat(activity, "登录已失效，请重新登录");
        Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
        // NEW_TASK with CLEAR_TASK drops every screen of the old task, so back cannot return into
        // the signed-out app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
