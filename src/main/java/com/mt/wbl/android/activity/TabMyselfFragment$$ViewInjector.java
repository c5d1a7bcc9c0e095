/*
 * Fills the fragment's ten view fields from a layout source and later clears them. inject looks
 * each one up by resource id through the Finder and casts it to the field's declared type. reset
 * nulls the same ten fields, so any new field needs an entry in both methods.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class TabMyselfFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails through the Finder when the id is absent from source. The
   * quoted text names the field for that error, so a missing view is reported by field name.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.TabMyselfFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_myself_icon, "field 'avatarView'");
    // The cast throws ClassCastException if the layout puts a different view type under this id.
    target.avatarView = (com.mt.wbl.android.widget.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_name, "field 'nameText'");
    target.nameText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_id, "field 'idText'");
    target.idText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.rl_myself_icon_name_id, "field 'iconNameIdLayout'");
    target.iconNameIdLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_myself_collect, "field 'collectLayout'");
    target.collectLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_myself_push_news, "field 'pushNewsIcon'");
    target.pushNewsIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_myself_password_setting, "field 'passwordSettingLayout'");
    target.passwordSettingLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_myself_memory_clear, "field 'memoryClearLayout'");
    target.memoryClearLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_myself_about_wbl, "field 'aboutWblLayout'");
    target.aboutWblLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rl_myself_log_out, "field 'logoutLayout'");
    target.logoutLayout = (android.widget.RelativeLayout) view;
  }

  /**
   * Called from the fragment's onDestroyView; the fields stay null until the next inject.
   */
  public static void reset(com.mt.wbl.android.activity.TabMyselfFragment target) {
    target.avatarView = null;
    target.nameText = null;
    target.idText = null;
    target.iconNameIdLayout = null;
    target.collectLayout = null;
    target.pushNewsIcon = null;
    target.passwordSettingLayout = null;
    target.memoryClearLayout = null;
    target.aboutWblLayout = null;
    target.logoutLayout = null;
  }
}
