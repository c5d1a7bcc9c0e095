package com.mt.wbl.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mt.wbl.android.R;

class ExpressionPageChangeListener
    implements ViewPager.OnPageChangeListener {

    final MiActivity activity;

    public void onPageScrollStateChanged(int i) {
    }

    public void onPageScrolled(int i, float f, int j) {
    }

    public void onPageSelected(int i) {
        ((View)activity.dotViews.get(activity.currentPage)).setBackgroundResource(R.drawable.c_pagefocusnormal);
        ((View)activity.dotViews.get(i)).setBackgroundResource(R.drawable.c_pagefocused);
        activity.currentPage = i;
    }

    ExpressionPageChangeListener(MiActivity activity) {
        this.activity = activity;
    }
}
