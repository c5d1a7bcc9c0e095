/*
 * Binds RegisterActivity's view fields to views in its layout, and clears them again. inject must
 * run after the layout is set, because each lookup goes through finder against source. reset
 * undoes it by nulling the same seven fields.
 */
package com.mt.wbl.android.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class RegisterActivity$$ViewInjector {
  /**
   * Every lookup is required. The quoted text names the target field in the error raised when the
   * id is absent, so a layout missing any of these ids fails here rather than later.
   */
  public static void inject(Finder finder, final RegisterActivity target, Object source) {
    target.titleLayout = (RelativeLayout) finder.findRequiredView(source, R.id.title, "field 'titleLayout'");
    target.phoneInput = (EditText) finder.findRequiredView(source, R.id.et_first_registerNumber, "field 'phoneInput'");
    target.sendCodeView = (TextView) finder.findRequiredView(source, R.id.tv_first_registerReset, "field 'sendCodeView'");
    target.codeInput = (EditText) finder.findRequiredView(source, R.id.et_first_registerCode, "field 'codeInput'");
    target.passwordInput = (EditText) finder.findRequiredView(source, R.id.et_first_registerPassword, "field 'passwordInput'");
    target.commitButton = (Button) finder.findRequiredView(source, R.id.btn_first_registerCommit, "field 'commitButton'");
    target.agreementView = (TextView) finder.findRequiredView(source, R.id.tv_first_registerAgreement, "field 'agreementView'");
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
