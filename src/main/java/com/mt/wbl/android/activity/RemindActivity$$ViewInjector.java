package com.mt.wbl.android.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class RemindActivity$$ViewInjector {
  public static void inject(Finder finder, final com.mt.wbl.android.activity.RemindActivity target, Object source) {
    target.tvActTime = (TextView) finder.findRequiredView(source, 2131558589, "field 'tvActTime'");
    target.iv5Min = (ImageView) finder.findRequiredView(source, 2131558591, "field 'iv5Min'");
    target.rlRemind5Min = (RelativeLayout) finder.findRequiredView(source, 2131558590, "field 'rlRemind5Min'");
    target.iv30Min = (ImageView) finder.findRequiredView(source, 2131558593, "field 'iv30Min'");
    target.rlRemind30Min = (RelativeLayout) finder.findRequiredView(source, 2131558592, "field 'rlRemind30Min'");
    target.iv1Hour = (ImageView) finder.findRequiredView(source, 2131558595, "field 'iv1Hour'");
    target.rlRemind1Hour = (RelativeLayout) finder.findRequiredView(source, 2131558594, "field 'rlRemind1Hour'");
    target.iv2Hour = (ImageView) finder.findRequiredView(source, 2131558597, "field 'iv2Hour'");
    target.rlRemind2Hour = (RelativeLayout) finder.findRequiredView(source, 2131558596, "field 'rlRemind2Hour'");
    target.ivRemindNo = (ImageView) finder.findRequiredView(source, 2131558599, "field 'ivRemindNo'");
    target.rlRemindNo = (RelativeLayout) finder.findRequiredView(source, 2131558598, "field 'rlRemindNo'");
  }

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
