package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;

class ChooseTagActivitiy$9 implements View.OnClickListener {
    final ChooseTagActivitiy this$0;
    final AlertDialog val$dialog;
    final int val$id;
    final EditText val$text;

    ChooseTagActivitiy$9(ChooseTagActivitiy chooseTagActivitiy, EditText editText, int i, AlertDialog alertDialog) {
        this$0=chooseTagActivitiy;
        val$text = editText;
        val$id = i;
        val$dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed and must not be blank. The update uses the server id captured at
        // long-press time.
        String tagName = val$text.getText().toString().trim();
        if (!tagName.equals("")) {
            this$0.updateTag(val$id, tagName);
            KeyBoardUtil.hideKeyboard(val$text, this$0);
            this$0.btnCreateComplete.setVisibility(View.VISIBLE);
            val$dialog.dismiss();
        } else {
            ToastUtil.showToast(this$0, "输入标签不能为空");
        }
    }
}
