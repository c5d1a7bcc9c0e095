/*
 * Binds the three password EditText fields of PasswordSettingActivity to their layout views and
 * clears them again. inject looks each one up as a required view, and reset nulls the same three
 * fields so the activity stops holding its views.
 */
package com.mt.wbl.android.activity;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

// Generated code from Butter Knife. Do not modify!
public class PasswordSettingActivity$$ViewInjector {
  public static void inject(Finder finder, final com.mt.wbl.android.activity.PasswordSettingActivity target, Object source) {
    target.oldPasswordInput = (android.widget.EditText) finder.findRequiredView(source, R.id.et_password_setting_old_password, "field 'oldPasswordInput'");
    target.newPasswordInput = (android.widget.EditText) finder.findRequiredView(source, R.id.et_password_setting_new_password, "field 'newPasswordInput'");
    // The confirm field is looked up by the et_password_setting_commit id, not a confirm id.
    target.confirmPasswordInput = (android.widget.EditText) finder.findRequiredView(source, R.id.et_password_setting_commit, "field 'confirmPasswordInput'");
  }

  public static void reset(com.mt.wbl.android.activity.PasswordSettingActivity target) {
    target.oldPasswordInput = null;
    target.newPasswordInput = null;
    target.confirmPasswordInput = null;
  }
}
