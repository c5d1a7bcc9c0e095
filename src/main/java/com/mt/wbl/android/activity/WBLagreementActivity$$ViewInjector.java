/*
 * Binds the view with id wv_info to the target activity's webView field, with findRequiredView
 * failing if the layout lacks it. reset clears the field again.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;

public class WBLagreementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mt.wbl.android.activity.WBLagreementActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wv_info, "field 'webView'");
    target.webView = (android.webkit.WebView) view;
  }

  public static void reset(com.mt.wbl.android.activity.WBLagreementActivity target) {
    target.webView = null;
  }
}
