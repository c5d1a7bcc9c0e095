/*
 * Binds four view fields of BaiduSearchActivity to views found by id in its layout, and nulls them
 * again on reset.
 */
package com.mt.wbl.android.activity;

import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class BaiduSearchActivity$$ViewInjector {
  /**
   * source is where the views are searched; each id must be present, and the string names the
   * field in the error raised when it is not.
   */
  public static void inject(final Finder finder, final BaiduSearchActivity target, Object source) {
    target.returnButton = (ImageView) finder.findRequiredView(source, R.id.iv_wbl_return, "field 'returnButton'");
    target.commitButton = (ImageView) finder.findRequiredView(source, R.id.iv_wbl_commit, "field 'commitButton'");
    target.historyList = (ListView) finder.findRequiredView(source, R.id.lv_search_history, "field 'historyList'");
    target.searchKeyInput = (AutoCompleteTextView) finder.findRequiredView(source, R.id.searchKey, "field 'searchKeyInput'");
  }

  public static void reset(BaiduSearchActivity target) {
    target.returnButton = null;
    target.commitButton = null;
    target.historyList = null;
    target.searchKeyInput = null;
  }
}
