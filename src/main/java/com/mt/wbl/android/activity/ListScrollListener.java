/*
 * Loads older chat history when the message list comes to rest at its top, one page of 20 at a
 * time, from the activity's conversation. loadingMore blocks a second load while one is running.
 * hasMoreMessages stops all further loads once a page comes back short.
 */
package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.AbsListView;

import com.easemob.chat.EMMessage;

import java.util.List;

class ListScrollListener
    implements android.widget.AbsListView.OnScrollListener {

    final MiActivity activity;

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // A load starts only when the list is idle at row 0, no load is already running
                // and more history may exist.
                if (view.getFirstVisiblePosition() == 0 && !activity.loadingMore && activity.hasMoreMessages) {
                    activity.loadingMore = true;
                    activity.pbLoadMore.setVisibility(View.VISIBLE);
                    EMMessage firstMessage = activity.conversation.getAllMessages().get(0);
                    List<EMMessage> messages;
                    try {
                        // Fetches up to 20 messages older than the earliest one in memory. On
                        // failure the spinner and the flag are reset and nothing else changes.
                        messages = activity.conversation.loadMoreMsgFromDB(firstMessage.getMsgId(), 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.pbLoadMore.setVisibility(View.GONE);
                        activity.loadingMore = false;
                        break;
                    }
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (messages.size() != 0) {
                        if (messages.size() > 0)
                            activity.messageAdapter.refreshAndScrollTo(messages.size() - 1);
                        // A page shorter than 20, such as 7, turns off further loading.
                        if (messages.size() != 20)
                            activity.hasMoreMessages = false;
                    } else {
                        activity.hasMoreMessages = false;
                    }
                    activity.pbLoadMore.setVisibility(View.GONE);
                    activity.loadingMore = false;
                }
                break;
            default:
                break;
        }
    }

    ListScrollListener(MiActivity activity) {
        this.activity = activity;
    }
}
