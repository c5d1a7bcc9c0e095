/*
 * Measures the grid with an AT_MOST height of Integer.MAX_VALUE >> 2, which still fits the spec's
 * size bits, so the grid grows to show every row instead of scrolling.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 用于固定Grid大小
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int expandSpec = MeasureSpec.makeMeasureSpec(
	    		Integer.MAX_VALUE >> 2,
	            MeasureSpec.AT_MOST
	    );
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
