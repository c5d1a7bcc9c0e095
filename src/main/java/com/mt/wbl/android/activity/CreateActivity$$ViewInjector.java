/*
 * Butter Knife binding class for CreateActivity. Both inject and reset are empty, so calling
 * either has no effect.
 */
package com.mt.wbl.android.activity;

import butterknife.ButterKnife.Finder;

public class CreateActivity$$ViewInjector {
  /**
   * CreateActivity looks its views up itself in initView, so there is nothing to bind here.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.CreateActivity target, Object source) {
  }

  public static void reset(com.mt.wbl.android.activity.CreateActivity target) {
  }
}
