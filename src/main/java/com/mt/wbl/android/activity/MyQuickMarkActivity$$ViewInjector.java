/*
 * Binds the five views of the quick-mark layout into MyQuickMarkActivity's package-private fields,
 * casting each one to its widget type, and reset clears them again. inject looks each id up in
 * source, so it only works once the layout is set. findRequiredView is given a description naming
 * the field, for its error when an id is absent.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class MyQuickMarkActivity$$ViewInjector {
    public static void inject(Finder finder, final MyQuickMarkActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_myself_quickmark_icon, "field 'avatarView'");
        target.avatarView = (com.mt.wbl.android.widget.CircleImageView) view;
        view = finder.findRequiredView(source, R.id.iv_myself_quickmark_name, "field 'nameView'");
        target.nameView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.iv_myself_quickmark_sex, "field 'sexView'");
        target.sexView = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_myself_quickmark_location, "field 'locationView'");
        target.locationView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.iv_myself_quickmark, "field 'qrCodeView'");
        target.qrCodeView = (android.widget.ImageView) view;
    }

    /**
     * Nulls the same five fields that inject sets.
     */
    public static void reset(MyQuickMarkActivity target) {
        target.avatarView = null;
        target.nameView = null;
        target.sexView = null;
        target.locationView = null;
        target.qrCodeView = null;
    }
}
