/*
 * Binds the views of the tag-choosing screen onto the activity's package-visible fields, pairing
 * each field with a layout id, and clears them again. inject runs from ChooseTagActivitiy.onCreate
 * through ButterKnife.inject, and reset drops the references so the views can be released.
 */
package com.mt.wbl.android.activity;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;

public class ChooseTagActivitiy$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so a layout lacking any of these five ids fails
   * here; the string names the field for that error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.mt.wbl.android.activity.ChooseTagActivitiy target, Object source) {
    target.llWblReturn = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_wbl_return, "field 'llWblReturn'");
    target.hotTagView = (com.mt.wbl.android.widget.Tag.TagListView) finder.findRequiredView(source, R.id.hot_tag, "field 'hotTagView'");
    target.tvSettingTag = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_setting_tag, "field 'tvSettingTag'");
    target.customTagView = (com.mt.wbl.android.widget.Tag.TagListView) finder.findRequiredView(source, R.id.setTag, "field 'customTagView'");
    target.btnCreateComplete = (android.widget.Button) finder.findRequiredView(source, R.id.btn_create_complete, "field 'btnCreateComplete'");
  }

  public static void reset(com.mt.wbl.android.activity.ChooseTagActivitiy target) {
    target.llWblReturn = null;
    target.hotTagView = null;
    target.tvSettingTag = null;
    target.customTagView = null;
    target.btnCreateComplete = null;
  }
}
