/*
 * Keeps the expression pager's dot indicators in step with the selected page, using the
 * currentPage and dotViews it shares with the activity.
 */
package com.mt.wbl.android.activity;

import android.support.v4.view.ViewPager;

import com.mt.wbl.android.R;

class ExpressionPageChangeListener
    implements ViewPager.OnPageChangeListener {

    final MiActivity activity;

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // The old dot must be reset before currentPage is overwritten, and position must index
        // dotViews, which holds two dots.
        activity.dotViews.get(activity.currentPage).setBackgroundResource(R.drawable.c_pagefocusnormal);
        activity.dotViews.get(position).setBackgroundResource(R.drawable.c_pagefocused);
        activity.currentPage = position;
    }

    ExpressionPageChangeListener(MiActivity activity) {
        this.activity = activity;
    }
}
