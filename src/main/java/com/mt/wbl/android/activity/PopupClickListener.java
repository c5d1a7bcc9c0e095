package com.mt.wbl.android.activity;

import android.view.View;

class PopupClickListener
    implements android.view.View.OnClickListener {

    final MiActivity activity;

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;

            // The first two ids start the camera or the picker, and each of those closes the popup
            // itself.
            case 2131559071:
                activity.takePhoto();
                return;

            case 2131559072:  
                activity.pickImage();
                return;

            // Falls through to close the popup; any id not listed returns without action.
            case 2131559073:  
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
