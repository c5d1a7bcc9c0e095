package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mt.wbl.android.util.KeyBoardUtil;

class ChooseTagActivitiy$10 implements View.OnClickListener {
    final ChooseTagActivitiy this$0;
    final AlertDialog val$dialog;
    final EditText val$text;

    ChooseTagActivitiy$10(ChooseTagActivitiy chooseTagActivitiy, EditText editText, AlertDialog alertDialog) {
        this$0=chooseTagActivitiy;
        val$text = editText;
        val$dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtil.hideKeyboard(val$text, this$0);
        this$0.btnCreateComplete.setVisibility(View.VISIBLE);
        val$dialog.dismiss();
    }
}
