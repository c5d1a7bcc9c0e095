package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel only closes the dialog. No request is sent and nothing changes.
 */
class FriendDetailsActivity$5 implements View.OnClickListener {
    FriendDetailsActivity$5(FriendDetailsActivity activity, AlertDialog alertDialog) {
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
