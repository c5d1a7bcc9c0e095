/*
 * Runs a one-to-one or group chat screen on the Easemob chat SDK: it sends text, voice and image
 * messages into an EMConversation and shows them through MessageAdapter. onCreate binds views,
 * then loadIntentData picks the chat from chatType and chatId, tops up stored history and
 * registers receivers and listeners; initGroupMenu then adjusts the group menu from the server.
 * Every send path adds the message to conversation and then refreshes the adapter. SDK events
 * arrive in onEvent and move to the UI thread before the list is touched. Camera and gallery picks
 * return through onActivityResult as request codes 18 and 19.
 */
package com.mt.wbl.android.activity;

import android.annotation.SuppressLint;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.DemoHXSDKHelper;
import com.mt.wbl.android.app.HXSDKHelper;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.AndroidBug5497Workaround;
import com.mt.wbl.android.util.CommonUtils;
import com.mt.wbl.android.util.DensityUtil;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.SmileUtils;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.ExpandGridView;
import com.mt.wbl.android.widget.ExpressionAdapter;
import com.mt.wbl.android.widget.ExpressionPagerAdapter;
import com.mt.wbl.android.widget.MessageAdapter;
import com.mt.wbl.android.widget.VoicePlayClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 聊天页面
 * 
 */
public class ChatRoomActivity extends EMChatActivity implements OnClickListener, EMEventListener {

	/**
	 * Static handle to the live screen. It is set in onCreate and cleared in onDestroy, so it is
	 * null while no chat screen exists.
	 */
	public static ChatRoomActivity instance = null;
	public String userName;
	/**
	 * Set in loadIntentData from chatId. Every send, resend and delete path goes through it, so
	 * those paths need loadIntentData to have run.
	 */
	EMConversation conversation;

	/**
	 * Static, so it is shared by every instance. resendMessage reads it as a conversation index,
	 * so it must be set before a resend result arrives.
	 */
	static int resendPosition;

	ImageView returnButton;
	TextView dateText;
	LinearLayout themeContainer;
	LinearLayout voiceContainer;
	TextView themeText;

	LinearLayout menuContainer;
	Button voiceButton;
	Button keyboardButton;
	LinearLayout pressSpeakContainer;
	ImageView faceButton;
	EditText contentEdit;
	RelativeLayout contentContainer;
	Button photosButton;
	Button sendButton;
	ViewPager facePager;
	LinearLayout faceContainer;
	LinearLayout faceButtonContainer;
	private File cameraFile;

	boolean loadingMore;
	/**
	 * ChatRoomScrollListener clears this once a page comes back with fewer than 20 messages. Nothing
	 * sets it back, so top-of-list loading stops for this screen.
	 */
	boolean hasMoreHistory = true;

	LinearLayout moreContainer;
	ListView messageList;
	MessageAdapter messageAdapter;
	ProgressBar progressBar;
	/**
	 * 1 means one-to-one and is the default when the intent lacks the extra. The send methods mark
	 * a message as a group message only when this is 2, while onCreate treats any value other than
	 * 1 as a group.
	 */
	int chatType;

	RelativeLayout recordingContainer;
	ImageView micImage;
	TextView recordingHint;
	TextView recordingSecond;
	/**
	 * Holds 14 frames. micHandler indexes this array with msg.what, so only values 0 to 13 are
	 * valid.
	 */
	Drawable[] micDrawables;

	/**
	 * Holds act_date, a space and act_time, the "yyyy-MM-dd HH:mm" form that formatActTime parses.
	 */
	String dateString = "";
	private Date date;
	private List<String> faceNames;
	PopupWindow attachPopup;
	TextView blockText;
	private Intent intent;

	private PopupWindow groupPopup;
	Details details;

	private DetailsDao detailsDao;
	private UserDao userDao;
	Handler mHandler = new Handler();
	/**
	 * The face button posts this 200 ms after hiding the keyboard, so the panel opens once the
	 * keyboard is gone.
	 */
	private Runnable showMorePanelTask = new Runnable() {

		@Override
		public void run() {
			moreContainer.setVisibility(View.VISIBLE);
		}
	};

	boolean messageBlocked = false;
	/**
	 * Set to false when group details are not cached locally. initGroupMenu then hides the detail
	 * button and its divider.
	 */
	private boolean showDetailInfo = true;

	/**
	 * Index of the highlighted page dot. onPageSelected unhighlights it before moving it to the
	 * new page.
	 */
	int lastPage = 0;
	int currentPage;
	String chatId;
	private EMGroup group;
	int start = 60;
	int end = 0;

    boolean recordingAllowed = true;
    VoiceRecorder voiceRecorder;
    // 录音达到最长时间后自动结束并发送
    Runnable stopRecordingTask = new Runnable() {

        @Override
        public void run() {
            pressSpeakContainer.setPressed(false);
            recordingContainer.setVisibility(View.INVISIBLE);
            recordingAllowed = false;
            try {
                // stopRecoding returns the recorded length. A positive length sends the file, with
                // the length passed on as text (12 becomes "12"). -1011 shows the no-permission
                // toast, and any other value, such as 0, shows the too-short toast.
                int length = voiceRecorder.stopRecoding();
                if (length > 0) {
                    sendVoiceMessage(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(chatId),
                            Integer.toString(length), false);
                } else if (length == -1011) {
                    ToastUtil.showToastCompat(ChatRoomActivity.this, "无录音权限");
                } else {
                    ToastUtil.showToastCompat(ChatRoomActivity.this, "录音时间太短");
                }
            } catch (Exception e) {
                // Any failure while stopping or sending ends in a toast. The recording overlay was
                // already hidden above.
                e.printStackTrace();
                ToastUtil.showToastCompat(ChatRoomActivity.this, "发送失败，请检测服务器是否连接");
            }
        }
    };
	@SuppressLint("HandlerLeak")
	private Handler micHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			micImage.setImageDrawable(micDrawables[msg.what]);
		}
	};

	// Group chat
	private GroupListener groupListener;

	private ChatRoomNewMessageReceiver newMessageReceiver;

	private DeleteBroadcastReceiver deleteReceiver;
	ArrayList<View> pageIndicators;
	PowerManager.WakeLock wakeLock;


	/** 每页加载的消息数量 */
	private final int pageSize = 20;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Order matters. inject must run before initView, which uses the bound views.
		// loadIntentData sets chatId and showDetailInfo, and initGroupMenu reads them. It may
		// forward a message at once, and sending reads userDao.
		setContentView(R.layout.activity_chat_room);
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AndroidBug5497Workaround.assistActivity(this);
		}
		detailsDao = new DetailsDao(this);
		userDao = new UserDao(this);
		instance = this;
		initView();
		loadIntentData();
		bindClickListeners();
		initPopupMenu();

		// Only group chats get the group popup. groupPopup stays null for one-to-one chats, and
		// menuContainer is made visible only in the group branch of loadIntentData.
		if (chatType != 1) {

			initGroupMenu();
		}
	}

	/**
	 * Registers deleteReceiver, loads the mic frames and builds the two expression pages with
	 * their dot indicators, then wires the recorder, the input focus and the text watcher. It runs
	 * before loadIntentData, so nothing here may depend on chatId or conversation.
	 */
	public void initView() {
		deleteReceiver = new DeleteBroadcastReceiver(this);
		// Any broadcast of this action finishes the screen through DeleteBroadcastReceiver. The
		// receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("com.mt.wbl.receiver.delete");
		intentFilter.setPriority(3);
		registerReceiver(deleteReceiver, intentFilter);

		progressBar = (ProgressBar) findViewById(R.id.pb_load_more);

		contentContainer.setBackgroundResource(R.drawable.chat_bottom_bg);
		micDrawables = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				this.getResources().getDrawable(R.drawable.record_animate_02), this.getResources().getDrawable(R.drawable.record_animate_03),
				this.getResources().getDrawable(R.drawable.record_animate_04), this.getResources().getDrawable(R.drawable.record_animate_05),
				this.getResources().getDrawable(R.drawable.record_animate_01), this.getResources().getDrawable(R.drawable.record_animate_02),
				this.getResources().getDrawable(R.drawable.record_animate_03), this.getResources().getDrawable(R.drawable.record_animate_04),
				this.getResources().getDrawable(R.drawable.record_animate_05), this.getResources().getDrawable(R.drawable.record_animate_01),
				this.getResources().getDrawable(R.drawable.record_animate_02), this.getResources().getDrawable(R.drawable.record_animate_03),
				this.getResources().getDrawable(R.drawable.record_animate_05) };
		// 表情list
		faceNames = buildFaceNames(24);
		// 初始化表情页
		List<View> pages = new ArrayList<View>();
		// faceNames must be built first. With 24 names, page 1 takes eee_1 to eee_20 and page 2
		// takes eee_21 to eee_24.
		View page1 = buildExpressionPage(1);
		View page2 = buildExpressionPage(2);
		pages.add(page1);
		pages.add(page2);

		pageIndicators = new ArrayList<View>();
		pageIndicators.add(findViewById(R.id.iv_dot1));
		pageIndicators.add(findViewById(R.id.iv_dot2));
		facePager.setAdapter(new ExpressionPagerAdapter(pages));
		// Page 0 starts highlighted, which matches lastPage's starting value of 0.
		pageIndicators.get(0).setBackgroundResource(R.drawable.c_pagefocused);

		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageIndicators.get(lastPage).setBackgroundResource(R.drawable.c_pagefocusnormal);
				pageIndicators.get(position).setBackgroundResource(R.drawable.c_pagefocused);
				lastPage = position;
				currentPage = position;
			}
		});

		// 语音录制相关
        voiceRecorder = new VoiceRecorder(micHandler);
		// The recorder reports mic levels through micHandler, which swaps the micImage frames. The
		// press listener handles touches on the hold-to-talk bar.
		pressSpeakContainer.setOnTouchListener(new ChatRoomPressToSpeakListener(this));
		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					contentContainer.setBackgroundResource(R.drawable.chat_bottom_bg_focused);
				} else {
					contentContainer.setBackgroundResource(R.drawable.chat_bottom_bg);
				}
			}
		});
		contentEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contentContainer.setBackgroundResource(R.drawable.chat_bottom_bg_focused);
				moreContainer.setVisibility(View.GONE);
				faceContainer.setVisibility(View.GONE);
				faceButtonContainer.setVisibility(View.GONE);
			}
		});

		// 监听文字框
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text swaps the photos button for send. Clearing the field, as sendText
				// does, swaps them back. For example, typing "a" shows send, and deleting it shows
				// photos again.
				if (!TextUtils.isEmpty(s)) {
					photosButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					photosButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Every view here routes to this activity's onClick, which switches on the view id.
	 */
	public void bindClickListeners() {

		returnButton.setOnClickListener(this);
		menuContainer.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		keyboardButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		pressSpeakContainer.setOnClickListener(this);
		photosButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		contentEdit.setOnClickListener(this);

	}

	/**
	 * Reads chatType and the chat id from the intent and fills the header for group chats. It then
	 * opens the conversation and tops it up from the database, and attaches the adapter, receivers
	 * and group listener. Last, it forwards a message if the intent asked for one.
	 */
	public void loadIntentData() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, while recording. It is acquired on ACTION_DOWN and released
		// on ACTION_UP, on a cancelled gesture or in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		chatType = getIntent().getIntExtra("chatType", 1);
		if (chatType == 1) { // 单聊
			chatId = getIntent().getStringExtra("userId");
			// For one-to-one chats the header text comes later from loadUserProperty, and only if
			// the peer is stored in ItemDao.
			loadUserProperty(chatId);
		} else { // 群聊
			menuContainer.setVisibility(View.VISIBLE);
			chatId = getIntent().getStringExtra("groupId");
			// Cached details give the header date at once and enable the detail menu. Otherwise
			// fetchGroupDetails fills the date when its request succeeds, and the detail button
			// stays hidden.
			details = detailsDao.getDetailsByGroupId(chatId);
			if (details != null) {
				dateString = details.getAct_date() + " " + details.getAct_time();
				showDetailInfo = true;
			} else {
				fetchGroupDetails(chatId);
				showDetailInfo = false;
			}
			group = EMGroupManager.getInstance().getGroup(chatId);
			// A missing group, or one whose name equals this fixed string, hides the theme header
			// and shows voiceContainer instead.
			if (group != null && !group.getGroupName().equals("sad_fa_laf_jlk_afljkl_fds_aklj")) {
				dateText.setVisibility(View.VISIBLE);
				if (details != null) {
					// formatActTime reads details, so it is called only on the branch where
					// details is set.
					dateText.setText(formatActTime(dateString));
				} else {
					dateText.setText("");
				}
				themeText.setText(group.getGroupName());
			} else {
				themeContainer.setVisibility(View.GONE);
				voiceContainer.setVisibility(View.VISIBLE);
			}

		}
		// 获取当前conversation对象
		conversation = EMChatManager.getInstance().getConversation(chatId);
		// 把此会话的未读数置为0
		conversation.resetUnreadMsgCount();
		// 已加载的消息不足一页时，从数据库多加载一些
		final List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// Loads from the database only when fewer messages are in memory than stored and fewer
		// than one page. For example, 5 in memory of 50 stored loads up to 20 older ones before
		// the first loaded message. With nothing in memory, msgId stays null.
		if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			if (chatType == 1) {
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			} else {
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}

		}
		messageAdapter = new MessageAdapter(this, chatId, chatType);
		// 显示消息
		messageList.setAdapter(messageAdapter);
		messageList.setOnScrollListener(new ChatRoomScrollListener(this));
		messageAdapter.refreshToLast();
		// Any touch on the list hides the keyboard and the more panel. Returning false leaves the
		// touch unconsumed, so the list still scrolls and handles clicks.
		messageList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// hide keyboard
				KeyBoardUtil.hideKeyboard(contentEdit, ChatRoomActivity.this);
				moreContainer.setVisibility(View.GONE);
				faceButton.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// 注册接收消息广播
		newMessageReceiver = new ChatRoomNewMessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(newMessageReceiver, intentFilter);

		// Removed again in onDestroy.
		groupListener = new GroupListener(this);
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);

		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// Forwarding runs last because sendText and sendImage need the conversation and the
		// adapter set up above.
		if (forward_msg_id != null) {
			// 显示发送要转发的消息
			forwardMessage(forward_msg_id);
		}
	}

	/**
	 * Requests the activity behind a group. On a handled status it builds details from the JSON
	 * and sets dateText. A missing key throws JSONException, which is logged before details is
	 * assigned, so details and the date stay unchanged. A null payer leaves the three payer fields
	 * empty.
	 */
	private void fetchGroupDetails(final String groupId) {
		requestParams = new RequestParams();

		String access_token = WBLApplication.getInstance().getToken();

		MyHttpUtil.request(MyHttpUtil.GET, this, "ChatRoomActivity",
				String.format("https://api.meetup.example/app/v1/activity/group/%s?access_token=%s", groupId, access_token),
				requestParams, new SuccessResult() {

					@Override
					public void onSuccess(JSONObject response, String reason, int code) {
						if (StatusUtil.handleStatus(code, ChatRoomActivity.this, reason)) {
							try {
								JSONObject activity = response.getJSONObject("activity");
								String act_id = activity.getString("id");

								JSONObject host = activity.getJSONObject("host");
								String host_uqid = host.getString("uqid");
								String host_avatar = host.getString("avatar");
								String host_nickname = host.getString("nickname");

								String act_time = activity.getString("act_time");
								String act_date = activity.getString("act_date");
								int repeat_time = activity.getInt("repeat_type");
								String title = activity.getString("title");
								String voice = activity.getString("voice");
								int voice_length = activity.getInt("voice_length");
								int pay_method = activity.getInt("pay_method");
								String payer_uqid = "";
								String payer_avatar = "";
								String payer_nickname = "";
								if (!activity.isNull("payer")) {
									JSONObject payer = activity.getJSONObject("payer");
									payer_uqid = payer.getString("uqid");
									payer_avatar = payer.getString("avatar");
									payer_nickname = payer.getString("nickname");
								}
								// The attendees are kept as the raw JSON array text.
								String attendees = activity.getJSONArray("attendees").toString();

								String longitude = activity.getString("longitude");
								String latitude = activity.getString("latitude");
								String address = activity.getString("address");
								String group_id = activity.getString("group_id");
								String created_at = activity.getString("created_at");

								details = new Details(act_id, host_uqid, host_avatar, host_nickname, act_time, act_date,
										repeat_time, title, voice, voice_length, pay_method, payer_uqid, payer_avatar,
										payer_nickname, attendees, longitude, latitude, address, group_id, created_at, 0);
								dateString = act_date + " " + act_time;
								dateText.setText(formatActTime(dateString));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure() {
					}
				});
	}

	/**
	 * Fetches the peer's property hash. If the peer exists in ItemDao, the hash is saved as its
	 * avatar and the item's content becomes the header text. Unknown peers and failed requests
	 * change nothing.
	 */
	private void loadUserProperty(final String uqid) {
		requestParams = new RequestParams();
		MyHttpUtil.request(MyHttpUtil.GET, this, "ChatRoomActivity",
				"https://api.meetup.example/app/v1/user/property-version?uqid=" + uqid, requestParams,
				new SuccessResult() {

					@Override
					public void onSuccess(JSONObject response, String reason, int code) {
						if (StatusUtil.handleStatus(code, ChatRoomActivity.this, reason)) {
							try {
								String hash = response.getString("hash");

								ItemDao itemDao = new ItemDao(ChatRoomActivity.this);
								Item item = itemDao.getItem(uqid);
								if (item != null) {
									item.setAvatar(hash);
									itemDao.saveItem(item);

									themeText.setText(item.getContent());
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure() {
					}
				});

	}

	/**
	 * Handles every click routed to this activity, including the two items in the group popup, by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivWblReturn:

			// The header back button opens MainActivity and closes this screen, the same as the
			// hardware back key.
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.llWblMenu:
				groupPopup.showAsDropDown(v, 0, 0);

			break;
		case R.id.btnChatRoomVoice:
			// Both branches end in the voice layout. The more panel is hidden first if it is open,
			// then the text row gives way to the hold-to-talk bar and the keyboard button.
			if (moreContainer.getVisibility() == View.VISIBLE) {
				moreContainer.setVisibility(View.GONE);
				voiceButton.setVisibility(View.GONE);
				contentContainer.setVisibility(View.GONE);
				keyboardButton.setVisibility(View.VISIBLE);
				pressSpeakContainer.setVisibility(View.VISIBLE);
			} else {
				voiceButton.setVisibility(View.GONE);
				contentContainer.setVisibility(View.GONE);
				keyboardButton.setVisibility(View.VISIBLE);
				pressSpeakContainer.setVisibility(View.VISIBLE);
			}
			KeyBoardUtil.hideKeyboard(contentEdit, ChatRoomActivity.this);
			break;

		case R.id.btnChatRoomKeyboard:
			voiceButton.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.VISIBLE);
			keyboardButton.setVisibility(View.GONE);
			pressSpeakContainer.setVisibility(View.GONE);
			// Switching back to text makes the field focusable, focuses it and opens the keyboard.
			contentEdit.setFocusable(true);
			contentEdit.setFocusableInTouchMode(true);
			contentEdit.requestFocus();
			KeyBoardUtil.showKeyboard(contentEdit, ChatRoomActivity.this);
			break;

		case R.id.etChatRoomContent:
			moreContainer.setVisibility(View.GONE);
			break;

		case R.id.ivChatRoomFace:
				// 点击face按钮，隐藏键盘后延时显示moreContainer
			if (moreContainer.getVisibility() == View.VISIBLE) {
				moreContainer.setVisibility(View.GONE);
				break;
			} else if (moreContainer.getVisibility() == View.GONE) {
				moreContainer.setVisibility(View.GONE);
				KeyBoardUtil.hideKeyboard(contentEdit, ChatRoomActivity.this);
				mHandler.postDelayed(showMorePanelTask, 200);
			}
			break;

		case R.id.btnChatRoomPhotos:

			moreContainer.setVisibility(View.GONE);
			KeyBoardUtil.hideKeyboard(contentEdit, ChatRoomActivity.this);
			// The photo sheet is offset by the navigation bar's height so it sits above that bar.
			attachPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(this));

			break;
		case R.id.btnChatRoomSend: // 点击发送按钮(发文字)
			// The text is trimmed before sending, and sendText ignores an empty result, so spaces
			// alone send nothing.
			String s = contentEdit.getText().toString().trim();
			sendText(s);
			break;

		case R.id.tvGroupDetailButton:
			// Opens the detail screen, then dismisses the menu if it is showing.
			openGroupDetail(chatId);
			if(groupPopup.isShowing()){
				groupPopup.dismiss();
			}
			break;
		case R.id.tvGroupBlockButton:
			// messageBlocked and the label change only when the SDK call succeeds. An
			// EaseMobException leaves both unchanged and keeps the menu open.
			if (messageBlocked) {
				try {
					EMGroupManager.getInstance().unblockGroupMessage(chatId);
					messageBlocked = false;
					blockText.setText("屏蔽群组");
					ToastUtil.showToastCompat(this, "取消屏蔽");
					if (groupPopup.isShowing()) {
						groupPopup.dismiss();
					}

				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			} else {
				try {
					EMGroupManager.getInstance().blockGroupMessage(chatId);
					messageBlocked = true;
					blockText.setText("解除屏蔽");
					ToastUtil.showToastCompat(this, "屏蔽成功");
					if (groupPopup.isShowing()) {
						groupPopup.dismiss();
					}

				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * Passes the group id to ActivityDetailActivity under the group_id extra.
     */
    private void openGroupDetail(String groupId) {
        intent = new Intent(this, ActivityDetailActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    /**
     * Returns without a message when the file no longer exists. Otherwise it builds a voice
     * message to chatId with the sender's nickname and length parsed as an int, then adds it to
     * the conversation. A non-numeric length or any other exception inside the try is only logged.
     */
    final void sendVoiceMessage(String filePath, String fileName, String length, boolean isResend) {
        if (!(new File(filePath).exists())) {
            return;
        }
        try {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            if (chatType == 2)
                message.setChatType(ChatType.GroupChat);

            message.setReceipt(chatId);
            message.setAttribute("from_user", userDao.getUser().getNickname());
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);

            conversation.addMessage(message);
            messageAdapter.refresh();
            // Moves the list to its last row after the refresh so the new message is visible.
            messageList.setSelection(messageList.getCount() - 1);
            setResult(RESULT_OK);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


	/**
	 * Inflates one grid page of faces followed by a delete key. The click handler strips each
	 * entry's first character, so every entry must be at least one character long.
	 */
	private View buildExpressionPage(int expressionPage) {

		View expressionLayout = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView expressionGridView = (ExpandGridView) expressionLayout.findViewById(R.id.gridview);

		List<String> facesList = new ArrayList<String>();

		if (expressionPage == 1) {
			// Page 1 needs at least 20 names. Each page ends with delete_expression.
			facesList.addAll(faceNames.subList(0, 20));
		} else if (expressionPage == 2) {
			facesList.addAll(faceNames.subList(20, faceNames.size()));
		}
		facesList.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, facesList);
		expressionGridView.setAdapter(expressionAdapter);
		expressionGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dropping the first character turns eee_5 into ee_5, the SmileUtils field name
				// read by reflection below. It turns delete_expression into elete_expression,
				// which the next check matches.
				String filename = expressionAdapter.getItem(position).substring(1);
				try {
					// Faces are inserted only in text mode. While the keyboard button shows, the
					// hold-to-talk bar is up and face clicks do nothing.
					if (keyboardButton.getVisibility() != View.VISIBLE) {

						if (!filename.equals("elete_expression")) { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不能混淆SmileUtils这个类
							@SuppressWarnings("rawtypes")
							Class smileUtilsClass = Class.forName("com.mt.wbl.android.util.SmileUtils");
							// getField fails for a name with no public field, and the catch below
							// logs it. The static field's value is the text passed to
							// getSmiledText.
							Field field = smileUtilsClass.getField(filename);
							contentEdit.append(SmileUtils.getSmiledText(ChatRoomActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(contentEdit.getText())) {

								// Deletes backwards from the cursor. If the text from the last [
								// before the cursor up to the cursor is a known smiley key, the
								// whole key is removed; otherwise one character is. For "ab[x]"
								// with the cursor at 5, i is 2, and [x] is removed if it is a key.
								int selectionStart = contentEdit.getSelectionStart();// 获取光标的位置
								// With the cursor at 0 there is nothing before it, so nothing is
								// deleted.
								if (selectionStart > 0) {
									String body = contentEdit.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											contentEdit.getEditableText().delete(i, selectionStart);
										else
											contentEdit.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										contentEdit.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return expressionLayout;
	}

	/**
	 * 根据表情数量生成表情图片名
	 */
	public List<String> buildFaceNames(int expressionNum) {
		// Names run from eee_1 to eee_N. A count of 0 or less gives an empty list.
		List<String> faces = new ArrayList<String>();

		for (int i = 1; i <= expressionNum; i++) {
			String faceName = "eee_" + i;
			faces.add(faceName);
		}

		return faces;

	}



	/**
	 * Builds the attach sheet once. All four views, including the backdrop container, go to
	 * popupClickListener. Making the popup focusable and giving it a background drawable lets
	 * outside touches and the back key close it.
	 */
	private void initPopupMenu() {
		View menuView = LayoutInflater.from(this).inflate(R.layout.popup_chat_photo, null);

		RelativeLayout popupContainer = (RelativeLayout) menuView.findViewById(R.id.popupContainer);
		Button takePhotoBtn = (Button) menuView.findViewById(R.id.takePhotoButton);
		Button pickPhotoBtn = (Button) menuView.findViewById(R.id.pickPhotoButton);
		Button cancelBtn = (Button) menuView.findViewById(R.id.cancelButton);

		popupContainer.setOnClickListener(popupClickListener);
		takePhotoBtn.setOnClickListener(popupClickListener);
		pickPhotoBtn.setOnClickListener(popupClickListener);
		cancelBtn.setOnClickListener(popupClickListener);

		attachPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		attachPopup.setFocusable(true);
		attachPopup.setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * A touch on the backdrop container falls to default and does nothing. takePhoto and pickImage
	 * close the sheet themselves.
	 */
	private OnClickListener popupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takePhotoButton:
				takePhoto();
				break;
			case R.id.pickPhotoButton:
				pickImage();

				break;
			case R.id.cancelButton:
				if (attachPopup.isShowing()) {
					attachPopup.dismiss();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Needs mounted external storage. The file name is the username, the current milliseconds and
	 * .jpg, and the parent folder is created first. cameraFile is read back when request 18
	 * returns, so only the latest capture is kept.
	 */
	final void takePhoto() {
		attachPopup.dismiss();
		// 判断sd卡是否存在
		if (!CommonUtils.isExternalStorageMounted()) {
			ToastUtil.showToastCompat(this, "SD卡不存在，不能拍照");
			return;
		}
		cameraFile = new File(PathUtil.getInstance().getImagePath(), WBLApplication.getInstance().getUsername()
				+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				18);
	}

	final void pickImage() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 19);
		attachPopup.dismiss();
	}

	/**
	 * The SDK calls this for the events registered in onResume. All list work is moved to the UI
	 * thread through the two refresh helpers.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			// Group messages are keyed by their target group and one-to-one messages by their
			// sender, so comparing with chatId works for both chat types. A message for another
			// chat only raises an outside-chat notification.
			String username = null;
			// 群组消息
			if (message.getChatType() == ChatType.GroupChat) {
				username = message.getTo();
			} else {
				// 单聊消息
				username = message.getFrom();
			}
			if (!username.equals(getChatId())) {
				// 消息不是发给当前会话
				HXSDKHelper.getInstance().getNotifier().notifyMessageOutChat(message);

			} else {
				refreshAdapterAsync();
				HXSDKHelper.getInstance().getNotifier().notifyMessageInChat(message);
			}
			break;
		case EventDeliveryAck:
			EMMessage deliveryMessage = (EMMessage) event.getData();
			refreshAdapterForAck();
			break;
		case EventReadAck:
			EMMessage readAckMessage = (EMMessage) event.getData();
			refreshAdapterForAck();
			break;
		case EventOfflineMessage:
			refreshAdapterForAck();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs refreshToLast on the UI thread. It is used for new messages in this chat.
	 */
	private void refreshAdapterAsync() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageAdapter.refreshToLast();
			}
		});
	}

	/**
	 * Runs refresh, not refreshToLast, on the UI thread. It is used for delivery and read acks.
	 */
	private void refreshAdapterForAck() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageAdapter.refresh();
			}
		});
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 */
	private void sendText(String content) {
		// Empty content is dropped. The message goes to chatId, is a group message only when
		// chatType is 2, and carries the local user's nickname in from_user. Clearing the field
		// afterwards swaps the send button back to photos.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == 2) {

				message.setChatType(ChatType.GroupChat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			message.setAttribute("from_user", userDao.getUser().getNickname());
			message.setReceipt(chatId);

			conversation.addMessage(message);
			messageAdapter.refreshToLast();
			contentEdit.setText("");
			setResult(RESULT_OK);
		}
	}

	public ListView getMessageList() {
		return messageList;
	}

	/**
	 * 获取当前会话id
	 */
	public String getChatId() {
		return chatId;
	}

	/**
	 * 转发消息
	 * 
	 * @param forward_msg_id
	 */
	protected void forwardMessage(String forward_msg_id) {
		// Only text and image messages are forwarded; other types do nothing. Text goes through
		// sendText, and an image is sent again from its local path when that path is not null.
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
			sendText(content);

			break;
		case IMAGE:
			// 发送图片
			String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
			if (filePath != null) {
				File file = new File(filePath);

				if (!file.exists()) {

				}
				sendImage(filePath);

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 发送图片
	 * 
	 * @param filePath
	 */
	private void sendImage(String filePath) {
		// create and add image message in view
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		// Uses the same addressing as the other send paths: group only when chatType is 2,
		// recipient chatId, and the sender's nickname in from_user.
		if (chatType == 2)

			message.setChatType(ChatType.GroupChat);

		message.setReceipt(chatId);
		message.setAttribute("from_user", userDao.getUser().getNickname());
		ImageMessageBody body = new ImageMessageBody(new File(filePath));

		message.addBody(body);
		conversation.addMessage(message);

		messageList.setAdapter(messageAdapter);
		messageAdapter.refreshToLast();

		setResult(RESULT_OK);

	}

	/**
	 * 重发消息
	 */
	private void resendMessage() {
		// Marks the message at resendPosition as newly created and redraws only that row.
		EMMessage msg = conversation.getMessage(resendPosition);
		msg.status = EMMessage.Status.CREATE;
		messageAdapter.refreshPosition(resendPosition);
	}

	/**
	 * 发送图片
	 */
	private void sendImageFromUri(Uri selectedImage) {
		// A content URI is resolved through the media store to a file path. When the query gives
		// no cursor, the URI's own path is used as a file path and must exist. Both failure cases
		// show a centered not-found toast.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String notFoundText = getResources().getString(R.string.picture_not_found);
		if (cursor != null) {
			// Reads the first row only. A null path, the string "null", no row or no DATA column
			// counts as unreadable.
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			cursor = null;

			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFoundText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImage(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFoundText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendImage(file.getAbsolutePath());
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// Only the userId extra is compared. An intent for another chat, or one without userId
		// such as a group chat intent, finishes this screen and starts a fresh one with that
		// intent.
		if (chatId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle, then detaches the group listener and both receivers. An
		// exception while unregistering is logged.
		instance = null;
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		try {
			unregisterReceiver(newMessageReceiver);
			unregisterReceiver(deleteReceiver);
			newMessageReceiver = null;
			deleteReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 覆盖手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity and finishes this screen. The key event still goes to the
		// superclass afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.i("ChatActivity", "onResume");
		super.onResume();
		// Refreshes the list and pushes this activity onto the helper, then registers for
		// new-message, delivery-ack and read-ack events. onStop undoes both steps.
		messageAdapter.refresh();
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the recording wake lock, stops any voice playback and discards an unfinished
		// recording, so none of them keeps running after the screen leaves the foreground.
		if (wakeLock.isHeld())
			wakeLock.release();
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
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
	protected void onStop() {
		Log.i("ChatActivity", "onStop");
		EMChatManager.getInstance().unregisterEventListener(this);
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 7 from any request closes this screen with RESULT_OK before anything
		// else runs.
		if (resultCode == 7) {
			setResult(RESULT_OK);
			finish();
		} else {
			if (requestCode == 3) {
				switch (resultCode) {
				case 1:
					messageAdapter.getMessage(data.getIntExtra("position", -1));
					break;
				case 2: // 删除消息
					// Deletes the message at the returned position, then redraws at that position
					// minus one.
					EMMessage deleteMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
					conversation.removeMessage(deleteMsg.getMsgId());
					messageAdapter.refreshPosition(data.getIntExtra("position", messageAdapter.getCount()) - 1);
					break;
				case 3:
					messageAdapter.getMessage(data.getIntExtra("position", 0));
					break;
				default:
					break;
				}
			}
			// Only RESULT_OK results are acted on below. 2 clears the conversation, 18 sends the
			// camera file, 19 sends the picked image, and 5, 6, 7, 8, 10 and 14 resend. Any other
			// code except 4, 11, 23, 24 and 25 refreshes and sets RESULT_OK when the conversation
			// has messages. Code 21 refreshes even when the conversation is empty.
			if (resultCode == RESULT_OK) {
				if (requestCode == 2) { // 清空消息
					EMChatManager.getInstance().clearConversation(chatId);
					messageAdapter.refresh();
				} else if (requestCode == 18) { // 发送照片
					// cameraFile holds the path set in takePhoto. If the file does not exist, for
					// example because the camera saved nothing, nothing is sent.
					if (cameraFile != null && cameraFile.exists())
						sendImage(cameraFile.getAbsolutePath());
				} else if (requestCode != 23) {
					if (requestCode == 19) { // 发送本地图片
						if (data != null) {
							Uri selectedImage = data.getData();
							if (selectedImage != null) {
								sendImageFromUri(selectedImage);
							}
						}
					} else if (requestCode != 24 && requestCode != 4) {
						if (requestCode == 5 || requestCode == 6 || requestCode == 7 || requestCode == 8
								|| requestCode == 14 || requestCode == 10) {
							resendMessage();
						} else if (requestCode != 11) {
							if (requestCode == 25) {
								messageAdapter.getMessage(data.getIntExtra("position", -1));
							} else if (conversation.getMsgCount() > 0) {
								messageAdapter.refresh();
								setResult(RESULT_OK);
							} else if (requestCode == 21) {
								messageAdapter.refresh();
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm" string into display text using the repeat type in details, so
	 * details must be set first. The hour picks one of five period labels, for 0–5, 6–11, 12–13,
	 * 14–17 and 18–23. Repeat type 2 shows the full date, weekday, period and time. Other types
	 * show the period and time, with a daily, workday or weekend prefix for 1, 3 and 4. For
	 * example, 09:30 with repeat 1 gives 每天上午 09:30. A parse failure returns an empty string.
	 */
	final String formatActTime(String act_time) {
		String periodString = "";
		try {

			int repeatTime = details.getRepeat_time();
			String format = "yyyy-MM-dd HH:mm";
			SimpleDateFormat mFormatter = new SimpleDateFormat(format);
			date = mFormatter.parse(act_time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour >= 0 && hour < 6) {
				periodString = "凌晨";
			} else if (hour >= 6 && hour < 12) {
				periodString = "上午";
			} else if (hour >= 12 && hour < 14) {
				periodString = "中午";
			} else if (hour >= 14 && hour < 18) {
				periodString = "下午";
			} else if (hour >= 18 && hour <= 23) {
				periodString = "晚上";
			}

			if (repeatTime == 2) {
				String weekdays = "";
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0
				// for Sunday through 6 for Saturday.
				int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				switch (weekday) {
				case 0:
					weekdays = "周日";
					break;
				case 1:
					weekdays = "周一";
					break;
				case 2:
					weekdays = "周二";
					break;
				case 3:
					weekdays = "周三";
					break;
				case 4:
					weekdays = "周四";
					break;
				case 5:
					weekdays = "周五";
					break;
				case 6:
					weekdays = "周六";
					break;
				default:
					break;
				}
				// The labels are built into the pattern itself. SimpleDateFormat treats only ASCII
				// letters as pattern letters, so the Chinese labels print as written.
				mFormatter = new SimpleDateFormat("yyyy年MM月dd日/" + weekdays + " " + periodString + " HH:mm");
				periodString = mFormatter.format(date);
			} else {

				mFormatter = new SimpleDateFormat(periodString + " HH:mm");
				periodString = mFormatter.format(date);
				if (repeatTime == 1) {
					periodString = "每天" + periodString;
				} else if (repeatTime == 3) {
					periodString = "工作日" + periodString;
				} else if (repeatTime == 4) {
					periodString = "周末" + periodString;
				}
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return periodString;
	}

	// 群组管理菜单对话框
	private void initGroupMenu() {
		// Builds the group popup. A background thread fetches the group from the server and
		// updates the local copy. Then, on the UI thread, it hides the block item and divider for
		// the group owner, or sets the block label from the server's block state.
		View menuView = LayoutInflater.from(this).inflate(R.layout.popup_group_menu, null);
		TextView detailButton = (TextView) menuView.findViewById(R.id.tvGroupDetailButton);
		blockText = (TextView) menuView.findViewById(R.id.tvGroupBlockButton);
		final View dividerView = (View) menuView.findViewById(R.id.viewGroupMenuDivider);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 从服务器获取最新的群组内容
					final EMGroup groupFromServer = EMGroupManager.getInstance().getGroupFromServer(chatId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(groupFromServer);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (groupFromServer.getOwner().equals(WBLApplication.getInstance().getUsername())) {
								blockText.setVisibility(View.GONE);
								dividerView.setVisibility(View.GONE);

							} else {
								blockText.setVisibility(View.VISIBLE);
								dividerView.setVisibility(View.VISIBLE);

								if (groupFromServer.isMsgBlocked()) {
									messageBlocked = true;
									blockText.setText("解除屏蔽");
								} else {
									messageBlocked = false;
									blockText.setText("屏蔽群组");
								}
							}
						}

					});

				} catch (final EaseMobException e) {
					// A failed fetch is read as a dissolved group only when the network is up; the
					// conversation is then cleared and the screen closes. Failures while offline
					// are only logged.
					if (NetUtils.hasNetwork(ChatRoomActivity.this)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final String dissolvedText = "群组已解散";
								ToastUtil.showToastCompat(ChatRoomActivity.this, dissolvedText);
								EMChatManager.getInstance().clearConversation(chatId);
								finish();
							}
						});
					}
					e.printStackTrace();
				}

			}
		}).start();


		// This runs before the thread's UI update, which is posted to the main thread and so runs
		// only after onCreate returns. For an owner, the divider therefore ends hidden even when
		// the detail button shows.
		if (showDetailInfo) {
			detailButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		} else {
			detailButton.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}

		detailButton.setOnClickListener(this);
		blockText.setOnClickListener(this);

		// The popup is 180 dp wide, converted to pixels for this screen.
		groupPopup = new PopupWindow(menuView, DensityUtil.dipToPx(this, 180), LayoutParams.WRAP_CONTENT);
		groupPopup.setFocusable(true);
		groupPopup.setBackgroundDrawable(new ColorDrawable());

	}

}
