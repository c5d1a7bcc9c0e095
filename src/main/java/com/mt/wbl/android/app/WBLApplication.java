/*
 * Sets up process-wide state when the app starts. It publishes itself and its context through
 * static fields, initializes the chat helper, then the JPush client with a notification style, and
 * finally installs the crash handler. Credentials and the access token are read and written
 * through the shared DemoHXSDKHelper, so callers such as the push receiver get the token via
 * getInstance.
 */
package com.mt.wbl.android.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.mt.wbl.android.R;
import com.mt.wbl.android.entity.Friend;
import com.mt.wbl.android.service.CrashHandler;

import java.util.Map;

public class WBLApplication extends Application {
    private static WBLApplication instance;
    public static Context applicationContext;
    public static String emptyDefault = "";
    public static DemoHXSDKHelper chatSdkHelper = new DemoHXSDKHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        // Uses applicationContext, so it must follow the assignment above.
        chatSdkHelper.onInit(applicationContext);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.push_small_icon;
        // The same builder serves as builder id 1 and as the default.
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        CrashHandler.getInstance().init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static WBLApplication getInstance() {
        return instance;
    }

    public Map<String, Friend> getContacts(){
        return chatSdkHelper.getContactList();
    }

    public String getUsername() {
        return chatSdkHelper.getUsername();
    }

    public String getPassword() {
        return chatSdkHelper.getPassword();
    }

    public void setUsername(String username) {
        chatSdkHelper.setUsername(username);
    }

    public void setPassword(String pwd) {
        chatSdkHelper.setPassword(pwd);
    }

    public String getToken() {
        return chatSdkHelper.getToken();
    }

    public void setToken(String token) {
        chatSdkHelper.setToken(token);
    }

    public void logout(EMCallBack callback){
        chatSdkHelper.logout(callback);
    }

    public final String usernameKey = "username";
}
