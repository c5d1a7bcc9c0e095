package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.AbsListView;

import com.easemob.chat.EMMessage;

import java.util.List;

class ListScrollListener
    implements android.widget.AbsListView.OnScrollListener {

    final MiActivity activity;

    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }

    public void onScrollStateChanged(AbsListView abslistview, int i) {
        switch (i) {
            case SCROLL_STATE_IDLE:
                // Loads older messages only when idle at the top, not already loading, and more
                // may exist.
                if (abslistview.getFirstVisiblePosition() == 0 && !activity.loadingMore && activity.hasMoreMessages) {
                    activity.loadingMore = true;
                    activity.pbLoadMore.setVisibility(View.VISIBLE);
                    EMMessage message = activity.conversation.getAllMessages().get(0);
                    List<EMMessage> list;
                    try {
                        // Fetches up to 20 messages older than the first one shown.
                        list = activity.conversation.loadMoreMsgFromDB(message.getMsgId(), 20);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        activity.pbLoadMore.setVisibility(View.GONE);
                        activity.loadingMore = false;
                        break;
                    }
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                    }
                    if (list.size() != 0) {
                        // Scrolls to the last loaded row so the view stays where it was; for
                        // example, 12 loaded scrolls to index 11.
                        if (list.size() > 0)
                            activity.messageAdapter.refreshAndScrollTo(list.size() - 1);
                        // A page shorter than 20, or an empty one, means the database has no older
                        // messages.
                        if (list.size() != 20)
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
