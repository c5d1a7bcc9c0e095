package com.mt.wbl.android.activity;

class ShowMorePanelRunnable
    implements Runnable {

    final MiActivity activity;

    public void run() {
        // 0 is View.VISIBLE. Posted 200 ms after the keyboard is hidden.
        activity.more.setVisibility(0);
    }

    ShowMorePanelRunnable(MiActivity activity) {
        this.activity = activity;
    }
}
