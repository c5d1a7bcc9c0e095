/*
 * Binds the two buttons of the clear-cache screen onto ClearCacheActivity's fields by layout id,
 * and reset sets both fields back to null.
 */
package com.mt.wbl.android.activity;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;

public class ClearCacheActivity$$ViewInjector {
  /**
   * findRequiredView fails if either id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.mt.wbl.android.activity.ClearCacheActivity target, Object source) {
    target.btnCleanCacheCommit = (android.widget.Button) finder.findRequiredView(source, R.id.btn_clean_cache_commit, "field 'btnCleanCacheCommit'");
    target.btnCleanCacheCancel = (android.widget.Button) finder.findRequiredView(source, R.id.btn_clean_cache_cancel, "field 'btnCleanCacheCancel'");
  }

  public static void reset(com.mt.wbl.android.activity.ClearCacheActivity target) {
    target.btnCleanCacheCommit = null;
    target.btnCleanCacheCancel = null;
  }
}
