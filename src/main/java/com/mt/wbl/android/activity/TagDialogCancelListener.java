/*
 * Cancel button of the tag name dialog in ChooseTagActivitiy. It hides the keyboard of the
 * dialog's text field, shows btnCreateComplete again and dismisses the dialog without sending
 * anything.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;

class TagDialogCancelListener implements View.OnClickListener {
    final ChooseTagActivitiy activity;
    final AlertDialog dialog;
    final EditText text;

    TagDialogCancelListener(ChooseTagActivitiy activity, EditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtil.hideKeyboard(text, activity);
        activity.btnCreateComplete.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
