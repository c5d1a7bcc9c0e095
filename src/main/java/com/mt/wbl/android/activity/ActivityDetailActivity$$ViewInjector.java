/*
 * Binds the view fields of ActivityDetailActivity to views in its layout and clears them again,
 * following the static inject and reset pattern that ButterKnife uses for its injector classes.
 * inject looks up each of the twenty-nine ids in source through the Finder and casts the result to
 * the field's declared type. reset sets the same twenty-nine fields back to null. inject has to
 * run after the layout is in place and before any code reads the fields; after reset, every field
 * reads as null.
 */
package com.mt.wbl.android.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;
import com.mt.wbl.android.widget.CircleImageView;
import com.mt.wbl.android.widget.MyGridView;

/**
 * Holds no state. Both methods are static and write straight into the target's package-visible
 * fields, so renaming one of those fields in the activity, or making it private, breaks this
 * class.
 */
public class ActivityDetailActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error that includes the third argument's text when an id is
   * missing from source. Every id listed here must therefore exist in the layout that source
   * holds. A view of the wrong type fails at the cast instead. Here source is whatever root the
   * Finder searches, which is the activity itself when ButterKnife.inject(this) is called.
   */
  public static void inject(Finder finder, final ActivityDetailActivity target, Object source) {
    target.detailIcon = (CircleImageView) finder.findRequiredView(source, R.id.iv_activity_detail_icon, "field 'detailIcon'");
    target.nameText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_name, "field 'nameText'");
    target.createdText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_date, "field 'createdText'");
    target.payStyleIcon = (ImageView) finder.findRequiredView(source, R.id.iv_pay_style, "field 'payStyleIcon'");
    target.payStyleText = (TextView) finder.findRequiredView(source, R.id.tv_pay_style, "field 'payStyleText'");
    target.payStyleLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_pay_style, "field 'payStyleLayout'");
    // paymentView and placeView are stored as plain View with no cast, so any view type carrying
    // these ids is accepted.
    target.paymentView = finder.findRequiredView(source, R.id.v_payment, "field 'paymentView'");
    target.paymentAvatar = (CircleImageView) finder.findRequiredView(source, R.id.civ_payment, "field 'paymentAvatar'");
    target.paymentName = (TextView) finder.findRequiredView(source, R.id.tv_payment_name, "field 'paymentName'");
    target.paymentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_payment, "field 'paymentLayout'");
    target.remindIcon = (ImageView) finder.findRequiredView(source, R.id.iv_remind, "field 'remindIcon'");
    target.titleDateText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_title_date, "field 'titleDateText'");
    target.detailTitleText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_title, "field 'detailTitleText'");
    target.placeView = finder.findRequiredView(source, R.id.v_place, "field 'placeView'");
    target.locationIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_location, "field 'locationIcon'");
    target.locationText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_location, "field 'locationText'");
    target.placeLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_activity_detail_place, "field 'placeLayout'");
    target.inviteCountText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_invite_people, "field 'inviteCountText'");
    target.membersGrid = (MyGridView) finder.findRequiredView(source, R.id.gv_group_menmbers, "field 'membersGrid'");
    target.inviteLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_invite, "field 'inviteLayout'");
    target.voicePlayIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_voice_play, "field 'voicePlayIcon'");
    target.voiceText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_voice_play, "field 'voiceText'");
    target.voiceLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_activity_detail_voice_play, "field 'voiceLayout'");
    target.detailLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_activity_detail, "field 'detailLayout'");
    target.addIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_add, "field 'addIcon'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.sv_activity_detail, "field 'scrollView'");
    target.notIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_not, "field 'notIcon'");
    target.yesIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_yes, "field 'yesIcon'");
    target.messageIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_message, "field 'messageIcon'");
  }

  /**
   * Clears the fields in the same order inject filled them, so the activity stops referencing its
   * views. Any code that reads a field after this sees null.
   */
  public static void reset(ActivityDetailActivity target) {
    target.detailIcon = null;
    target.nameText = null;
    target.createdText = null;
    target.payStyleIcon = null;
    target.payStyleText = null;
    target.payStyleLayout = null;
    target.paymentView = null;
    target.paymentAvatar = null;
    target.paymentName = null;
    target.paymentLayout = null;
    target.remindIcon = null;
    target.titleDateText = null;
    target.detailTitleText = null;
    target.placeView = null;
    target.locationIcon = null;
    target.locationText = null;
    target.placeLayout = null;
    target.inviteCountText = null;
    target.membersGrid = null;
    target.inviteLayout = null;
    target.voicePlayIcon = null;
    target.voiceText = null;
    target.voiceLayout = null;
    target.detailLayout = null;
    target.addIcon = null;
    target.scrollView = null;
    target.notIcon = null;
    target.yesIcon = null;
    target.messageIcon = null;
  }
}
