/*
 * Switches the input row's background between the focused and normal drawables as the text box
 * gains or loses focus; it starts from the normal background set in initListeners.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.R;

class InputFocusListener
    implements android.view.View.OnFocusChangeListener {

    final MiActivity activity;

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.rlChatRoomContent.setBackgroundResource(R.drawable.chat_bottom_bg_focused);
            return;
        } else {
            activity.rlChatRoomContent.setBackgroundResource(R.drawable.chat_bottom_bg);
            return;
        }
    }

    InputFocusListener(MiActivity activity) {
        this.activity = activity;
    }
}
