package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

class ChooseTagActivitiy$5 implements View.OnClickListener {
    final ChooseTagActivitiy this$0;
    final AlertDialog val$dialog;
    final EditText val$text;

    ChooseTagActivitiy$5(ChooseTagActivitiy chooseTagActivitiy, EditText editText, AlertDialog alertDialog) {
        this$0=chooseTagActivitiy;
        val$text = editText;
        val$dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed, so blank input keeps the dialog open and shows a toast instead.
        String tagName = val$text.getText().toString().trim();
        if (!tagName.equals("")) {
            // The request starts before the dialog closes. The list changes only when the response
            // arrives.
            this$0.createTag(tagName);
            KeyBoardUtil.hideKeyboard(val$text, this$0);
            this$0.btnCreateComplete.setVisibility(View.VISIBLE);
            val$dialog.dismiss();
        } else {
            ToastUtil.showToast(this$0, "输入标签不能为空");
        }
    }
}
