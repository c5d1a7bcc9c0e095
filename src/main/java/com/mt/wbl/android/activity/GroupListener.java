/*
 * Closes the chat room screen with a toast when the user is removed from the group it shows, or
 * when that group is dissolved. Both callbacks read their text first and then post to the UI
 * thread. There the group id is compared with the activity's chatId, and events for other groups
 * are ignored.
 */
package com.mt.wbl.android.activity;

import com.easemob.chat.GroupReomveListener;
import com.mt.wbl.android.R;
import com.mt.wbl.android.util.ToastUtil;

/**
 * 监测群组解散或者被T事件
 */
class GroupListener extends GroupReomveListener {
	/**
	 * The screen to close; its chatId is read each time an event arrives, not when the listener is
	 * made.
	 */
	final ChatRoomActivity activity;

	GroupListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserRemoved(final String groupId, String groupName) {
		// The resource string is read on the listener's thread. The toast and finish run on the UI
		// thread, and only when the event is for the group shown.
		final String removedText = activity.getResources().getString(R.string.removed_from_group);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.chatId.equals(groupId)) {
					ToastUtil.showToastCompat(activity, removedText);
					activity.finish();
				}
			}
		});
	}

	@Override
	public void onGroupDestroy(final String groupId, String groupName) {
		// 群组解散正好在此页面，提示群组被解散，并finish此页面
		final String dissolvedText = activity.getResources().getString(R.string.group_dissolved);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.chatId.equals(groupId)) {
					ToastUtil.showToastCompat(activity, dissolvedText);
					activity.finish();
				}
			}
		});
	}

}
