/*
 * Shows the send button when the input box holds text and the photo button when it is empty, so
 * after each change exactly one of the two is visible. Only onTextChanged acts; the other two
 * callbacks do nothing.
 */
package com.mt.wbl.android.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

class InputTextWatcher
    implements android.text.TextWatcher {

    final MiActivity activity;

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            activity.btnChatRoomPhotos.setVisibility(View.GONE);
            activity.btnChatRoomSend.setVisibility(View.VISIBLE);
            return;
        } else {
            activity.btnChatRoomPhotos.setVisibility(View.VISIBLE);
            activity.btnChatRoomSend.setVisibility(View.GONE);
            return;
        }
    }

    InputTextWatcher(MiActivity activity) {
        this.activity = activity;
    }
}
