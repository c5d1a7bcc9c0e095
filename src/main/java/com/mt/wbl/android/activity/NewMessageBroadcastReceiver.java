/*
 * Receives the new-message broadcast registered in initMessages and aborts it so it goes no
 * further. A message from this chat's peer refreshes the list and jumps to the last row. A message
 * from any other sender is passed to the activity's showNotification.
 */
package com.mt.wbl.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

class NewMessageBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        abortBroadcast();

        String username = intent.getStringExtra("from");
        String msgid = intent.getStringExtra("msgid");
        //根据消息ID获取新消息
        EMMessage message = EMChatManager.getInstance().getMessage(msgid);
        if (!username.equals(MiActivity.TO_USERID)) {
            activity.showNotification(message);
        } else {
            // 当前会话的新消息，刷新页面
            activity.messageAdapter.refresh();
            activity.lvChatRoom.setSelection(activity.lvChatRoom.getCount() - 1);
        }

    }

    final MiActivity activity;

    NewMessageBroadcastReceiver(MiActivity activity) {
        this.activity = activity;
    }
}
