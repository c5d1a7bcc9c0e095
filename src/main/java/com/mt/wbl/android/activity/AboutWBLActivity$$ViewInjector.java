/*
 * Binds the about screen's seven view fields to views found by resource id in a given source, and
 * clears them again. inject runs once the layout is set, so the lookups can succeed. reset drops
 * the references afterwards, so the views can be released.
 */
package com.mt.wbl.android.activity;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class AboutWBLActivity$$ViewInjector {
  /**
   * Each lookup is required. If an id is absent, ButterKnife fails with an error naming the field
   * from the quoted description, instead of leaving the field null.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.AboutWBLActivity target, Object source) {
    target.versionText = (TextView) finder.findRequiredView(source, R.id.tv_myself_about_version, "field 'versionText'");
    target.gradeLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_about_grade, "field 'gradeLayout'");
    target.guideLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_about_guide, "field 'guideLayout'");
    target.cacheLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_about_cache, "field 'cacheLayout'");
    target.helpLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_about_help, "field 'helpLayout'");
    target.versionLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_myself_about_version, "field 'versionLayout'");
    target.rootLayout = (LinearLayout) finder.findRequiredView(source, R.id.rl_root_layout, "field 'rootLayout'");
  }

  public static void reset(com.mt.wbl.android.activity.AboutWBLActivity target) {
    target.versionText = null;
    target.gradeLayout = null;
    target.guideLayout = null;
    target.cacheLayout = null;
    target.helpLayout = null;
    target.versionLayout = null;
    target.rootLayout = null;
  }
}
