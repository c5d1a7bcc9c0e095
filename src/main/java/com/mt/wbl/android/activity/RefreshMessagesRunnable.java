/*
 * Refreshes the message list and scrolls to its end; MiActivity runs it through runOnUiThread.
 */
package com.mt.wbl.android.activity;

class RefreshMessagesRunnable
    implements Runnable {

    final MiActivity activity;

    public void run() {
        activity.messageAdapter.refreshAndScrollToBottom();
    }

    RefreshMessagesRunnable(MiActivity activity) {
        this.activity = activity;
    }
}
