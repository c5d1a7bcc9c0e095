package com.mt.wbl.android.activity;

import android.view.MotionEvent;
import android.view.View;

import com.mt.wbl.android.util.KeyBoardUtil;

class BaiduSearchActivity$2 implements View.OnTouchListener {
    BaiduSearchActivity$2(BaiduSearchActivity finder) {
        activity = finder;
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
