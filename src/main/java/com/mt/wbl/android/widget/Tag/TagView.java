/*
 * A plain CheckBox subclass with the three standard constructors; TagListView hides its button and
 * sets its text, background and checked state from a Tag.
 */
package com.mt.wbl.android.widget.Tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A checkable button showing the title of one {@link Tag}; used by {@link TagListView}.
 */
public class TagView extends CheckBox {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
