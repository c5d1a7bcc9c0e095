/*
 * Binds the chat screen's layout views into ChatRoomActivity's package-private fields, and clears
 * them again. inject finds each of the 23 ids under the given source through the Finder and casts
 * the view to its field's widget type. reset nulls the same 23 fields. ChatRoomActivity.onCreate
 * calls ButterKnife.inject(this) right after setContentView, so these fields are filled before
 * initView or any other code reads them.
 */
package com.mt.wbl.android.activity;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class ChatRoomActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is not present under source, and the quoted field name goes
   * into that error. A view whose class does not match the cast throws ClassCastException here
   * instead. Fields are assigned in this order, so a failure partway leaves the earlier fields set
   * and the later ones null.
   */
  public static void inject(Finder finder, final ChatRoomActivity target, Object source) {
    target.returnButton = (ImageView) finder.findRequiredView(source, R.id.ivWblReturn, "field 'returnButton'");
    target.dateText = (TextView) finder.findRequiredView(source, R.id.tvChatRoomDate, "field 'dateText'");
    target.themeContainer = (LinearLayout) finder.findRequiredView(source, R.id.llTheme, "field 'themeContainer'");
    target.voiceContainer = (LinearLayout) finder.findRequiredView(source, R.id.llVoice, "field 'voiceContainer'");
    target.menuContainer = (LinearLayout) finder.findRequiredView(source, R.id.llWblMenu, "field 'menuContainer'");
    target.voiceButton = (Button) finder.findRequiredView(source, R.id.btnChatRoomVoice, "field 'voiceButton'");
    target.keyboardButton = (Button) finder.findRequiredView(source, R.id.btnChatRoomKeyboard, "field 'keyboardButton'");
    target.pressSpeakContainer = (LinearLayout) finder.findRequiredView(source, R.id.llChatRoomPressSpeak, "field 'pressSpeakContainer'");
    target.contentEdit = (EditText) finder.findRequiredView(source, R.id.etChatRoomContent, "field 'contentEdit'");
    target.faceButton = (ImageView) finder.findRequiredView(source, R.id.ivChatRoomFace, "field 'faceButton'");
    target.contentContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rlChatRoomContent, "field 'contentContainer'");
    target.photosButton = (Button) finder.findRequiredView(source, R.id.btnChatRoomPhotos, "field 'photosButton'");
    target.sendButton = (Button) finder.findRequiredView(source, R.id.btnChatRoomSend, "field 'sendButton'");
    target.facePager = (ViewPager) finder.findRequiredView(source, R.id.vPager, "field 'facePager'");
    target.faceContainer = (LinearLayout) finder.findRequiredView(source, R.id.llFaceContainer, "field 'faceContainer'");
    target.faceButtonContainer = (LinearLayout) finder.findRequiredView(source, R.id.llBtnContainer, "field 'faceButtonContainer'");
    target.moreContainer = (LinearLayout) finder.findRequiredView(source, R.id.more, "field 'moreContainer'");
    target.messageList = (ListView) finder.findRequiredView(source, R.id.lvChatRoom, "field 'messageList'");
    target.micImage = (ImageView) finder.findRequiredView(source, R.id.mic_image, "field 'micImage'");
    target.recordingHint = (TextView) finder.findRequiredView(source, R.id.recording_hint, "field 'recordingHint'");
    target.recordingSecond = (TextView) finder.findRequiredView(source, R.id.tvContainerSecend, "field 'recordingSecond'");
    target.recordingContainer = (RelativeLayout) finder.findRequiredView(source, R.id.recording_container, "field 'recordingContainer'");
    target.themeText = (TextView) finder.findRequiredView(source, R.id.tvChatRoomThem, "field 'themeText'");
  }

  /**
   * Nulls exactly the fields inject sets, so the activity drops those view references. Fields
   * found by other means, such as progressBar from findViewById, are not touched.
   */
  public static void reset(ChatRoomActivity target) {
    target.returnButton = null;
    target.dateText = null;
    target.themeContainer = null;
    target.voiceContainer = null;
    target.menuContainer = null;
    target.voiceButton = null;
    target.keyboardButton = null;
    target.pressSpeakContainer = null;
    target.contentEdit = null;
    target.faceButton = null;
    target.contentContainer = null;
    target.photosButton = null;
    target.sendButton = null;
    target.facePager = null;
    target.faceContainer = null;
    target.faceButtonContainer = null;
    target.moreContainer = null;
    target.messageList = null;
    target.micImage = null;
    target.recordingHint = null;
    target.recordingSecond = null;
    target.recordingContainer = null;
    target.themeText = null;
  }
}
