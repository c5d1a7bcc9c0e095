/*
 * Hides the keyboard of the activity's search input on every touch of the view this listener is
 * set on, and lets the touch pass on unchanged.
 */
package com.mt.wbl.android.activity;

import android.view.MotionEvent;
import android.view.View;

import com.mt.wbl.android.util.KeyBoardUtil;

class SearchHistoryTouchListener implements View.OnTouchListener {
    SearchHistoryTouchListener(BaiduSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyBoardUtil.hideKeyboard(activity.searchKeyInput, activity);
        // Returning false leaves the touch unconsumed, so scrolling and item clicks on the list
        // still work.
        return false;
    }

    final BaiduSearchActivity activity;
}
