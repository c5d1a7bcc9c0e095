/*
 * Binds the reminder screen's title and remind-time texts, the tappable detail layout and the
 * close text into NotifyActivity's fields, and reset nulls all four. inject needs the layout to be
 * set first. Each description string is only the name shown in ButterKnife's error if its id is
 * missing.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class NotifyActivity$$ViewInjector {
    public static void inject(Finder finder, final NotifyActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_activity_detail_title, "field 'tvActivityDetailTitle'");
        target.titleView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.tv_remind, "field 'tvRemind'");
        target.remindView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.ll_activity_detail, "field 'llActivityDetail'");
        target.detailLayout = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.tv_close, "field 'tvClose'");
        target.closeView = (android.widget.TextView) view;
    }

    public static void reset(NotifyActivity target) {
        target.titleView = null;
        target.remindView = null;
        target.detailLayout = null;
        target.closeView = null;
    }
}
