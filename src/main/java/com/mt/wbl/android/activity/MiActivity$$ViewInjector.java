/*
 * Copies view references from a laid-out MiActivity into its fields and clears them again. inject
 * resolves each id through the Finder against the source, casts the view to the field's type and
 * assigns it. reset sets the same seventeen fields to null, so the two lists must change together
 * whenever a field is added or removed.
 */
package com.mt.wbl.android.activity;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

/**
 * Binds MiActivity's @InjectView fields to the ids of activity_mi. ButterKnife.inject in onCreate
 * calls this after setContentView.
 */
public class MiActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing from the layout. The quoted text names the field
   * in that error.
   */
  public static void inject(Finder finder, final MiActivity target, Object source) {
    // A view of a different class under this id makes the cast throw ClassCastException.
    target.btnChatRoomVoice = (Button) finder.findRequiredView(source, R.id.btn_set_mode_voice, "field 'btnChatRoomVoice'");
    target.btnChatRoomKeyboard = (Button) finder.findRequiredView(source, R.id.btn_set_mode_keyboard, "field 'btnChatRoomKeyboard'");
    // Each cast has to match the view's class in the layout; this id is a LinearLayout.
    target.llChatRoomPressSpeak = (LinearLayout) finder.findRequiredView(source, R.id.btn_press_to_speak, "field 'llChatRoomPressSpeak'");
    target.etChatRoomContent = (EditText) finder.findRequiredView(source, R.id.et_sendmessage, "field 'etChatRoomContent'");
    target.ivChatRoomFace = (ImageView) finder.findRequiredView(source, R.id.iv_face_normal, "field 'ivChatRoomFace'");
    target.rlChatRoomContent = (RelativeLayout) finder.findRequiredView(source, R.id.rl_edittext_layout, "field 'rlChatRoomContent'");
    target.btnChatRoomPhotos = (Button) finder.findRequiredView(source, R.id.btn_photo, "field 'btnChatRoomPhotos'");
    target.btnChatRoomSend = (Button) finder.findRequiredView(source, R.id.btn_send, "field 'btnChatRoomSend'");
    target.vPager = (ViewPager) finder.findRequiredView(source, R.id.vPager, "field 'vPager'");
    // The field more receives the face container; because the field and id names differ, the error
    // text names the field.
    target.more = (LinearLayout) finder.findRequiredView(source, R.id.ll_face_container, "field 'more'");
    // This is the app's own R.id.list, from the imported R.
    target.lvChatRoom = (ListView) finder.findRequiredView(source, R.id.list, "field 'lvChatRoom'");
    target.micImage = (ImageView) finder.findRequiredView(source, R.id.mic_image, "field 'micImage'");
    target.recordingHint = (TextView) finder.findRequiredView(source, R.id.recording_hint, "field 'recordingHint'");
    target.recordingSecond = (TextView) finder.findRequiredView(source, R.id.recording_second, "field 'recordingSecond'");
    target.recordingContainer = (RelativeLayout) finder.findRequiredView(source, R.id.recording_container, "field 'recordingContainer'");
    target.pbLoadMore = (ProgressBar) finder.findRequiredView(source, R.id.pb_load_more, "field 'pbLoadMore'");
    // Every view is required, so a layout lacking any of them, even llWelcome, fails here.
    target.llWelcome = (LinearLayout) finder.findRequiredView(source, R.id.ll_welcome, "field 'llWelcome'");
  }

  /**
   * Nulls every field that inject sets.
   */
  public static void reset(MiActivity target) {
    // After reset these fields are null, so they are usable only between inject and reset.
    target.btnChatRoomVoice = null;
    target.btnChatRoomKeyboard = null;
    target.llChatRoomPressSpeak = null;
    target.etChatRoomContent = null;
    target.ivChatRoomFace = null;
    target.rlChatRoomContent = null;
    target.btnChatRoomPhotos = null;
    target.btnChatRoomSend = null;
    target.vPager = null;
    target.more = null;
    target.lvChatRoom = null;
    target.micImage = null;
    target.recordingHint = null;
    target.recordingSecond = null;
    target.recordingContainer = null;
    target.pbLoadMore = null;
    target.llWelcome = null;
  }
}
