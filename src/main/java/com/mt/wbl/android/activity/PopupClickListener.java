/*
 * Routes taps inside the photo popup. Take photo and choose photo go to the activity, which
 * dismisses the popup itself. Cancel dismisses it if it is showing. Any other id, including the
 * popup background, returns without action.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.R;

class PopupClickListener
    implements android.view.View.OnClickListener {

    final MiActivity activity;

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;

            case R.id.btn_take_photo:
                activity.takePhoto();
                return;

            case R.id.btn_choose_photo:
                activity.pickImage();
                return;

            case R.id.btn_cancel:
                break;
        }
        if (activity.photoPopup.isShowing()) {
            activity.photoPopup.dismiss();
            return;
        } else {
            return;
        }
    }

    PopupClickListener(MiActivity activity) {
        this.activity = activity;
    }
}
