package com.mt.wbl.android.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class ResetPasswordActivity$$ViewInjector {
  public static void inject(Finder finder, final com.mt.wbl.android.activity.ResetPasswordActivity target, Object source) {
    target.ivReturn = (ImageView) finder.findRequiredView(source, 2131558849, "field 'ivReturn'");
    target.titleLayout = (RelativeLayout) finder.findRequiredView(source, 2131558447, "field 'title'");
    target.etMobile = (EditText) finder.findRequiredView(source, 2131558850, "field 'etFirstResetPasswordNumber'");
    target.btnRequestVcode = (TextView) finder.findRequiredView(source, 2131558851, "field 'btnFirstResetPasswordReset'");
    target.etVcode = (EditText) finder.findRequiredView(source, 2131558852, "field 'etFirstResetPasswordCode'");
    target.etPassword = (EditText) finder.findRequiredView(source, 2131558853, "field 'etFirstResetPasswordPassword'");
    target.submitButton = (Button) finder.findRequiredView(source, 2131558854, "field 'btnFirstResetPasswordCommit'");
  }

  public static void reset(com.mt.wbl.android.activity.ResetPasswordActivity target) {
    target.ivReturn = null;
    target.titleLayout = null;
    target.etMobile = null;
    target.btnRequestVcode = null;
    target.etVcode = null;
    target.etPassword = null;
    target.submitButton = null;
  }
}
