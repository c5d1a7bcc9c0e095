/*
 * Computes its items from the range instead of storing them: the count is maxValue - minValue + 1,
 * and item i reads as minValue + i in decimal.
 */
package com.mt.wbl.android.widget.WheelView.adapter;

import android.content.Context;

/**
 * <p>
 * The numbers from min to max, both included; item 0 is min.
 * </p>
 */
public class NumericWheelAdapter extends BaseWheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // A reversed range yields no items: min 5 and max 3 give max(0, -1) = 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(minValue + index);
    }
}
