package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class NotifyActivity$$ViewInjector {
    public static void inject(Finder finder, final NotifyActivity target, Object source) {
        View view;
        // Binds the four views used by NotifyActivity. Each one is required, and a missing view
        // fails inject with the quoted field name.
        view = finder.findRequiredView(source, 2131558536, "field 'tvActivityDetailTitle'");
        target.titleView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, 2131558576, "field 'tvRemind'");
        target.remindView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, 2131558522, "field 'llActivityDetail'");
        target.detailLayout = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, 2131559031, "field 'tvClose'");
        target.closeView = (android.widget.TextView) view;
    }

    /**
     * Clears all four view references.
     */
    public static void reset(NotifyActivity target) {
        target.titleView = null;
        target.remindView = null;
        target.detailLayout = null;
        target.closeView = null;
    }
}
