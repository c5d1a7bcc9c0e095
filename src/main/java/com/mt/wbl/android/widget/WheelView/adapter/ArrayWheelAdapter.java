/*
 * Feeds the wheel an array: the count is its length, 0 for a null array, and an item's text is its
 * element's toString(), empty for a null element and null for an index outside 0..count-1.
 */
package com.mt.wbl.android.widget.WheelView.adapter;

import android.content.Context;

/**
 * <p>
 * The items of an array, shown with toString().
 * </p>
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
