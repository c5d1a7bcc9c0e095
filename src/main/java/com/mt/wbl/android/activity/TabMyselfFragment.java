/*
 * Shows the signed-in user's profile tab: avatar, nickname and account id from the local user
 * store, plus rows that open other screens, a push toggle, and two bottom popups for clearing
 * chats and logging out. onCreateView inflates the layout once, keeps it and injects the views;
 * onActivityCreated then loads the data, builds both popups and registers the click handlers.
 * Logging out has two stages: the application's chat logout, then on success a server logout
 * request. Only when StatusUtil accepts its status does the code stop push, open the login screen
 * and finish the activity.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.HXSDKHelper;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.Set;

public class TabMyselfFragment extends Fragment implements OnClickListener {

	@InjectView(R.id.iv_myself_icon)
	CircleImageView avatarView;
	@InjectView(R.id.tv_myself_name)
	TextView nameText;
	@InjectView(R.id.tv_myself_id)
	TextView idText;

	@InjectView(R.id.rl_myself_icon_name_id)
	RelativeLayout iconNameIdLayout;
	@InjectView(R.id.rl_myself_collect)
	RelativeLayout collectLayout;
	@InjectView(R.id.iv_myself_push_news)
	ImageView pushNewsIcon;
	@InjectView(R.id.rl_myself_password_setting)
	RelativeLayout passwordSettingLayout;
	@InjectView(R.id.rl_myself_memory_clear)
	RelativeLayout memoryClearLayout;
	@InjectView(R.id.rl_myself_about_wbl)
	RelativeLayout aboutWblLayout;
	@InjectView(R.id.rl_myself_log_out)
	RelativeLayout logoutLayout;

	/**
	 * Both popups are built in onActivityCreated, so clicks that show them rely on that having
	 * run.
	 */
	PopupWindow clearMemoryPopup, logoutPopup;
	/**
	 * Created in initClearMemoryPopup and reused for every clear-messages confirmation.
	 */
	ProgressDialog progressDialog;
	private UserDao userDao;
	private EMChatOptions chatOptions;
	/**
	 * Mirrors the push icon and the chat sound and vibration flags. initData overwrites it from
	 * the helper model.
	 */
	private boolean pushEnabled = true;
	private User user;
	/**
	 * Kept across onCreateView calls so the same inflated layout is reused.
	 */
	private View view;

	/**
	 * Shared across click handlers and reassigned before each startActivity.
	 */
	Intent intent;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_tab_myself, container, false);
		}
		// A reused view may still be attached to its old container. Detaching it first avoids
		// Android's "already has a parent" error when the new container adds it.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Runs on every call because onDestroyView nulls the injected fields.
		ButterKnife.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initData needs the injected views. The popups must exist before the listeners can show
		// them.
		initData();
		initClearMemoryPopup();
		initLogoutPopup();
		bindClickListeners();
	}

	private void initData() {
		userDao = new UserDao(getActivity());
		user = userDao.getUser();

		idText.setText("账号 : " + user.getUsername());

		chatOptions = EMChatManager.getInstance().getChatOptions();
		// The initial toggle state comes from the helper model's notification flag, not from the
		// JPush silence settings.
		pushEnabled = HXSDKHelper.getInstance().getModel().isNotificationEnabled();
		if (pushEnabled) {
			pushNewsIcon.setImageResource(R.drawable.push_on);
		} else {
			pushNewsIcon.setImageResource(R.drawable.push_off);
		}

		refresh();
	}

	/**
	 * Re-reads the user from UserDao on each call, so calling it after profile changes updates the
	 * avatar and nickname.
	 */
	public void refresh() {
		userDao = new UserDao(getActivity());
		user = userDao.getUser();
		// The literal string "null" marks a missing avatar. Otherwise Picasso loads the avatar key
		// with a fixed 80 by 80 size suffix and shows the default image until it arrives.
		if (user.getAvatar().equals("null")) {
			avatarView.setImageResource(R.drawable.my_default_avatar);
		}else {
			Picasso.with(getActivity())
					.load("http://images.chatapp.example/" + user.getAvatar() + "?imageView2/1/w/80/h/80")
					.placeholder(R.drawable.my_default_avatar)
					.into(avatarView);
		}

		nameText.setText(user.getNickname());
	}

	private void bindClickListeners() {
		iconNameIdLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		pushNewsIcon.setOnClickListener(this);
		passwordSettingLayout.setOnClickListener(this);
		memoryClearLayout.setOnClickListener(this);
		aboutWblLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_myself_icon_name_id:
				intent = new Intent(getActivity(), MyselfInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_myself_collect:
				intent = new Intent(getActivity(), CollectionActivity.class);
				startActivity(intent);
				break;
			// Turning push off sets a JPush silence window from 00:00 to 23:59; turning it on sets
			// a 00:00 to 00:00 window. Chat sound and vibration follow the same flag in both the
			// chat manager options and the helper model.
			case R.id.iv_myself_push_news:
				if (pushEnabled) {
					pushNewsIcon.setImageResource(R.drawable.push_off);
					pushEnabled = false;
					JPushInterface.setSilenceTime(getActivity().getApplicationContext(), 0, 0, 23, 59);
				} else {
					pushNewsIcon.setImageResource(R.drawable.push_on);
					pushEnabled = true;
					JPushInterface.setSilenceTime(getActivity().getApplicationContext(), 0, 0, 0, 0);
				}
				chatOptions.setNoticeBySound(pushEnabled);
				chatOptions.setNoticedByVibrate(pushEnabled);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSoundEnabled(pushEnabled);
				HXSDKHelper.getInstance().getModel().setVibrateEnabled(pushEnabled);
				break;
			case R.id.rl_myself_password_setting:
				intent = new Intent(getActivity(), PasswordSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_myself_memory_clear:
				// Anchored at the bottom and raised by the navigation bar height so it sits above
				// that bar.
				clearMemoryPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(getActivity()));
				break;
			case R.id.rl_myself_about_wbl:
				intent = new Intent(getActivity(), AboutWBLActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_myself_log_out:
				logoutPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(getActivity()));
				break;
			default:
				break;
		}
	}

	/**
	 * Tapping the popup's root layout dismisses it, the same as cancel.
	 */
	private OnClickListener clearMemoryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_popup_clear_memory:
					if (clearMemoryPopup.isShowing()) {
						clearMemoryPopup.dismiss();
					}
					break;
				// The popup closes at once. After 1000 ms the Handler, bound to the thread that
				// created it, deletes every conversation on that thread, closes the progress
				// dialog and refreshes the recent tab if MainActivity holds one.
				case R.id.bt_popup_clear_memory_sure:
					progressDialog.setMessage("正在清空消息...");
					progressDialog.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							EMChatManager.getInstance().deleteAllConversation();
							progressDialog.dismiss();
							if (MainActivity.tabRecentlyFragment != null) {
								MainActivity.tabRecentlyFragment.refresh();
							}
						}
					}, 1000);
					clearMemoryPopup.dismiss();
					break;
				case R.id.bt_popup_clear_memory_cancel:
					if (clearMemoryPopup.isShowing()) {
						clearMemoryPopup.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Uses the same root-tap-to-dismiss layout as the clear popup. On confirm, the popup stays
	 * open until the server logout succeeds.
	 */
	private OnClickListener logoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_popup_logout:
					if (logoutPopup.isShowing()) {
						logoutPopup.dismiss();
					}
					break;
				case R.id.bt_popup_logout_sure:
					//远程退出
					WBLApplication.getInstance().logout(new EMCallBack() {
						@Override
						public void onSuccess() {
							// The chat callbacks may arrive off the main thread, so both UI paths
							// are posted with runOnUiThread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									logout();
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String error) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToastCompat(getActivity(), "注销失败");
								}
							});
						}
					});
					break;
				case R.id.bt_popup_logout_cancel:
					if (logoutPopup.isShowing()) {
						logoutPopup.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Focusable plus a non-null background lets outside taps and Back dismiss the popup. The
	 * window is full width and as tall as its content.
	 */
	private void initClearMemoryPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_clear_memory, null);
		RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.rl_popup_clear_memory);
		Button clearSureBtn = (Button) popupView.findViewById(R.id.bt_popup_clear_memory_sure);
		Button clearCancelBtn = (Button) popupView.findViewById(R.id.bt_popup_clear_memory_cancel);
		layout.setOnClickListener(clearMemoryClickListener);
		clearSureBtn.setOnClickListener(clearMemoryClickListener);
		clearCancelBtn.setOnClickListener(clearMemoryClickListener);
		clearMemoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		clearMemoryPopup.setFocusable(true);
		clearMemoryPopup.setBackgroundDrawable(new ColorDrawable());
		// Created here because only the clear-messages flow uses it.
		progressDialog = new ProgressDialog(getActivity());
	}

	private void initLogoutPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_logout, null);
		RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.rl_popup_logout);
		Button logoutSureBtn = (Button) popupView.findViewById(R.id.bt_popup_logout_sure);
		Button logoutCancelBtn = (Button) popupView.findViewById(R.id.bt_popup_logout_cancel);
		layout.setOnClickListener(logoutClickListener);
		logoutSureBtn.setOnClickListener(logoutClickListener);
		logoutCancelBtn.setOnClickListener(logoutClickListener);
		logoutPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		logoutPopup.setFocusable(true);
		logoutPopup.setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * Sends the access token as a query parameter with an empty body. Run on the UI thread after
	 * the chat logout has succeeded.
	 */
	final void logout() {
		String token = WBLApplication.getInstance().getToken();
		RequestParams params = new RequestParams();

		MyHttpUtil.request(MyHttpUtil.POST, getActivity(), "TabMyselfFragment",
				"https://api.chatapp.example/wbl/v1/user/logout?access_token=" + token,
				params, new MyHttpUtil.SuccessResult() {
					@Override
					public void onSuccess(JSONObject obj, String msg, int status) {
						// Everything below runs only when StatusUtil accepts the response status;
						// otherwise the user stays on this screen.
						if (StatusUtil.handleStatus(status, getActivity(), msg)) {
							//JPush-Alias
							JPushInterface.setAlias(getActivity().getApplicationContext(), "", new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias, Set<String> tags) {

								}
							});
							//JPush-Stop
							JPushInterface.stopPush(getActivity().getApplicationContext());
							//JPush-ClearNot
							JPushInterface.clearLocalNotifications(getActivity().getApplicationContext());

							// Dismisses the popup before leaving. Finishing the activity keeps
							// Back from returning to the signed-out tabs.
							ToastUtil.showToastCompat(getActivity(), "注销成功");
							logoutPopup.dismiss();
							intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					}

					@Override
					public void onFailure() {

					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the injected fields. The cached layout in view survives and is injected again on
		// the next onCreateView.
		ButterKnife.reset(this);
	}
}
