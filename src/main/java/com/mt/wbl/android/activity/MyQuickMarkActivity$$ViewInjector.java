package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

/**
 * Binds five views from the quick-mark layout into the activity's package-visible fields, so those
 * fields must not become private.
 */
public class MyQuickMarkActivity$$ViewInjector {
    /**
     * Each lookup is required. If a view is missing, inject fails at that point with the quoted
     * field name in the message.
     */
    public static void inject(Finder finder, final MyQuickMarkActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131559015, "field 'ivMyselfQuickmarkIcon'");
        target.avatarView = (com.mt.wbl.android.widget.CircleImageView) view;
        view = finder.findRequiredView(source, 2131559016, "field 'ivMyselfQuickmarkName'");
        target.nameView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, 2131559017, "field 'ivMyselfQuickmarkSex'");
        target.sexView = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, 2131559018, "field 'ivMyselfQuickmarkLocation'");
        target.locationView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, 2131559019, "field 'ivMyselfQuickmark'");
        target.qrCodeView = (android.widget.ImageView) view;
    }

    /**
     * Clears every bound field so the activity no longer holds its views.
     */
    public static void reset(MyQuickMarkActivity target) {
        target.avatarView = null;
        target.nameView = null;
        target.sexView = null;
        target.locationView = null;
        target.qrCodeView = null;
    }
}
