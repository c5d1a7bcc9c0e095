package com.mt.wbl.android.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class RegisterActivity$$ViewInjector {
  public static void inject(Finder finder, final RegisterActivity target, Object source) {
    target.titleLayout = (RelativeLayout) finder.findRequiredView(source, 2131558447, "field 'title'");
    target.phoneInput = (EditText) finder.findRequiredView(source, 2131558843, "field 'etFirstRegisterNumber'");
    target.sendCodeView = (TextView) finder.findRequiredView(source, 2131558844, "field 'tvFirstRegisterReset'");
    target.codeInput = (EditText) finder.findRequiredView(source, 2131558845, "field 'etFirstRegisterCode'");
    target.passwordInput = (EditText) finder.findRequiredView(source, 2131558846, "field 'etFirstRegisterPassword'");
    target.commitButton = (Button) finder.findRequiredView(source, 2131558847, "field 'btnFirstRegisterCommit'");
    target.agreementView = (TextView) finder.findRequiredView(source, 2131558848, "field 'tvFirstRegisterAgreement'");
  }

  public static void reset(RegisterActivity target) {
    target.titleLayout = null;
    target.phoneInput = null;
    target.sendCodeView = null;
    target.codeInput = null;
    target.passwordInput = null;
    target.commitButton = null;
    target.agreementView = null;
  }
}
