/*
 * Binds the four views SexSelectActivity uses into its package-private fields, looking each one up
 * by id in the given source, and reset sets them all back to null.
 */
package com.mt.wbl.android.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class SexSelectActivity$$ViewInjector {

    /**
     * Each view is cast to the field's type. The quoted text names the field in ButterKnife's
     * error when the id is missing from the source.
     */
    public static void inject(Finder finder, SexSelectActivity target, Object source) {
        target.ivSexSelectWomen = (ImageView) finder.findRequiredView(source, R.id.iv_sex_select_women, "field 'ivSexSelectWomen'");
        target.rlSexSelectWomen = (RelativeLayout) finder.findRequiredView(source, R.id.rl_sex_select_women, "field 'rlSexSelectWomen'");
        target.ivSexSelectMan = (ImageView) finder.findRequiredView(source, R.id.iv_sex_select_man, "field 'ivSexSelectMan'");
        target.rlSexSelectMan = (RelativeLayout) finder.findRequiredView(source, R.id.rl_sex_select_man, "field 'rlSexSelectMan'");
    }

    public static void reset(SexSelectActivity target) {
        target.ivSexSelectWomen = null;
        target.rlSexSelectWomen = null;
        target.ivSexSelectMan = null;
        target.rlSexSelectMan = null;
    }
}
