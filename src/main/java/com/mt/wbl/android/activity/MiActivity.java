/*
 * Runs a one-to-one chat screen with the fixed peer TO_USERID. It loads the stored conversation
 * into a MiAdapter list, builds outgoing text, voice and image messages for that peer, adds them
 * to the conversation and refreshes the list when new messages arrive. Its fields are
 * package-visible, so the listener, runnable and handler classes here, each built with a reference
 * to the activity, read and change its views and shared state such as currentPage, loadingMore,
 * hasMoreMessages and releaseHandled. Event listeners are registered in onResume and removed in
 * onStop; the broadcast receiver is registered in initMessages and removed in onDestroy.
 */
package com.mt.wbl.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.DemoHXSDKHelper;
import com.mt.wbl.android.app.HXSDKHelper;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.util.AndroidBug5497Workaround;
import com.mt.wbl.android.util.CommonUtils;
import com.mt.wbl.android.util.DensityUtil;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.ExpandGridView;
import com.mt.wbl.android.widget.ExpressionAdapter;
import com.mt.wbl.android.widget.ExpressionPagerAdapter;
import com.mt.wbl.android.widget.MiAdapter;
import com.mt.wbl.android.widget.VoicePlayClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 小秘聊天界面
 */
public class MiActivity extends EMChatActivity implements View.OnClickListener, EMEventListener {

    // 清空会话
    private static final int REQUEST_CODE_CONTEXT_MENU = 2;
    // 拍照
    private static final int REQUEST_CODE_CAMERA = 18;
    // 从相册选取图片
    private static final int REQUEST_CODE_IMAGE = 19;
    /**
     * Position of the message to resend, read by resendMessage after an activity result with
     * request code 5, 6 or 7. It is static, so every instance shares one value.
     */
    static int selectedMessageIndex;
    /**
     * Fixed peer of this chat. It opens the conversation, is the receipt of every outgoing message
     * and decides whether an incoming message refreshes this screen or becomes a notification.
     */
    static final String TO_USERID = "10000";

    @InjectView(R.id.btn_set_mode_voice)
    Button btnChatRoomVoice;
    @InjectView(R.id.btn_set_mode_keyboard)
    Button btnChatRoomKeyboard;
    @InjectView(R.id.btn_press_to_speak)
    LinearLayout llChatRoomPressSpeak;
    @InjectView(R.id.et_sendmessage)
    EditText etChatRoomContent;
    @InjectView(R.id.iv_face_normal)
    ImageView ivChatRoomFace;
    @InjectView(R.id.rl_edittext_layout)
    RelativeLayout rlChatRoomContent;
    @InjectView(R.id.btn_photo)
    Button btnChatRoomPhotos;
    @InjectView(R.id.btn_send)
    Button btnChatRoomSend;
    @InjectView(R.id.vPager)
    ViewPager vPager;
    @InjectView(R.id.ll_face_container)
    LinearLayout more;
    @InjectView(R.id.list)
    ListView lvChatRoom;
    @InjectView(R.id.mic_image)
    ImageView micImage;
    @InjectView(R.id.recording_hint)
    TextView recordingHint;
    @InjectView(R.id.recording_second)
    TextView recordingSecond;
    @InjectView(R.id.recording_container)
    RelativeLayout recordingContainer;
    @InjectView(R.id.pb_load_more)
    ProgressBar pbLoadMore;
    @InjectView(R.id.ll_welcome)
    LinearLayout llWelcome;

    /**
     * Main-thread handler for the delayed face-panel show and the recording auto-stop;
     * PressToSpeakListener posts the auto-stop here and removes it again.
     */
    Handler mHandler = new Handler();
    private String inputText = "";
    /**
     * History page size. initMessages tops up to this many messages, and ListScrollListener
     * fetches the same count, written there as the literal 20.
     */
    private final int pageSize = 20;//page

    public String chatUserId;//用户ID
    /**
     * Set to false once a history load returns fewer than 20 messages; ListScrollListener then
     * stops loading.
     */
    boolean hasMoreMessages = true;//more message
    private Intent intent;
    /**
     * Shared with PopupClickListener, which dismisses it on cancel; takePhoto and pickImage also
     * dismiss it.
     */
    PopupWindow photoPopup;
    // 表情名称
    private List<String> expressionNames;
    EMConversation conversation;
    /**
     * Fourteen recording-level frames, indexed 0 to 13 by MicDrawableHandler from message.what.
     * Frames 01 to 05 repeat, and the last entry is frame 05.
     */
    Drawable[] micDrawables;
    /**
     * Created in initListeners with voiceHandler, which swaps the mic frame for each message it
     * receives.
     */
    VoiceRecorder voiceRecorder;
    MiAdapter messageAdapter;
    /**
     * Index of the highlighted dot. ExpressionPageChangeListener reads it to clear the old dot
     * before storing the new page.
     */
    int currentPage = 0;
    /**
     * Recording limit in seconds. The countdown runs from start down to end, and the auto-stop is
     * posted start * 1000 = 60000 ms after the press.
     */
    int start = 60;
    int end = 0;
    /**
     * Blocks overlapping history loads. It is set while ListScrollListener fetches and cleared on
     * both success and failure.
     */
    boolean loadingMore;
    // 为false时表示录音已因超时结束，松开手指时不再处理
    boolean releaseHandled = true;
    /**
     * Target file for the camera app. takePhoto sets it, and onActivityResult reads it for
     * REQUEST_CODE_CAMERA.
     */
    private File cameraFile;
    /**
     * Page-indicator dots, one per expression page and in page order, so a ViewPager position
     * indexes them directly.
     */
    ArrayList<View> dotViews;
    /**
     * Dim-screen wake lock. PressToSpeakListener acquires it on press and releases it on release
     * or cancel; onPause also releases it.
     */
    PowerManager.WakeLock wakeLock;
    private NewMessageBroadcastReceiver newMessageReceiver;
    private Handler welcomeHandler;
    TranslateAnimation welcomeInAnimation;
    TranslateAnimation welcomeOutAnimation;

    /**
     * Shows the mic frame chosen by each message from the recorder.
     */
    private Handler voiceHandler = new MicDrawableHandler(this);
    // 录音达到最长时间后自动停止并发送
    Runnable stopRecordingRunnable = new StopRecordingRunnable(this);

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_mi);
        // Binds the @InjectView fields; every init call below dereferences them, so this must come
        // first.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        // initListeners also builds the mic frames, the expression pager and voiceRecorder, so
        // recording and expressions work only after it has run.
        initView();
        initMessages();
        initPhotoPopup();
        initDeletePopup();
        initListeners();
    }

    public void initView() {
        setTitle("无忧小秘", true, true);
        setTitleIcon(R.drawable.mi_title);
        // A message with what 1 makes WelcomeInHandler slide the banner in at once;
        // WelcomeOutRunnable, posted on the same handler, hides it 5000 ms later.
        welcomeHandler = new WelcomeInHandler(this);
        Message msg = new Message();
        msg.what = 1;
        welcomeHandler.sendMessage(msg);
        welcomeHandler.postDelayed(new WelcomeOutRunnable(this), 5000);
    }

    /**
     * Besides wiring the click, text and focus listeners, this builds the mic frames, the two
     * expression pages with their dots, and the voice recorder with its press-to-speak touch
     * listener.
     */
    public void initListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        btnChatRoomSend.setOnClickListener(this);
        btnChatRoomVoice.setOnClickListener(this);
        btnChatRoomKeyboard.setOnClickListener(this);
        ivChatRoomFace.setOnClickListener(this);
        llChatRoomPressSpeak.setOnClickListener(this);
        btnChatRoomPhotos.setOnClickListener(this);
        etChatRoomContent.setOnClickListener(this);
        etChatRoomContent.addTextChangedListener(new InputTextWatcher(this));
        etChatRoomContent.setOnFocusChangeListener(new InputFocusListener(this));

        // Sets the unfocused background up front; from then on InputFocusListener switches it on
        // focus changes.
        rlChatRoomContent.setBackgroundResource(R.drawable.chat_bottom_bg);

        micDrawables = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_05)};

        // 表情list
        expressionNames = buildExpressionNames(24);
        // 初始化表情viewpager
        List<View> pages = new ArrayList<View>();
        // The 24 names split into page 1 (names 1 to 20) and page 2 (names 21 to 24), each
        // followed by a delete cell.
        View page1 = createExpressionPage(1);
        View page2 = createExpressionPage(2);
        pages.add(page1);
        pages.add(page2);

        dotViews = new ArrayList<>();
        // There is one dot per page, two here, in the same order as pages.
        dotViews.add(this.findViewById(R.id.page0));
        dotViews.add(this.findViewById(R.id.page1));
        vPager.setAdapter(new ExpressionPagerAdapter(pages));
        // Page 0 is shown first, so its dot starts highlighted, in line with currentPage = 0.
        dotViews.get(0).setBackgroundResource(R.drawable.c_pagefocused);
        vPager.setOnPageChangeListener(new ExpressionPageChangeListener(this));

        // 按住说话listener
        voiceRecorder = new VoiceRecorder(voiceHandler);
        llChatRoomPressSpeak.setOnTouchListener(new PressToSpeakListener(this));
    }

    public void initMessages() {
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        conversation = EMChatManager.getInstance().getConversation(TO_USERID);
        // 把此会话的未读数置为0
        conversation.resetUnreadMsgCount();
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Tops up from the database only when the in-memory list is short of both the stored total
        // and one page. Example: with 3 in memory and 50 stored, 20 messages older than the first
        // are loaded; with none in memory, msgId stays null.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pageSize);
        }

        messageAdapter = new MiAdapter(this);

        lvChatRoom.setAdapter(messageAdapter);

        // Older history is fetched only through this scroll listener, when the list settles at its
        // top.
        lvChatRoom.setOnScrollListener(new ListScrollListener(this));

        messageAdapter.refreshAndScrollToBottom();

        lvChatRoom.setOnTouchListener(new HideKeyboardTouchListener(this));


        // register message receiver
        newMessageReceiver = new NewMessageBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 5 places this receiver in the ordered new-message broadcast; its onReceive
        // aborts the broadcast, so lower-priority receivers do not get it.
        intentFilter.setPriority(5);
        registerReceiver(newMessageReceiver, intentFilter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_right_layout:
                deletePopup.showAsDropDown(v, 0, 0);
                break;
            case R.id.titlelay_back_layout:
                this.finish();
                break;
            case R.id.iv_face_normal://弹出表情
                // Face panel toggle. A visible panel is hidden. A gone panel first hides the
                // keyboard and is shown 200 ms later by showMorePanelRunnable. An INVISIBLE panel
                // matches neither branch and nothing happens.
                if (more.getVisibility() == View.VISIBLE) {
                    more.setVisibility(View.GONE);
                } else if (more.getVisibility() == View.GONE) {
                    more.setVisibility(View.GONE);
                    KeyBoardUtil.hideKeyboard(etChatRoomContent, MiActivity.this);
                    mHandler.postDelayed(showMorePanelRunnable, 200);
                }
                break;
            case R.id.btn_photo://弹出图片选择
                more.setVisibility(View.GONE);
                KeyBoardUtil.hideKeyboard(etChatRoomContent, MiActivity.this);
                // The y offset of the navigation bar height lifts the bottom-anchored popup above
                // that bar.
                photoPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(this));
                break;
            case R.id.btn_set_mode_voice://切换为按住说话
                // Both branches switch to voice mode the same way; the first also hides the face
                // panel.
                if (more.getVisibility() == View.VISIBLE) {
                    more.setVisibility(View.GONE);
                    btnChatRoomVoice.setVisibility(View.GONE);
                    rlChatRoomContent.setVisibility(View.GONE);
                    btnChatRoomKeyboard.setVisibility(View.VISIBLE);
                    llChatRoomPressSpeak.setVisibility(View.VISIBLE);
                } else {
                    btnChatRoomVoice.setVisibility(View.GONE);
                    rlChatRoomContent.setVisibility(View.GONE);
                    btnChatRoomKeyboard.setVisibility(View.VISIBLE);
                    llChatRoomPressSpeak.setVisibility(View.VISIBLE);
                }
                KeyBoardUtil.hideKeyboard(etChatRoomContent, MiActivity.this);
                break;
            case R.id.btn_set_mode_keyboard://切换为键盘输入
                btnChatRoomVoice.setVisibility(View.VISIBLE);
                rlChatRoomContent.setVisibility(View.VISIBLE);
                btnChatRoomKeyboard.setVisibility(View.GONE);
                llChatRoomPressSpeak.setVisibility(View.GONE);

                // Focus is forced and the soft keyboard shown, so typing can start right after
                // leaving voice mode.
                etChatRoomContent.setFocusable(true);
                etChatRoomContent.setFocusableInTouchMode(true);
                etChatRoomContent.requestFocus();
                KeyBoardUtil.showKeyboard(etChatRoomContent, MiActivity.this);
                break;
            case R.id.et_sendmessage://输入文字时触发
                more.setVisibility(View.GONE);
                break;
            case R.id.btn_send://发送文字消息
                // sendText ignores an empty string, so tapping send with no text does nothing.
                inputText = etChatRoomContent.getText().toString();
                sendText(inputText);
                break;
            case R.id.rl_clean:
                // Clear entry in deletePopup. It deletes the whole conversation with TO_USERID,
                // refreshes the list on the UI thread and closes the popup.
                EMChatManager.getInstance().deleteConversation(TO_USERID);
                refreshMessages();
                deletePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 下拉删除框布局
     */
    private PopupWindow deletePopup;
    private RelativeLayout deleteLayout;

    private void initDeletePopup() {
        View deleteView = LayoutInflater.from(this).inflate(
                R.layout.popup_mi, null);
        deleteLayout = (RelativeLayout) deleteView
                .findViewById(R.id.rl_clean);
        deleteLayout.setOnClickListener(this);
        // The width is 180 dp, converted to pixels for this screen; the height wraps the content.
        deletePopup = new PopupWindow(deleteView,
                DensityUtil.dip2px(this, 180), LayoutParams.WRAP_CONTENT);

        deletePopup.setFocusable(true);
        deletePopup.setBackgroundDrawable(new ColorDrawable());

    }

    /**
     * 新消息回调
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events are handled, although onResume also registers delivery and read
        // acks; those fall to default. A message from TO_USERID refreshes this list and plays a
        // tone, and a message from any other sender raises a notification instead.
        switch (event.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                // 提示新消息
                if (message.getFrom().equals(getToUserId())) {
                    refreshMessages();
                    HXSDKHelper.getInstance().getNotifier().playNewMessageTone(message);
                } else {
                    HXSDKHelper.getInstance().getNotifier().notifyNewMessage(message);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 生成一页表情，并设置点击事件
     */
    private View createExpressionPage(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> subList = new ArrayList<String>();
        // Page 1 gets names 0 to 19 and page 2 gets the rest; any other page number gets only the
        // delete cell. With 24 names, page 1 has 21 cells and page 2 has 5.
        if (page == 1) subList.addAll(expressionNames.subList(0, 20));
        else if (page == 2) subList.addAll(expressionNames.subList(20, expressionNames.size()));
        // The delete cell is a plain name in the list; ExpressionItemClickListener recognises it
        // by name after dropping its first character.
        subList.add("delete_expression");
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, subList);
        gridView.setAdapter(expressionAdapter);
        gridView.setOnItemClickListener(new ExpressionItemClickListener(this, expressionAdapter));
        return view;
    }

    /**
     * 获取表情
     */
    public List<String> buildExpressionNames(int expressionNumber) {
        // Names are 1-based and in order: 24 gives eee_1 to eee_24, and 0 or less gives an empty
        // list.
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= expressionNumber; i++) {
            names.add("eee_" + i);
        }
        return names;
    }

    public ListView getListView() {
        return lvChatRoom;
    }

    public String getToUserId() {
        return TO_USERID;
    }

    /**
     * 在UI线程刷新消息列表
     */
    private void refreshMessages() {
        // Posting through runOnUiThread lets callers on any thread refresh the list.
        runOnUiThread(new RefreshMessagesRunnable(this));
    }

    /**
     * 发送文本消息
     *
     * @param content message content
     */
    private void sendText(String content) {
        // Empty text returns early. Otherwise the message is addressed to TO_USERID, added to the
        // conversation and shown at the bottom, and clearing the box makes InputTextWatcher swap
        // back to the photo button.
        if (content.length() > 0) {
            //创造实体
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody body = new TextMessageBody(content);
            //增加到列表
            message.addBody(body);
            message.setReceipt(TO_USERID);
            //存储到数据库
            conversation.addMessage(message);
            // 刷新ui
            messageAdapter.refreshAndScrollToBottom();
            etChatRoomContent.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh picks up any change made to the conversation while the screen was away.
        messageAdapter.refresh();
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);
        // Paired with unregisterEventListener and popActivity in onStop, so events arrive only
        // between resume and stop.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMChatManager.getInstance().unregisterEventListener(this);
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // 注销广播接收者
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送语音
     */
    final void sendVoice(String filePath, String fileName, String length, boolean isResend) {
        // A missing file is skipped without notice. length must parse as an int; a bad value
        // throws inside the try and is only logged.
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setReceipt(TO_USERID);
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);

            conversation.addMessage(message);
            messageAdapter.refresh();

            // Scrolls to the last row, where the new message was added.
            lvChatRoom.setSelection(lvChatRoom.getCount() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the face panel; onClick posts it 200 ms after hiding the keyboard.
     */
    private Runnable showMorePanelRunnable = new ShowMorePanelRunnable(this);

    /**
     * Shared by all four views of photoPopup. Field initialisers run before onCreate, so it exists
     * when initPhotoPopup uses it.
     */
    private View.OnClickListener popupClickListener = new PopupClickListener(this);
    /**
     * 拍照popup
     */
    final void takePhoto() {
        // Without mounted external storage, this shows a toast and stops. Otherwise the photo file
        // is named after the username plus System.currentTimeMillis() with a .jpg suffix, its
        // parent folders are created, and the result returns under REQUEST_CODE_CAMERA.
        photoPopup.dismiss();
        if (!CommonUtils.isExternalStorageMounted()) {
            ToastUtil.showToastCompat(MiActivity.this, "SD卡不存在，不能拍照");
            return;
        }
        cameraFile = new File(PathUtil.getInstance().getImagePath(), WBLApplication.getInstance().getUsername()
                + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    /**
     * 初始化拍照窗口
     */
    private void initPhotoPopup() {
        // Full-width popup; all four of its views share popupClickListener, which routes taps by
        // view id.
        View photoView = LayoutInflater.from(this).inflate(R.layout.popup_photo, null);

        RelativeLayout popupBg = (RelativeLayout) photoView.findViewById(R.id.rl_camera_bg);
        Button btnTakePhoto = (Button) photoView.findViewById(R.id.btn_take_photo);
        Button btnChoosePhoto = (Button) photoView.findViewById(R.id.btn_choose_photo);
        Button btnCancel = (Button) photoView.findViewById(R.id.btn_cancel);
        popupBg.setOnClickListener(popupClickListener);
        btnTakePhoto.setOnClickListener(popupClickListener);
        btnChoosePhoto.setOnClickListener(popupClickListener);
        btnCancel.setOnClickListener(popupClickListener);

        photoPopup = new PopupWindow(photoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        photoPopup.setFocusable(true);
        photoPopup.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * 选择图片
     */
    final void pickImage() {
        // Below KitKat this opens a GET_CONTENT chooser filtered to images; from KitKat on, a PICK
        // on the external images store. Either result returns under REQUEST_CODE_IMAGE and goes
        // through sendImageFromUri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_IMAGE);

        photoPopup.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // An intent for this same peer stays on this instance. Any other id, including a missing
        // extra (null), finishes this screen and starts the new intent.
        if (TO_USERID.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the wake lock, stops the voice being played and discards any
        // recording in progress instead of sending it.
        if (wakeLock.isHeld())
            wakeLock.release();
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }

        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored. Request codes 5, 6 and 7 lead to resendMessage. Any other
        // unlisted code refreshes the list and reports RESULT_OK when the conversation holds
        // messages.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONTEXT_MENU) { // 清空消息
                EMChatManager.getInstance().clearConversation(TO_USERID);
                messageAdapter.refresh();

            } else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
                // cameraFile is null unless takePhoto ran on this instance, so both null and
                // existence are checked.
                if (cameraFile != null && cameraFile.exists())
                    sendImage(cameraFile.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_IMAGE) { // 发送本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendImageFromUri(selectedImage);
                    }
                }
            } else if (requestCode != 5
                    && requestCode != 6
                    && requestCode != 7) {
                if (conversation.getMsgCount() > 0) {
                    messageAdapter.refresh();
                    setResult(RESULT_OK);
                }
            } else {
                resendMessage();
            }
        }
    }

    /**
     * 重发消息
     */
    private void resendMessage() {
        // Marks the message at selectedMessageIndex with status CREATE, then refreshes with the
        // list scrolled to that message.
        EMMessage msg = conversation.getMessage(selectedMessageIndex);
        msg.status = EMMessage.Status.CREATE;
        messageAdapter.refreshAndScrollTo(selectedMessageIndex);
    }

    /**
     * 发送图片
     */
    private void sendImage(String filePath) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setReceipt(TO_USERID);
        ImageMessageBody body = new ImageMessageBody(new File(filePath));
        message.addBody(body);
        conversation.addMessage(message);

        lvChatRoom.setAdapter(messageAdapter);
        messageAdapter.refreshAndScrollToBottom();
        // RESULT_OK is passed back to whatever started this activity.
        setResult(RESULT_OK);
    }

    /**
     * 发送图片
     */
    private void sendImageFromUri(Uri uri) {
        String theFilePath;
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        String invalidFile = getResources().getString(R.string.cant_find_pictures);
        if (cursor == null) {
            // With no cursor, the uri's path is tried as a plain file, and a missing file shows
            // the not-found toast.
            File file = new File(uri.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            theFilePath = file.getAbsolutePath();
        } else {
            // Only the first row is read, from its "_data" column; no row or no such column gives
            // null.
            int columnIndex = cursor.getColumnIndex("_data");
            theFilePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // A path stored as the string "null" is treated like a missing one.
            if (theFilePath == null || theFilePath.equals("null")) {
                Toast toast = Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }
        sendImage(theFilePath);
    }

}
