/*
 * Copies the views of the date-picking screen into the activity's fields and clears them again.
 * inject looks up each id in the given source and casts it to the field's type. reset sets all
 * eight of those fields back to null.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class ChooseDateActivity$$ViewInjector {
  /**
   * Every lookup is required, so an id that is absent from the source makes ButterKnife fail with
   * the quoted field description rather than leave a field null. Each cast must match the view
   * class that the layout declares.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.ChooseDateActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvBeginTime, "field 'beginTimeText'");
    target.beginTimeText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ivCreatePrevious, "field 'previousButton'");
    target.previousButton = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tvCreateDate, "field 'createDateText'");
    target.createDateText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ivCreateNext, "field 'nextButton'");
    target.nextButton = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.wvDay, "field 'dayWheel'");
    target.dayWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.wvHour, "field 'hourWheel'");
    target.hourWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.wvMinute, "field 'minuteWheel'");
    target.minuteWheel = (com.mt.wbl.android.widget.WheelView.WheelView) view;
    view = finder.findRequiredView(source, R.id.btnCreateComplete, "field 'completeButton'");
    target.completeButton = (android.widget.Button) view;
  }

  /**
   * Nulls the same fields that inject fills.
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
