/*
 * Stand-in for the chat SDK's manager. The chat cloud can't be had here: login accepts the
 * account it is given and logout forgets it.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
