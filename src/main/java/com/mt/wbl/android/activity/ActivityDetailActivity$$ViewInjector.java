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

public class ActivityDetailActivity$$ViewInjector {
  /**
   * Binds each field to its view by id. findRequiredView throws when a view is missing, naming the
   * quoted field in the message. Popup menu views are not here, because initPopupMenu finds them
   * in the inflated popup layout.
   */
  public static void inject(Finder finder, final ActivityDetailActivity target, Object source) {
    target.detailIcon = (CircleImageView) finder.findRequiredView(source, R.id.iv_activity_detail_icon, "field 'ivActivityDetailIcon'");
    target.nameText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_name, "field 'tvActivityDetailName'");
    target.createdText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_date, "field 'tvActivityDetailDate'");
    target.payStyleIcon = (ImageView) finder.findRequiredView(source, R.id.iv_pay_style, "field 'ivPayStyle'");
    target.payStyleText = (TextView) finder.findRequiredView(source, R.id.tv_pay_style, "field 'tv_pay_style'");
    target.payStyleLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_pay_style, "field 'llPayStyle'");
    target.paymentView = finder.findRequiredView(source, R.id.v_payment, "field 'vPayment'");
    target.paymentAvatar = (CircleImageView) finder.findRequiredView(source, R.id.civ_payment, "field 'civPayment'");
    target.paymentName = (TextView) finder.findRequiredView(source, R.id.tv_payment_name, "field 'tvPaymentName'");
    target.paymentLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_payment, "field 'rlPayment'");
    target.remindIcon = (ImageView) finder.findRequiredView(source, R.id.iv_remind, "field 'ivRemind'");
    target.titleDateText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_title_date, "field 'tvActivityDetailTitleDate'");
    target.detailTitleText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_title, "field 'detailTitleText'");
    target.placeView = finder.findRequiredView(source, R.id.v_place, "field 'vPlace'");
    target.locationIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_location, "field 'ivActivityDetailLocation'");
    target.locationText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_location, "field 'tvActivityDetailLocation'");
    target.placeLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_activity_detail_place, "field 'rlActivityDetailPlace'");
    target.inviteCountText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_invite_people, "field 'tvActivityDetailInvitePeople'");
    target.membersGrid = (MyGridView) finder.findRequiredView(source, R.id.gv_group_menmbers, "field 'gvGroupMenmbers'");
    target.inviteLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_invite, "field 'llInvite'");
    target.voicePlayIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_voice_play, "field 'ivActivityDetailVoicePlay'");
    target.voiceText = (TextView) finder.findRequiredView(source, R.id.tv_activity_detail_voice_play, "field 'tvActivityDetailVoicePlay'");
    target.voiceLayout = (RelativeLayout) finder.findRequiredView(source, R.id.rl_activity_detail_voice_play, "field 'rlActivityDetailVoicePlay'");
    target.detailLayout = (LinearLayout) finder.findRequiredView(source, R.id.ll_activity_detail, "field 'llActivityDetail'");
    target.addIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_add, "field 'ivActivityDetailAdd'");
    target.scrollView = (ScrollView) finder.findRequiredView(source, R.id.sv_activity_detail, "field 'scrollView'");
    target.notIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_not, "field 'ivActivityDetailNot'");
    target.yesIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_yes, "field 'ivActivityDetailYes'");
    target.messageIcon = (ImageView) finder.findRequiredView(source, R.id.iv_activity_detail_message, "field 'ivActivityDetailMessage'");
  }

  /**
   * Clears every field set by inject. Both lists must cover the same fields, or a released view
   * stays referenced.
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
