package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class TabMyselfFragment$$ViewInjector {
  /**
   * Assigns each annotated field from the given source; findRequiredView fails with the quoted
   * field description if a view is missing.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.TabMyselfFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131558995, "field 'ivMyselfIcon'");
    target.avatarView = (com.mt.wbl.android.widget.CircleImageView) view;
    view = finder.findRequiredView(source, 2131558996, "field 'tvMyselfName'");
    target.nameText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131558997, "field 'tvMyselfId'");
    target.idText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131558994, "field 'rlMyselfIconNameId'");
    target.iconNameIdLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131558999, "field 'rlMyselfCollect'");
    target.collectLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131559003, "field 'ivMyselfPushNews'");
    target.pushNewsIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, 2131559004, "field 'rlMyselfPasswordSetting'");
    target.passwordSettingLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131559007, "field 'rlMyselfMemoryClear'");
    target.memoryClearLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131559010, "field 'rlMyselfAboutWbl'");
    target.aboutWblLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131559013, "field 'rlMyselfLogOut'");
    target.logoutLayout = (android.widget.RelativeLayout) view;
  }

  /**
   * Must null exactly the fields that inject assigns, so adding or removing a field means changing
   * both methods.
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
