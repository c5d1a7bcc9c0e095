/*
 * Cancel button of the unfriend confirmation dialog shown by FriendDetailsActivity. It holds both
 * the activity and the dialog but only uses the dialog.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel only closes the dialog. No request is sent and nothing changes.
 */
class UnfriendCancelListener implements View.OnClickListener {
    UnfriendCancelListener(FriendDetailsActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }
    final FriendDetailsActivity activity;
    final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
