/*
 * Sets the recording overlay's mic image to micDrawables[what] for each message; what must lie in
 * 0 to 13, or the lookup throws.
 */
package com.mt.wbl.android.activity;

import android.os.Handler;
import android.os.Message;

class MicDrawableHandler extends Handler {
    final MiActivity activity;

    MicDrawableHandler(MiActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        activity.micImage.setImageDrawable(activity.micDrawables[message.what]);
    }
}
