/*
 * Requests the next page of favorites. The page is anchored on the act_id of the last item shown,
 * which is stored in activity.lastId before loadList is called with it.
 */
package com.mt.wbl.android.activity;

class CollectionLoadMoreRunnable implements Runnable {
    CollectionLoadMoreRunnable(CollectionActivity activity) {
        this.activity = activity;
    }
    final CollectionActivity activity;

    @Override
    public void run() {
        int pos = activity.lvCollection.getLastVisiblePosition();
        // The footer is at size()+1, so subtracting 2 gives the last item's index. With 10 items,
        // 11 - 2 = 9.
        pos = pos - 2;
        activity.lastId = activity.details.get(pos).getAct_id();
        activity.loadList(activity.lastId);
    }
}
