/*
 * Fills the view fields of a MyselfInfoActivity from its layout and clears them again. inject
 * looks up each of the fourteen ids through the Finder in the given source and casts each view to
 * its field's type. reset sets the same fields back to null. inject must run after the layout
 * holding these ids is in place, and the fields stay unusable after reset until inject runs again.
 */
package com.mt.wbl.android.activity;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

/**
 * Binds the annotated views of MyselfInfoActivity; findRequiredView fails with the quoted
 * field name when an id is missing from the layout.
 */
public class MyselfInfoActivity$$ViewInjector {
  /**
   * Every lookup is required. An id absent from source fails with the quoted field name, and a
   * view of another class at that id fails on the cast, so the layout and the field types must
   * stay in step. ivMyselfInformationIcon is cast to CircleImageView, the only custom widget in
   * the list.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.MyselfInfoActivity target, Object source) {
    target.ivMyselfInformationBg = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_myself_information_bg, "field 'ivMyselfInformationBg'");
    target.tvMyselfInformationBackground = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_background, "field 'tvMyselfInformationBackground'");
    target.ivMyselfInformationBack = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_myself_information_back, "field 'ivMyselfInformationBack'");
    target.tvMyselfInformationName = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_name, "field 'tvMyselfInformationName'");
    target.rlMyselfInformationName = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_information_name, "field 'rlMyselfInformationName'");
    target.tvMyselfInformationId = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_id, "field 'tvMyselfInformationId'");
    target.rlMyselfInformationQuickmark = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_information_quickmark, "field 'rlMyselfInformationQuickmark'");
    target.tvMyselfInformationSex = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_sex, "field 'tvMyselfInformationSex'");
    target.rlMyselfInformationSex = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_information_sex, "field 'rlMyselfInformationSex'");
    target.tvMyselfInformationRegion = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_region, "field 'tvMyselfInformationRegion'");
    target.rlMyselfInformationRegion = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_information_region, "field 'rlMyselfInformationRegion'");
    target.tvMyselfInformationSign = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_myself_information_sign, "field 'tvMyselfInformationSign'");
    target.rlMyselfInformationSign = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_information_sign, "field 'rlMyselfInformationSign'");
    target.ivMyselfInformationIcon = (com.mt.wbl.android.widget.CircleImageView) finder.findRequiredView(source, R.id.iv_myself_information_icon, "field 'ivMyselfInformationIcon'");
  }

  /**
   * Clears every field that inject sets, in the same order, so the activity holds no view
   * references afterwards. Any field added to inject must also be nulled here.
   */
  public static void reset(com.mt.wbl.android.activity.MyselfInfoActivity target) {
    target.ivMyselfInformationBg = null;
    target.tvMyselfInformationBackground = null;
    target.ivMyselfInformationBack = null;
    target.tvMyselfInformationName = null;
    target.rlMyselfInformationName = null;
    target.tvMyselfInformationId = null;
    target.rlMyselfInformationQuickmark = null;
    target.tvMyselfInformationSex = null;
    target.rlMyselfInformationSex = null;
    target.tvMyselfInformationRegion = null;
    target.rlMyselfInformationRegion = null;
    target.tvMyselfInformationSign = null;
    target.rlMyselfInformationSign = null;
    target.ivMyselfInformationIcon = null;
  }
}
