/*
 * Feeds a ListView with the messages of one fixed chat conversation and binds each one to a row
 * layout chosen from its direction, SDK message type and, for received text, a "msgtype" field in
 * its JSON body. All reloads and scrolls go through one Handler, so they run in queue order on the
 * thread that built the adapter, and the messages array is replaced only there. Some rows trigger
 * work when they are bound: sent items are resent, schedule rows post an activity and then an
 * alarm over HTTP, and SMS rows send text messages. MiMessageDao keeps a status per message id so
 * that rows drawn again do not repeat that work.
 */
package com.mt.wbl.android.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.MiActivity;
import com.mt.wbl.android.activity.ScheduleDetailActivity;
import com.mt.wbl.android.activity.ShowBigImage;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.MiMessageDao;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.mi.message.ButtonMessage;
import com.mt.wbl.android.mi.message.HtmlMessage;
import com.mt.wbl.android.mi.message.LocationMessage;
import com.mt.wbl.android.mi.message.ScheduleMessage;
import com.mt.wbl.android.mi.message.SmsMessage;
import com.mt.wbl.android.mi.message.TextMessage;
import com.mt.wbl.android.util.Consts;
import com.mt.wbl.android.util.ImageCache;
import com.mt.wbl.android.util.ImageUtils;
import com.mt.wbl.android.util.LoadImageTask;
import com.mt.wbl.android.util.LoadType;
import com.mt.wbl.android.util.Logout;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.SmileUtils;
import com.mt.wbl.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MiAdapter extends BaseAdapter {

	Context mContext;
	Activity activity;

	EMConversation conversation;
	double latitude;
	double longitude;

	LocationViewHolder locationHolder = null;

	/**
	 * Snapshot of the conversation taken by reloadMessages; it stays null until the first reload,
	 * so getCount returns 0 until then.
	 */
	EMMessage[] messages = null;

	MiMessageDao messageDao;

	/**
	 * A Handler with no Looper argument binds to the thread that creates the adapter, so SDK
	 * callbacks that post 0 here get their reload on that thread. The 'what' codes are: 0 reloads,
	 * 1 scrolls to the last row, 2 scrolls to arg1.
	 */
	Handler handler = new Handler() {
		// Copies the conversation's current message list into a new array and then tells the list
		// to redraw, so getCount and getItem read a fixed array between reloads.
		private void reloadMessages() {
			messages = conversation.getAllMessages().toArray(
					new EMMessage[conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				conversation.getMessage(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				reloadMessages();
				break;
			// Reads messages.length after any queued reload has already run, because
			// refreshAndScrollToBottom queues 0 before 1.
			case 1:
				if (activity instanceof MiActivity) {
					ListView listView = ((MiActivity) activity).getListView();
					if (messages.length > 0) {
						listView.setSelection(messages.length - 1);
					}
				}
				break;
			case 2:
				int position = msg.arg1;
				if (activity instanceof MiActivity) {
					((MiActivity) activity).getListView().setSelection(position);
				}
				break;
			}
		}
	};

	/**
	 * The context is cast to Activity, so the adapter must be built with an Activity; some methods
	 * also cast it to MiActivity.
	 */
	public MiAdapter(Context mContext) {
		this.mContext = mContext;
		this.conversation = EMChatManager.getInstance().getConversation("10000");
		this.activity  = (Activity) mContext;
		this.messageDao = new MiMessageDao(mContext);
	}


	public void refresh() {
		// Coalesces requests: a reload already waiting in the queue will read the newest messages,
		// so a second one is not queued.
		if (!handler.hasMessages(0)) {
			Message msg = handler.obtainMessage(0);
			handler.sendMessage(msg);
		}

	}

	public void refreshAndScrollToBottom() {
		// Queues the reload before the scroll, so the scroll uses the new length.
		handler.sendMessage(handler.obtainMessage(0));
		handler.sendMessage(handler.obtainMessage(1));
	}

	public void refreshAndScrollTo(int position) {
		handler.sendMessage(handler.obtainMessage(0));
		Message msg = handler.obtainMessage(2);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Sent TXT maps to 0, sent IMAGE to 7 and sent VOICE to 8. Received text maps msgtype 1, 2 and
	 * 3 to the same numbers, and 7 to 4, 8 to 5, 10 to 6 and 9 to 9. Anything else, including text
	 * that is not JSON or has no msgtype, returns -1. That equals the framework's ignore type, so
	 * such rows are not kept for reuse.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = (EMMessage) getItem(position);
		if (message == null) {
			return -1;
		}

		// A sent message of any type other than these three falls through to the check below,
		// where it is not TXT, so it returns -1.
		if (message.direct == EMMessage.Direct.SEND) {
			if (message.getType() == EMMessage.Type.TXT) {
				return 0;

			}
			if (message.getType() == EMMessage.Type.IMAGE) {
				return 7;
			}
			if (message.getType() == EMMessage.Type.VOICE) {
					return 8;
			}
		}
		if (message.getType() == EMMessage.Type.TXT) {

			TextMessageBody body = (TextMessageBody) message.getBody();
			String messageText = body.getMessage();

			try {
				JSONObject jsonObject = new JSONObject(messageText);
				int msgType = jsonObject.getInt("msgtype");
				// 将消息的 msgtype 转换为列表条目的视图类型
				switch (msgType) {
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
				case 7:
					return 4;
				case 8:
					return 5;
				case 9:
					return 9;
				case 10:
					return 6;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return -1;
	}

	/**
	 * Must be greater than the largest type returned above, which is 9.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;// 返回的listview的样式的总数
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public Object getItem(int position) {
		// A position past the snapshot gives null, and getItemViewType then returns -1.
		if (messages == null || position >= messages.length) {
			return null;
		}
		return messages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates or reuses a row by view type, fetches the matching holder from the row's tag, and
	 * then binds that holder. The same view type is used in both steps, so a reused row always
	 * carries the holder class that the later switch expects.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		
		EMMessage message = (EMMessage) getItem(position);
		// 定义viewholder的对象,获取对象后改变一个viewholder及按钮状态
		TextViewHolder textViewHolder = null;
		WebViewHolder webViewHolder = null;
		BtnViewHolder btnViewHolder = null;
		ScheduleViewHolder scheduleViewHolder = null;
		SmsViewHolder smsViewHolder = null;
		ImgViewHolder imgViewHolder = null;
		VoiceViewHolder voiceViewHolder = null;
		// 获取当前holder对象
		if (convertView == null) {
			switch (viewType) {
			case 0: // 发送的文本
				convertView = View.inflate(mContext,
						R.layout.item_mi_send_message, null);
				textViewHolder = new TextViewHolder(convertView);
				convertView.setTag(textViewHolder);
				break;
			case 1: // 接收的文本
				convertView = View.inflate(mContext,
						R.layout.item_mi_recive_message, null);
				textViewHolder = new TextViewHolder(convertView);
				convertView.setTag(textViewHolder);
				break;
			case 2: // 网页
				convertView = View.inflate(mContext, R.layout.item_mi_web, null);
				webViewHolder = new WebViewHolder(convertView);
				convertView.setTag(webViewHolder);
				break;
			case 3: // 确认按钮
				convertView = View.inflate(mContext, R.layout.item_btn, null);
				btnViewHolder = new BtnViewHolder(convertView);
				convertView.setTag(btnViewHolder);
				break;
			case 4: // 导航
				convertView = View.inflate(mContext, R.layout.item_mi_nav, null);
				locationHolder = new LocationViewHolder(convertView);
				convertView.setTag(locationHolder);
				break;
			case 5: // 日程
				convertView = View.inflate(mContext, R.layout.item_mi_schedule, null);
				scheduleViewHolder = new ScheduleViewHolder(convertView);
				convertView.setTag(scheduleViewHolder);
				break;
			case 6: // 短信
				convertView = View.inflate(mContext, R.layout.item_mi_sms, null);
				smsViewHolder = new SmsViewHolder(convertView);
				convertView.setTag(smsViewHolder);
				break;
			case 7: // 发送的图片
				convertView = View.inflate(mContext, R.layout.item_mi_sent_image,
						null);
				imgViewHolder = new ImgViewHolder(convertView);
				convertView.setTag(imgViewHolder);
				break;
			case 8: // 发送的语音
				convertView = View.inflate(mContext, R.layout.item_mi_send_voice,
						null);
				voiceViewHolder = new VoiceViewHolder(convertView);
				convertView.setTag(voiceViewHolder);
				break;
			// Covers -1 and 9; these rows use the received-text layout and later get the fallback
			// text.
			default:
				convertView = View.inflate(mContext,
						R.layout.item_mi_recive_message, null);
				textViewHolder = new TextViewHolder(convertView);
				convertView.setTag(textViewHolder);
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case 1:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case 2:
				webViewHolder = (WebViewHolder) convertView.getTag();
				break;
			case 3:
				btnViewHolder = (BtnViewHolder) convertView.getTag();
				break;
			case 4:
				locationHolder = (LocationViewHolder) convertView.getTag();
				break;
			case 5:
				scheduleViewHolder = (ScheduleViewHolder) convertView.getTag();
				break;
			case 6:
				smsViewHolder = (SmsViewHolder) convertView.getTag();
				break;
			case 7:
				imgViewHolder = (ImgViewHolder) convertView.getTag();
				break;
			case 8:
				voiceViewHolder = (VoiceViewHolder) convertView.getTag();
				break;
			default:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			}
		}

		switch (viewType) {
		case 0:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			Spannable span = SmileUtils.getSmiledText(mContext,
					txtBody.getMessage());
			textViewHolder.textView.setText(span, TextView.BufferType.SPANNABLE);
			// Only a status other than SUCCESS, FAIL or INPROGRESS causes a send; after it
			// succeeds, the send posts a reload.
			switch (message.status) {
			case SUCCESS:
				break;
			case FAIL:
				break;

			case INPROGRESS:
				break;
			default:
				// 调用发送函数
				resendMessage(message);
				break;
			}
			loadAvatar(mContext, textViewHolder.avatar);
			
			break;
		case 1:
			TextMessageBody text = (TextMessageBody) message.getBody();
			// Parses the body again with Gson as a TextMessage and shows only its content field.
			TextMessage textObj = new Gson().fromJson(text.getMessage(),
					TextMessage.class);
			textViewHolder.textView.setText(textObj.getContent());
			textViewHolder.avatar.setVisibility(View.VISIBLE);
			break;
		case 2:
			TextMessageBody htmlBody = (TextMessageBody) message.getBody();
			String htmlMsg = htmlBody.getMessage();

			HtmlMessage htmlObj = new Gson().fromJson(htmlMsg, HtmlMessage.class);

			String title = htmlObj.getFor_weburl_title();
			webViewHolder.title.setText(title);

			String thumb = htmlObj.getFor_weburl_thumb();
			// Shows default_avatar until the thumbnail loads into the row.
			Picasso.with(mContext).load(thumb)
					.placeholder(R.drawable.default_avatar)
					.into(webViewHolder.thumbnail);

			String intro = htmlObj.getFor_weburl_intro();
			webViewHolder.intro.setText(intro);

			// Captured as final so the click listener opens the URL of the message this row was
			// bound to.
			final String url = htmlObj.getFor_weburl_url();
			webViewHolder.container.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(url);
					i.setData(contentUrl);
					mContext.startActivity(i);
				}
			});

			break;

		case 3:
			TextMessageBody btnBody = (TextMessageBody) message.getBody();
			String buttonMsg = btnBody.getMessage();

			ButtonMessage buttonObj = new Gson().fromJson(buttonMsg,
					ButtonMessage.class);
			// The button opens this URL with ACTION_VIEW.
			final String btnUrl = buttonObj.getFor_request_btn_url();

			btnViewHolder.button.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(btnUrl);
					i.setData(contentUrl);
					mContext.startActivity(i);
				}
			});

			break;

		case 4:
			
			TextMessageBody locationMsgBody = (TextMessageBody) message.getBody();
			String locationMsg = locationMsgBody.getMessage();

			LocationMessage navObj = new Gson().fromJson(locationMsg,
					LocationMessage.class);
			// for_nav_a and for_nav_b go into the destination as "a,b", and addon1 is used both as
			// the shown address and as the destination title.
			final String locationLatitude = navObj.getFor_nav_a();
			final String locationLongitude = navObj.getFor_nav_b();
			final String locationTitle = navObj.getFor_nav_addon1();

			locationHolder.addressView
					.setText("目的地:" + navObj.getFor_nav_addon1());

			// Builds a map-app URI on each click from the captured fields and starts an
			// ACTION_VIEW activity with it.
			locationHolder.addressView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent baiduIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("baidumap://map/direction?destination="
									+ locationTitle + "&coord_type=bd09ll"
									+ "&mode=driving" + "&destination="
									+ locationLatitude + "," + locationLongitude
									+ "&region=上海&coord_type=bd09ll&src=yourCompanyName|yourAppName"));
					mContext.startActivity(baiduIntent);
				}
			});
			break;

		case 5:

			TextMessageBody scheduleBody = (TextMessageBody) message.getBody();
			String scheduleMsg = scheduleBody.getMessage();

			ScheduleMessage scheduleObj = new Gson().fromJson(scheduleMsg,
					ScheduleMessage.class);

			scheduleViewHolder.titleView.setText(scheduleObj.getContent());
			scheduleViewHolder.timeView.setText(scheduleObj
					.getFor_schedule_start_time());
			// The SDK message id must be a numeric string; it is the key both for the DAO record
			// and for the reuse check in addSchedule.
			final long messageId = Long.parseLong(message.getMsgId());
			// The message this row shows, so a late add answer can tell if the row was reused.
			convertView.setTag(R.id.mi_title, messageId);
			// Status 0 marks a completed add; addSchedule sets 0, 1 and 2.
			com.mt.wbl.android.entity.Message msg = messageDao.queryMessage(messageId);
			// 状态 1 表示正在添加；状态 2 表示上次添加失败，需要重新添加
			if (msg == null || msg.getStatus() == 2) {
				// Saves status 1 before the request, so the row bound again while the request is
				// in flight takes the else branch and does not post a second time.
				addSchedule(scheduleObj, messageId, convertView);
			}else{
				// Opens the schedule detail page with the stored record's id.
				final com.mt.wbl.android.entity.Message finalMsg = msg;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,ScheduleDetailActivity.class);
						intent.putExtra(Consts.INTENT_KEY_MESSAGE_ID, finalMsg.getId());
						mContext.startActivity(intent);
					}
				});
			}

			break;

		case 6:
			
			TextMessageBody smsBody = (TextMessageBody) message.getBody();
			String smsBodyMes = smsBody.getMessage();

			SmsMessage smsObj = new Gson().fromJson(smsBodyMes,
					SmsMessage.class);

			// The SMS row uses the same DAO table and status codes as the schedule row.
			com.mt.wbl.android.entity.Message smsMsg = messageDao
					.queryMessage(Long.parseLong(message.getMsgId()));

			// The recipients are shown one per line; see joinLines.
			final String recipients = joinLines(smsObj.getTo_msg_who());

			smsViewHolder.recipientView.setText(recipients);
			smsViewHolder.contentView.setText("内容为:" + smsObj.getMsg_content());

			// Sends only when there is no record yet or the last one failed. Saving status 0 right
			// after means later redraws of this row do not send again.
			if (smsMsg == null || smsMsg.getStatus() == 2) {
				sendSmsTo(smsObj.getTo_msg_who(), smsObj.getMsg_content());
				messageDao.saveMessage(new com.mt.wbl.android.entity.Message(Long.parseLong(message
						.getMsgId()), 0));
			}

			break;
		case 7:
			loadAvatar(mContext, imgViewHolder.avatar);
			bindImageMessage(message, imgViewHolder, position, convertView);
			break;
		case 8:
			loadAvatar(mContext, voiceViewHolder.avatar);
			bindVoiceMessage(message, voiceViewHolder, position, convertView);
			break;
		default:
			// Shown for the -1 and 9 view types.
			textViewHolder.textView.setText("无法解析的类型，请升级最新版本");
			textViewHolder.avatar.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

	/** 拼接联系人为成字符串 **/
	public static String joinLines(List<?> lines) {
		// Joins entries with "\n" and skips null ones. A nested list is joined recursively and
		// always followed by "\n", while a plain entry gets "\n" unless it is the last. For
		// example, [[x, y], z] gives "x\ny\nz". A null or empty list gives "".
		StringBuffer sb = new StringBuffer();
		if (lines != null && lines.size() > 0) {
			for (int i = 0; i < lines.size(); i++) {
				if ((lines.get(i) != null) && (lines.get(i) != "")) {
					if (lines.get(i) instanceof List) {
						sb.append(joinLines((List<?>) lines.get(i)));
						sb.append("\n");
					} else {
						sb.append(lines.get(i));
						if (i != (lines.size() - 1)) {
							sb.append("\n");
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/** 向日历中添加相应的日程 **/
	private void addSchedule(final ScheduleMessage scheduleObj,
			final long messageId, final View convertView) {
		// Posts the schedule to the server and records the outcome in the DAO. On failure the
		// status becomes 2, so the next redraw retries. On success it becomes 0, an alarm is
		// requested for the new activity, and the row becomes clickable.
		String scheduleStartTime;
		try {
			scheduleStartTime = scheduleObj.getFor_schedule_start_time();
			// The start time must be at least 11 characters long: characters 0 to 9 become the
			// date and everything from index 11 on becomes the time. A shorter string throws
			// StringIndexOutOfBoundsException, which the catch below does not cover.
			String actTime = scheduleStartTime.substring(11);
			String actDate = scheduleStartTime.substring(0, 10);
			String title = scheduleObj.getContent();

			String accessToken = WBLApplication.getInstance().getToken();
			int repeatType = 2;

			JSONObject json = new JSONObject();
			json.put("act_time", actTime);
			json.put("act_date", actDate);
			json.put("repeat_type", repeatType);
			json.put("title", title);

			RequestParams params = new RequestParams();
			params.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));

			// The access token goes in the query string and the JSON goes in the request body.
			String httpUrl = "https://api.reminder.example/app/v1/activity?access_token=" + accessToken;

			final String conn_tag = "MiAdapter";

			messageDao.saveMessage(new com.mt.wbl.android.entity.Message(messageId, 1));
			MyHttpUtil.request(MyHttpUtil.POST, mContext, conn_tag, httpUrl,
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// Each status code gets its own toast. A 401 logs out and returns
							// early, so the record stays at status 1 and this row is not retried
							// on later redraws.
							int statusCode = MyHttpUtil.getStatusCode(
									conn_tag, error);
							switch (statusCode) {
							case 0:
								ToastUtil.showToast(mContext, "HTTP请求超时...");
								break;
							case 401:
								Logout.logout(MiAdapter.this.activity);
								return;
							case 400:
								ToastUtil.showToast(mContext, "参数请求错误");

								break;
							case 409:
								ToastUtil.showToast(mContext, "重复添加");

								break;
							default:
								ToastUtil.showToast(mContext, "添加日程失败");
								break;
							}
							// Status 2 lets getView call addSchedule again the next time this row
							// is bound.
							messageDao.saveMessage(new com.mt.wbl.android.entity.Message(messageId,
									2));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Derives the alarm_type value for setAlarm from the start time, the
							// title and the server response.
							int timeAdvance = MyHttpUtil.getTimeAdvance(
									scheduleStartTime,
									scheduleObj.getContent(), responseInfo,
									LoadType.AFTER_CREATE_ALARM);
							// The response body must be JSON with an "id" field; setAlarm puts
							// that id into its URL.
							setAlarm(timeAdvance,
									responseInfo.result.toString());
							ToastUtil.showToast(mContext, "日程" + "["
									+ scheduleObj.getContent() + "]"
									+ "添加成功");
							messageDao.saveMessage(new com.mt.wbl.android.entity.Message(messageId,
									0));
							// The row may have been reused for another message while the request
							// ran. The listener is attached only if the tag set in getView still
							// holds this message id.
							if (Long.valueOf(messageId).equals(convertView.getTag(R.id.mi_title))) {
								convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(mContext,ScheduleDetailActivity.class);
										intent.putExtra(Consts.INTENT_KEY_MESSAGE_ID, messageId);
										mContext.startActivity(intent);
									}
								});
							}
						}
					});
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an alarm_type for the activity whose id is read from the JSON in result. A success
	 * response is ignored and a failure only shows a toast, or logs out on 401.
	 */
	final void setAlarm(int timeAdvance, String result) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("alarm_type", timeAdvance);

			RequestParams params = new RequestParams();
			params.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

			// A result with no "id" field throws JSONException, which the catch below logs, and no
			// request is sent.
			String url = String.format("https://api.reminder.example/app/v1/activity/%s/alarm?access_token=%s", new JSONObject(result).getString("id"),
					WBLApplication.getInstance().getToken());
			final String conn_tag = "MiAdapter";

			MyHttpUtil.request(MyHttpUtil.POST, mContext, conn_tag, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							int statusCode = MyHttpUtil.getStatusCode(
									conn_tag, error);
							switch (statusCode) {
							case 0:
								ToastUtil.showToast(mContext, "HTTP请求超时...");
								break;
							case 401:
								Logout.logout(MiAdapter.this.activity);
								return;
							case 400:
								ToastUtil.showToast(mContext, "请求参数错误");
								break;
							default:
								ToastUtil.showToast(mContext, "添加闹钟失败");
								break;
							}
						}
					});
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 群发短信 **/
	private void sendSmsTo(List<Long> recipients, String smsMsg) {
		// Both PendingIntents are broadcasts with request code 0 and flags 0; this adapter
		// registers no receiver for them.
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		Intent deliveryIntent = new Intent("DELIVERED_SMS_ACTION");

		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				sentIntent, 0);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(mContext, 0,
				deliveryIntent, 0);

		SmsManager smsManager = SmsManager.getDefault();

		String content = smsMsg;
		// The same fixed suffix is added to every outgoing text.
		String tail = "【由忘不了代发】";
		content = content + tail;
		// Sends one separate message to each recipient. Each number is turned into its decimal
		// digits, so recipients must be stored as whole numbers.
		for (Long number : recipients) {
			smsManager.sendTextMessage(String.valueOf(number.longValue()), null, content,
					sentPI, deliveryPI);
		}
	}

	/**
	 * Sends the message again through the chat SDK. On success, message 0 goes to the handler, so
	 * the snapshot is reloaded on the handler's thread rather than on the SDK's callback thread.
	 */
	public void resendMessage(EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onError(int error, String errorMsg) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * A received image is shown only once it is no longer in progress, and only if it has a local
	 * URL. For a sent image, the local file or a remote directory is chosen, and then the
	 * progress, percent and retry views are set from the send status.
	 */
	private void bindImageMessage(final EMMessage message,
			final ImgViewHolder holder, final int position, View view) {
		// Tags the progress bar with the row position it was bound for.
		holder.progressBar.setTag(position);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status != EMMessage.Status.INPROGRESS) {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				// 显示图片预览
				holder.imageView.setImageResource(R.drawable.default_image);
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				// The full-size path is taken from the remote URL and the thumbnail path from the
				// thumbnail URL, not from the local path.
				if (body.getLocalUrl() != null) {
					String filePath = ImageUtils.getImageFilePath(body
							.getRemoteUrl());
					String thumbPath = ImageUtils.getThumbnailImagePath(body
							.getThumbnailUrl());
					loadThumbnail(thumbPath, holder.imageView, filePath,
							body.getRemoteUrl(), message, holder.thumbView);
				}
			}
			return;
		}
		String filePath = ((ImageMessageBody) message.getBody()).getLocalUrl();

		// When the local file is missing, "chat/image/" is passed as the remote directory, so
		// tapping the image opens it by remote path instead of by URI.
		if (filePath != null && new File(filePath).exists()) {
			loadThumbnail(
					ImageUtils.getThumbnailImagePath(filePath),
					holder.imageView, filePath, null, message, holder.thumbView);
		} else {
			loadThumbnail(
					ImageUtils.getThumbnailImagePath(filePath),
					holder.imageView, filePath, "chat/image/", message,
					holder.thumbView);
		}

		switch (message.status) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.retryButton.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.retryButton.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.retryButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			// Every 500 ms, pushes progressPercent into the text on the UI thread. The timer stops
			// itself once the message reaches SUCCESS or FAIL, and keeps running while neither
			// happens.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.progressText.setText(message
									.progressPercent + "%");
						}
					});

					if (message.status == EMMessage.Status.SUCCESS) {
						timer.cancel();
					} else if (message.status == EMMessage.Status.FAIL) {
						timer.cancel();
					}
				}
			}, 0, 500);
			break;
		// Any other status starts a send with progress feedback through resendImage.
		default:
			// 调用发送函数
			resendImage(message, holder);
			break;
		}
	}

	/**
	 * Loads the stored user's avatar into the view as an 80 by 80 image with a default_avatar
	 * placeholder. A null context or view only writes a log line, and a user with no avatar gets a
	 * toast.
	 */
	public void loadAvatar(Context context, ImageView avatar) {
		UserDao userDao = new UserDao(context);
		if (context == null || avatar == null) {
			Log.d("MiAdapter", "请稍后重试~");
		}else{
			String avatarImage = userDao.getUser().getAvatar();
			if (avatarImage != null) {
				Picasso.with(context)
				.load("http://images.reminder.example/" + avatarImage + "?imageView2/1/w/80/h/80")
				.placeholder(R.drawable.default_avatar)
				.into(avatar);	
			} else {
				ToastUtil.showToast(context, "是否没有设置头像？");
			}
		}
		
	}


	private void resendImage(final EMMessage message, final ImgViewHolder holder) {

		try {
			holder.retryButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			// Resets the row to 0% before sending, so progress starts from zero on a retry.
			holder.progressText.setText("0%");
			EMChatManager.getInstance().sendMessage(message,
					new EMCallBack() {
						@Override
						public void onSuccess() {
							// SDK callbacks are posted to the UI thread before they touch views.
							// On success, notifyDataSetChanged redraws rows from the existing
							// snapshot without reloading it.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.progressBar.setVisibility(View.GONE);
									holder.progressText.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onError(int code, String message) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.progressBar.setVisibility(View.GONE);
									holder.progressText.setVisibility(View.GONE);
									holder.retryButton
											.setVisibility(View.VISIBLE);
									Toast.makeText(
											activity,
											"发送失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onProgress(final int progress,
								String status) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.progressText.setText(progress + "%");
								}
							});
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cached thumbnail is shown at once and made clickable to open the full image, by local URI
	 * if the file exists or else by remote directory. Otherwise LoadImageTask loads it in the
	 * background. The result is always true.
	 */
	private boolean loadThumbnail(String thumbPath, ImageView imageView,
			final String filePath, final String remoteDir,
			final EMMessage message, ImageView thumbView) {
		Bitmap bitmap = ImageCache.getInstance().get(thumbPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setClickable(true);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShowBigImage.class);
					if (filePath != null && new File(filePath).exists()) {
						intent.putExtra("uri", Uri.fromFile(new File(filePath)));
					} else {
						intent.putExtra("remotepath", remoteDir);
					}
					activity.startActivity(intent);
				}
			});

		} else {
			new LoadImageTask().execute(thumbPath, filePath, remoteDir,
					message.getChatType(), imageView, activity, message);
		}
		return true;
	}


	/**
	 * Shows the duration with a trailing quote mark and attaches a play listener. The icon is
	 * animated only when MiActivity's chatUserId matches this message id and a voice is playing.
	 * For sent voice, the retry button shows on FAIL, and an unsent status triggers a resend.
	 */
	private void bindVoiceMessage(final EMMessage message,
			final VoiceViewHolder voiceHolder, int position, View view) {
		VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		voiceHolder.durationView.setText(body.getLength() + "\"");
		voiceHolder.imageView
				.setOnClickListener(new VoicePlayClickListener(message,
						voiceHolder.imageView, null, this, activity, ""));
		// Casts to MiActivity with no check, so voice rows need that activity.
		if (((MiActivity) activity).chatUserId != null
				&& ((MiActivity) activity).chatUserId.equals(message
						.getMsgId()) && VoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				voiceHolder.imageView
						.setImageResource(R.anim.voice_from_icon);
			} else {
				voiceHolder.imageView
						.setImageResource(R.anim.voice_to_icon);
			}
			// setImageResource with an animation resource gives an AnimationDrawable, which must
			// be started explicitly.
			AnimationDrawable voiceAnimation = (AnimationDrawable) voiceHolder.imageView
					.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				voiceHolder.imageView
						.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				voiceHolder.imageView
						.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		// Received voice rows have no send state to show.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			return;
		}
		// until here, deal with send voice msg
		switch (message.status) {
		case SUCCESS:
			voiceHolder.progressBar.setVisibility(View.GONE);
			voiceHolder.retryButton.setVisibility(View.GONE);
			break;
		case FAIL:
			voiceHolder.progressBar.setVisibility(View.GONE);
			voiceHolder.retryButton.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			voiceHolder.progressBar.setVisibility(View.GONE);
			voiceHolder.retryButton.setVisibility(View.GONE);
			break;
		// Retry stays hidden while resendMessage runs; the reload after a successful send redraws
		// the row with its new status.
		default:
			voiceHolder.retryButton.setVisibility(View.GONE);
			voiceHolder.progressBar.setVisibility(View.GONE);
			// 调用发送函数
			resendMessage(message);
		}
	}


}
