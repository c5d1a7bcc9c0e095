/*
 * Confirm button of the unfriend dialog in FriendDetailsActivity. The dialog is dismissed before
 * unfriend() is called, so it is already closed while the request runs.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Confirm closes the dialog, then sends the unfriend request. The screen closes only if the server
 * reports success.
 */
class UnfriendConfirmListener implements View.OnClickListener {
    UnfriendConfirmListener(FriendDetailsActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }
    final FriendDetailsActivity activity;
    final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.unfriend();
    }
}
