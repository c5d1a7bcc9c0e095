package com.mt.wbl.android.widget.WheelView;

/**
 * <p>
 * 滚轮当前项改变时的回调
 * </p>
 */
public interface OnWheelChangedListener {

    /**
     * Called when the current item of the wheel changes, by setCurrentItem() or by scrolling.
     *
     * @param wheel    the wheel whose item changed
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
