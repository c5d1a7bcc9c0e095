/*
 * Binds the reminder screen's views to the fields of a RemindActivity and clears them again.
 * inject fills the time label and an icon plus a row layout for each of the five reminder choices,
 * and it must run before the activity touches those fields. reset drops the same eleven
 * references.
 */
package com.mt.wbl.android.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class RemindActivity$$ViewInjector {
  /**
   * Each lookup goes through Finder.findRequiredView, which fails with the quoted field
   * description if source lacks the id. A layout missing any of these ids therefore stops
   * injection at that field and leaves the later fields unset.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.RemindActivity target, Object source) {
    target.tvActTime = (TextView) finder.findRequiredView(source, R.id.tv_act_time, "field 'tvActTime'");
    target.iv5Min = (ImageView) finder.findRequiredView(source, R.id.iv_5min, "field 'iv5Min'");
    target.rlRemind5Min = (RelativeLayout) finder.findRequiredView(source, R.id.rl_remind_5min, "field 'rlRemind5Min'");
    target.iv30Min = (ImageView) finder.findRequiredView(source, R.id.iv_30min, "field 'iv30Min'");
    target.rlRemind30Min = (RelativeLayout) finder.findRequiredView(source, R.id.rl_remind_30min, "field 'rlRemind30Min'");
    target.iv1Hour = (ImageView) finder.findRequiredView(source, R.id.iv_1hour, "field 'iv1Hour'");
    target.rlRemind1Hour = (RelativeLayout) finder.findRequiredView(source, R.id.rl_remind_1hour, "field 'rlRemind1Hour'");
    target.iv2Hour = (ImageView) finder.findRequiredView(source, R.id.iv_2hour, "field 'iv2Hour'");
    target.rlRemind2Hour = (RelativeLayout) finder.findRequiredView(source, R.id.rl_remind_2hour, "field 'rlRemind2Hour'");
    target.ivRemindNo = (ImageView) finder.findRequiredView(source, R.id.iv_remind_no, "field 'ivRemindNo'");
    target.rlRemindNo = (RelativeLayout) finder.findRequiredView(source, R.id.rl_remind_no, "field 'rlRemindNo'");
  }

  /**
   * Nulls every field that inject set, so after reset the activity holds no view references until
   * inject runs again.
   */
  public static void reset(com.mt.wbl.android.activity.RemindActivity target) {
    target.tvActTime = null;
    target.iv5Min = null;
    target.rlRemind5Min = null;
    target.iv30Min = null;
    target.rlRemind30Min = null;
    target.iv1Hour = null;
    target.rlRemind1Hour = null;
    target.iv2Hour = null;
    target.rlRemind2Hour = null;
    target.ivRemindNo = null;
    target.rlRemindNo = null;
  }
}
