package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class ChooseDateActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null, so every listed id must exist in the layout.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.ChooseDateActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131558684, "field 'tvBeginTime'");
    target.beginTimeText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131558685, "field 'ivCreatePrevious'");
    target.previousButton = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, 2131558686, "field 'tvCreateDate'");
    target.createDateText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131558687, "field 'ivCreateNext'");
    target.nextButton = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, 2131558688, "field 'wvDay'");
    target.dayWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, 2131558690, "field 'wvHour'");
    target.hourWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, 2131558691, "field 'wvMinute'");
    target.minuteWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, 2131558692, "field 'btnCreateComplete'");
    target.completeButton = (android.widget.Button) view;
  }

  /**
   * Clears every view reference so the views are no longer held by the activity.
   */
  public static void reset(com.mt.wbl.android.activity.ChooseDateActivity target) {
    target.beginTimeText = null;
    target.previousButton = null;
    target.createDateText = null;
    target.nextButton = null;
    target.dayWheel = null;
    target.hourWheel = null;
    target.minuteWheel = null;
    target.completeButton = null;
  }
}
