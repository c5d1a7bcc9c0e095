/*
 * Confirm button of the rename dialog. It checks the new name, passes it with the tag id to
 * updateTag, hides the keyboard, shows btnCreateComplete and closes the dialog. The id is fixed
 * when the listener is built, so each listener belongs to one open dialog.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

class EditTagConfirmListener implements View.OnClickListener {
    final ChooseTagActivitiy activity;
    final AlertDialog dialog;
    final int id;
    final EditText text;

    EditTagConfirmListener(ChooseTagActivitiy activity, EditText text, int id, AlertDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed and must not be blank. The update uses the server id captured at
        // long-press time.
        String tagName = text.getText().toString().trim();
        if (!tagName.equals("")) {
            activity.updateTag(id, tagName);
            KeyBoardUtil.hideKeyboard(text, activity);
            activity.btnCreateComplete.setVisibility(View.VISIBLE);
            dialog.dismiss();
        } else {
            ToastUtil.showToast(activity, "输入标签不能为空");
        }
    }
}
