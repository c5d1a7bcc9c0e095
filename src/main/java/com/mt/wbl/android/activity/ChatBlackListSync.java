/*
 * Mirrors the friend's blocked flag into the chat SDK's blacklist by adding or removing
 * activity.uqid. The SDK calls can throw EaseMobException. A failure is only printed and logged:
 * nothing retries and messageBlocked is not rolled back, so the two can drift apart.
 */
package com.mt.wbl.android.activity;

import android.util.Log;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

/**
 * Started on its own thread by syncMessageBlock. It reads messageBlocked when it runs, not when it
 * was started.
 */
class ChatBlackListSync implements Runnable {
    ChatBlackListSync(FriendDetailsActivity activity) {
        this.activity = activity;
    }
    final FriendDetailsActivity activity;

    @Override
    public void run() {
        // Because the flag is read here, a toggle made between starting and running this task
        // decides the outcome.
        if(activity.messageBlocked){
            try {
                EMContactManager.getInstance().addUserToBlackList(activity.uqid, true);
            } catch (EaseMobException e) {
                e.printStackTrace();
                Log.d("FriendDetailsActivity", "add black list error -> " + e.toString());
            }
        }else{
            try {
                EMContactManager.getInstance().deleteUserFromBlackList(activity.uqid);
            } catch (EaseMobException e) {
                e.printStackTrace();
                Log.d("FriendDetailsActivity", "delete black list error -> " + e.toString());
            }
        }
    }
}
