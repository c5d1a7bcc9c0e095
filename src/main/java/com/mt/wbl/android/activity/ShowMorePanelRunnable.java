package com.mt.wbl.android.activity;

import android.view.View;

class ShowMorePanelRunnable
    implements Runnable {

    final MiActivity activity;

    public void run() {
        // Posted 200 ms after the keyboard is hidden.
        activity.more.setVisibility(View.VISIBLE);
    }

    ShowMorePanelRunnable(MiActivity activity) {
        this.activity = activity;
    }
}
