/*
 * Holds what every wheel adapter shares. Subclasses supply the item count and the text for each
 * index, while this class keeps the text size, colour and item width that the wheel reads back
 * through the getters. The three settings are plain fields with no checks, so any value set is
 * returned unchanged until it is set again.
 */
package com.mt.wbl.android.widget.WheelView.adapter;

import android.content.Context;

/**
 * <p>
 * Items of a {@link com.mt.wbl.android.widget.WheelView.WheelView} as text, with the text size,
 * colour and item width the wheel draws them with.
 * </p>
 */
public abstract class BaseWheelAdapter {

    /**
     * Text size in sp used until setTextSize() is called.
     */
    public static final int DEFAULT_TEXT_SIZE = 18;
    /**
     * An ARGB colour int, in the form setTextColor() takes; it is used until setTextColor() is
     * called.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    protected final Context context;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int textColor = DEFAULT_TEXT_COLOR;
    /**
     * Stays 0 unless setItemWidth() or setItemSize() is called.
     */
    private int itemWidth;

    protected BaseWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the number of items
     */
    public abstract int getItemsCount();

    /**
     * @return the text of item index, or null if there is no such item
     */
    public abstract String getItemText(int index);

    /**
     * @param textSize text size in sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The width in dp the wheel asks for when its own width is wrap_content; 0 fits the widest
     * text.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Same as {@link #setItemWidth(int)}.
     */
    public void setItemSize(int itemSize) {
        setItemWidth(itemSize);
    }

    public int getItemWidth() {
        return itemWidth;
    }
}
