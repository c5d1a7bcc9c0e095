/*
 * Handles the keyboard action key of the tag name field in ChooseTagActivitiy and restores
 * btnCreateComplete when GO is pressed.
 */
package com.mt.wbl.android.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.wbl.android.util.KeyBoardUtil;

class TagDialogEditorActionListener implements TextView.OnEditorActionListener {
    final ChooseTagActivitiy activity;
    final EditText text;

    /**
     * The keyboard is hidden through the stored text field, not through the v argument passed to
     * onEditorAction.
     */
    TagDialogEditorActionListener(ChooseTagActivitiy activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action hides the keyboard and restores the button; the dialog stays open.
        // Returning false leaves the default handling in place.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            KeyBoardUtil.hideKeyboard(text, activity);
            activity.btnCreateComplete.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
