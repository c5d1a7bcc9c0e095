/*
 * Confirm button of the create-tag dialog in ChooseTagActivitiy. It checks the typed name, hands
 * it to createTag, hides the keyboard, shows btnCreateComplete and closes the dialog. The dialog
 * and its EditText are passed in, so each listener serves one dialog.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

class CreateTagConfirmListener implements View.OnClickListener {
    final ChooseTagActivitiy activity;
    final AlertDialog dialog;
    final EditText text;

    CreateTagConfirmListener(ChooseTagActivitiy activity, EditText text, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed, so blank input keeps the dialog open and shows a toast instead.
        String tagName = text.getText().toString().trim();
        if (!tagName.equals("")) {
            // The request starts before the dialog closes. The list changes only when the response
            // arrives.
            activity.createTag(tagName);
            KeyBoardUtil.hideKeyboard(text, activity);
            // btnCreateComplete is shown for any accepted name, before the create request has
            // answered.
            activity.btnCreateComplete.setVisibility(View.VISIBLE);
            dialog.dismiss();
        } else {
            ToastUtil.showToast(activity, "输入标签不能为空");
        }
    }
}
