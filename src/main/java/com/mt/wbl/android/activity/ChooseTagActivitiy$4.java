package com.mt.wbl.android.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.wbl.android.util.KeyBoardUtil;

class ChooseTagActivitiy$4 implements TextView.OnEditorActionListener {
    final ChooseTagActivitiy this$0;
    final EditText val$text;

    ChooseTagActivitiy$4(ChooseTagActivitiy chooseTagActivitiy, EditText editText) {
        this$0=chooseTagActivitiy;
        val$text = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action hides the keyboard and restores the button; the dialog stays open.
        // Returning false leaves the default handling in place.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            KeyBoardUtil.hideKeyboard(val$text, this$0);
            this$0.btnCreateComplete.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
