/*
 * Closes the chat screen it was built with after a toast saying the user was removed as a friend,
 * whatever the incoming intent holds.
 */
package com.mt.wbl.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mt.wbl.android.util.ToastUtil;

/**
 * 被删除好友广播接收者
 * 
 */
class DeleteBroadcastReceiver extends BroadcastReceiver {
	final ChatRoomActivity activity;
	DeleteBroadcastReceiver(ChatRoomActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String deleteName = "你被对方删除好友";
		ToastUtil.showToastCompat(activity, deleteName);
		activity.finish();
	}
}
