/*
 * Hides the soft keyboard whenever the message list is touched.
 */
package com.mt.wbl.android.activity;

import android.view.MotionEvent;
import android.view.View;

import com.mt.wbl.android.util.KeyBoardUtil;

class HideKeyboardTouchListener
    implements android.view.View.OnTouchListener {

    final MiActivity activity;

    public boolean onTouch(View view, MotionEvent event) {
        KeyBoardUtil.hideKeyboard(activity.etChatRoomContent, activity);
        // Returning false leaves the event to the list, so scrolling and taps still work.
        return false;
    }

    HideKeyboardTouchListener(MiActivity activity) {
        this.activity = activity;
    }
}
