/*
 * Stores the signed-in chat account in the default SharedPreferences. In onInit it also builds the
 * settings model and the notifier, which share those preferences. onInit must run before any other
 * method, because every getter and setter reads preferences or appContext. getInstance returns the
 * last instance constructed.
 */
package com.mt.wbl.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mt.wbl.android.dao.DbOpenHelper;

/**
 * Holds the signed-in account for the chat SDK: the chat user name (the uqid), the MD5 password
 * and the API token, kept in SharedPreferences so a session survives a restart.
 */
public class HXSDKHelper {

    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "pwd";
    private static final String PREF_TOKEN = "token";

    private static HXSDKHelper me;

    protected Context appContext;
    private SharedPreferences preferences;
    private HXSDKModel model;
    private HXNotifier notifier;

    public HXSDKHelper() {
        // Registers the most recent instance, so getInstance returns null until one is
        // constructed.
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized void onInit(Context context) {
        appContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        model = new HXSDKModel(preferences);
        notifier = new HXNotifier(context, model);
    }

    public HXSDKModel getModel() {
        return model;
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * The current chat user; it names the user's database file.
     */
    public String getUserName() {
        return preferences.getString(PREF_USERNAME, null);
    }

    /**
     * A new user gets their own database file: the helper of the previous one is closed.
     */
    public void setUsername(String username) {
        String previous = getUserName();
        // This comparison handles null. A change from null to "a", or from "a" to "b", closes the
        // database, while "a" to "a" and null to null do not.
        if (previous == null ? username != null : !previous.equals(username)) {
            DbOpenHelper.getInstance(appContext).closeDB();
        }
        // commit writes synchronously, so the value is stored before the method returns; putting
        // null removes the key.
        preferences.edit().putString(PREF_USERNAME, username).commit();
    }

    public String getPassword() {
        return preferences.getString(PREF_PASSWORD, null);
    }

    public void setPassword(String password) {
        preferences.edit().putString(PREF_PASSWORD, password).commit();
    }

    public String getToken() {
        return preferences.getString(PREF_TOKEN, null);
    }

    public void setToken(String token) {
        preferences.edit().putString(PREF_TOKEN, token).commit();
    }

    /**
     * Whether an account is stored, so the app can open without asking to sign in.
     */
    public boolean isLoggedIn() {
        // Both values must be present, and logout clears only the password, which is enough to
        // make this false.
        return getUserName() != null && getPassword() != null;
    }

    /**
     * Signs out of the chat server and forgets the password, so the next start asks to sign in.
     * The token stays until the server's sign-out has used it.
     */
    public void logout(final EMCallBack callback) {
        // The password is cleared before the server call, so the app counts as signed out even if
        // that call fails.
        setPassword(null);
        EMChatManager.getInstance().logout(callback);
    }
}
