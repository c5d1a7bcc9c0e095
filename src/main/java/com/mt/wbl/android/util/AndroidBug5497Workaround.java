/*
 * On every layout pass, compares the bottom of the visible window area with the root view's height
 * for the first child of the activity's content frame. When the gap is large enough to be a
 * keyboard, the child is sized to the visible bottom; otherwise it fills its parent again.
 */
package com.mt.wbl.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a window with a translucent status bar, adjustResize does not shrink the content when the
 * soft keyboard shows. This sizes the content to the visible part of the window instead.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // No reference needs keeping, because the listener that the constructor registers holds
        // the instance.
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // Acting only on a change stops requestLayout from retriggering this endlessly, and a
        // bottom of 0 is ignored.
        if (usableHeight != usableHeightPrevious && usableHeight > 0) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeight;
            // Worked example with a 1920 px root. A visible bottom of 1100 leaves a gap of 820,
            // more than 480, so the height becomes 1100. A bottom of 1800 leaves only 120, so the
            // height goes back to MATCH_PARENT.
            if (keyboardHeight > fullHeight / 4) {
                layoutParams.height = usableHeight;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
