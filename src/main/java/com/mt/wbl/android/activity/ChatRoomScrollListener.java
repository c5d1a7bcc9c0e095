/*
 * Loads older chat history when the list comes to rest at its top. It uses the oldest loaded
 * message as an anchor, asks the conversation for up to 20 older messages from the local database,
 * and redraws the adapter. loadingMore prevents overlapping loads, and hasMoreHistory stops
 * further loads once a short or empty page comes back. The callback runs on the UI thread, so the
 * 300 ms pause runs there too.
 */
package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.AbsListView;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 消息列表滚动监听
 */
class ChatRoomScrollListener implements android.widget.AbsListView.OnScrollListener {

	final ChatRoomActivity activity;

	ChatRoomScrollListener(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到顶部
			if (view.getFirstVisiblePosition() == 0 && !activity.loadingMore && activity.hasMoreHistory) { // 第一个可见的位置
				activity.loadingMore = true;
				activity.progressBar.setVisibility(View.VISIBLE);
				// 获取当前已有消息列表的第一条
				EMMessage firstMessage = activity.conversation.getAllMessages().get(0);
				List<EMMessage> messages;
				try {
					// chatType 1 loads one-to-one history; any other value uses the group loader.
					if (activity.chatType == 1) {
						messages = activity.conversation.loadMoreMsgFromDB(firstMessage.getMsgId(), 20);
					} else {
						messages = activity.conversation.loadMoreGroupMsgFromDB(firstMessage.getMsgId(), 20);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					activity.progressBar.setVisibility(View.GONE);
					activity.loadingMore = false;
					// On failure loadingMore is cleared but hasMoreHistory stays on, so the next
					// idle stop at the top tries again.
					return;
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (messages.size() != 0) {
					// 刷新ListView
					if (messages.size() > 0) {
						// Redraws at size - 1. With 20 loaded that is position 19, just above the
						// previous first row.
						activity.messageAdapter.refreshPosition(messages.size() - 1);
					}

					// A page shorter than 20 means the oldest message has been reached. 20 must
					// match pageSize.
					if (messages.size() != 20)
						activity.hasMoreHistory = false;
				} else {
					activity.hasMoreHistory = false;
				}
				activity.progressBar.setVisibility(View.GONE);
				activity.loadingMore = false;
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
