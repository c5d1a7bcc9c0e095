/*
 * A GridView that swallows move events at dispatch and leaves down, up and all other events to the
 * normal path.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consume move events so the grid itself never scrolls
        boolean dispatch = true;
        // Returning true reports the move as handled, so the gesture keeps arriving at this view
        // while neither the items nor the scrolling ever see it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dispatch = true;
        } else {
            dispatch = super.dispatchTouchEvent(ev);
        }

        return dispatch;
    }
}
