/*
 * Binds the password-reset screen's seven views to the fields of a ResetPasswordActivity and
 * clears them again. inject must run before the activity reads those fields, and reset nulls
 * exactly the fields that inject set.
 */
package com.mt.wbl.android.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class ResetPasswordActivity$$ViewInjector {
  /**
   * btnRequestVcode is looked up as a TextView. Each findRequiredView call fails with its quoted
   * field description if source lacks the id, which leaves the later fields unset.
   */
  public static void inject(Finder finder, final com.mt.wbl.android.activity.ResetPasswordActivity target, Object source) {
    target.ivReturn = (ImageView) finder.findRequiredView(source, R.id.iv_resetpassword_return, "field 'ivReturn'");
    target.titleLayout = (RelativeLayout) finder.findRequiredView(source, R.id.title, "field 'titleLayout'");
    target.etMobile = (EditText) finder.findRequiredView(source, R.id.et_resetpassword_number, "field 'etMobile'");
    target.btnRequestVcode = (TextView) finder.findRequiredView(source, R.id.tv_resetpassword_get_vcode, "field 'btnRequestVcode'");
    target.etVcode = (EditText) finder.findRequiredView(source, R.id.et_resetpassword_code, "field 'etVcode'");
    target.etPassword = (EditText) finder.findRequiredView(source, R.id.et_resetpassword_password, "field 'etPassword'");
    target.submitButton = (Button) finder.findRequiredView(source, R.id.btn_resetpassword_commit, "field 'submitButton'");
  }

  /**
   * After reset every bound field is null until inject runs again.
   */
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
