/*
 * Handles the chat SDK's new-message broadcast while the chat room is registered to receive it. It
 * looks the message up by the id in the intent, works out which conversation it belongs to, and
 * then either raises a notification or refreshes the open list.
 */
package com.mt.wbl.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * 新消息广播接收者
 */
class ChatRoomNewMessageReceiver extends BroadcastReceiver {
	final ChatRoomActivity activity;
	ChatRoomNewMessageReceiver(ChatRoomActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stops receivers with lower priority from getting this ordered broadcast while the chat
		// is open.
		abortBroadcast();

		String username = intent.getStringExtra("from");
		String msgid = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgid);
		// A group message belongs to its group, not to its sender.
		if (message.getChatType() == EMMessage.ChatType.GroupChat)
			username = message.getTo();
		// Messages for another chat raise a notification. Messages for this chat refresh the
		// list and scroll to the end.
		if (!username.equals(activity.chatId)) {
			// 消息不是发给当前会话
			activity.showNotification(message);
		} else {
			activity.messageAdapter.refresh();
			// Selecting count - 1 scrolls to the newest row; with 25 rows it selects position 24.
			activity.messageList.setSelection(activity.messageList.getCount() - 1);
		}
	}
}
