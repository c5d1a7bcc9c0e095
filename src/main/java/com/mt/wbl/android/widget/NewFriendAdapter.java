/*
 * Shows incoming friend requests as a list with a fixed first row, then one row per request, or a
 * single "no data" row when there are none. getCount and getItemViewType agree on this layout:
 * position 0 is the first row, and request rows are shifted by one position. Tapping a row's add
 * button runs acceptFriend. After that request succeeds, loadOtherInfo fetches the new friend's
 * profile, stores it as a contact item and broadcasts so the contact list reloads. The shared
 * viewHolder, requestParams and jsonBody fields are overwritten by each getView or request call.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.PinYinUtils;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row type has its own layout and holder class, and the holder is cached in the view's tag.
 */
public class NewFriendAdapter extends BaseAdapter {

	private List<FriendRequest> friendRequests;
	Context context;
	/**
	 * This field holds the holder of the request row most recently bound. Listeners must capture
	 * their own copy rather than read this field later.
	 */
	ViewHolder viewHolder;
	private RequestParams requestParams;
	private JSONObject jsonBody;

	public NewFriendAdapter(Context context, List<FriendRequest> friendRequests) {
		this.context = context;
		this.friendRequests = friendRequests;
	}

	@Override
	public int getViewTypeCount() {
		// There are three row types: 0 is the first row, 1 is a request row and 2 is the
		// empty-list row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		// This is reached only for positions above 0, so an empty list gives type 2 at position 1.
		if (friendRequests.size() == 0)
			return 2;
		return 1;
	}

	@Override
	public int getCount() {
		// An empty list still needs two rows, the first row and the no-data row. Three requests
		// give four rows, with positions 1 to 3 mapping to list indexes 0 to 2.
		return friendRequests.size() == 0 ? 2 : (friendRequests.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return friendRequests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView is always one of the same type, because the adapter reports the
		// type for each position.
		int type = getItemViewType(position);
		FirstRowViewHolder firstRowHolder;
		if (convertView == null) {
			switch (type) {
			case 0:
				firstRowHolder = new FirstRowViewHolder();
				convertView = View.inflate(context, R.layout.item_additem, null);
				firstRowHolder.leftImage = (ImageView) convertView
						.findViewById(R.id.iv_left);
				firstRowHolder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				firstRowHolder.rightImage = (ImageView) convertView
						.findViewById(R.id.iv_right);
				firstRowHolder.rootLayout = (RelativeLayout) convertView
						.findViewById(R.id.rootview);

				convertView.setTag(firstRowHolder);
				break;
			case 1:
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(context, R.layout.item_newfriend, null);
				viewHolder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.iv_avatar);
				viewHolder.nicknameView = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				viewHolder.messageView = (TextView) convertView
						.findViewById(R.id.tv_message);
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.tv_status);
				viewHolder.addButton = (Button) convertView
						.findViewById(R.id.bt_add);
				convertView.setTag(viewHolder);
				break;
			case 2:
				convertView = View.inflate(context,
						R.layout.layout_item_nodata, null);
				break;
			}

		} else {
			switch (type) {
			case 0:
				firstRowHolder = (FirstRowViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder = (ViewHolder) convertView.getTag();

				break;
			case 2:
				convertView = View.inflate(context, R.layout.layout_item_nodata, null);
				break;
			}
		}

		// Only request rows get data bound here. The first row and the no-data row are shown
		// exactly as inflated.
		switch (type) {
		case 1:
			// Subtract one to skip the first row, so position 1 binds request index 0.
			final FriendRequest request = friendRequests.get(position - 1);
			String nickname = request.getNickname();
			String avatar = request.getAvatar();
			int status = request.getStatus();
			// When the avatar is the literal text "null", the default drawable is shown. Otherwise
			// Picasso loads the server image with the default drawable as a placeholder until it
			// arrives.
			if (avatar.equals("null")) {
				viewHolder.avatarView.setImageResource(R.drawable.my_default);
			} else {
				Picasso.with(context)
						.load("http://images.friends-app.example/"
								+ avatar
								+ "?imageView2/1/w/80/h/80")
						.placeholder(R.drawable.my_default).into(viewHolder.avatarView);
			}
			viewHolder.nicknameView.setText(nickname);
			viewHolder.messageView.setText("请求添加你为好友");
			// Status 1 is the value acceptFriend sets after a successful accept, so these rows
			// show the status text instead of the button.
			if (status == 1) {
				viewHolder.statusView.setVisibility(View.VISIBLE);
				viewHolder.addButton.setVisibility(View.GONE);
			} else {
				viewHolder.statusView.setVisibility(View.GONE);
				viewHolder.addButton.setVisibility(View.VISIBLE);

				// Copy the holder into a final local so the click handler updates this row's
				// views, not whichever row the shared field points to when the tap happens.
				final ViewHolder holder = viewHolder;
				viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						acceptFriend(request, holder.addButton,
								holder.statusView);
					}
				});
			}

			break;
		}
		return convertView;
	}

	/** 添加好友 */
	final void acceptFriend(final FriendRequest request,
			final Button addButton, final TextView statusView) {

		// Posts the request's uqid as a JSON body, with the token added to the URL as a query
		// parameter. The listener's result arrives later, so the views and request passed in are
		// captured for the callback. JSON or encoding errors are only printed, and no request is
		// sent.
		try {
			final RequestDao dao = new RequestDao(context);
			String token = WBLApplication.getInstance().getToken();
			final String uqid = request.getUqid();
			jsonBody = new JSONObject();
			jsonBody.put("friend_uqid", uqid);
			requestParams = new RequestParams();
			requestParams.setBodyEntity(new StringEntity(jsonBody.toString(),
					"UTF-8"));
			MyHttpUtil.request(MyHttpUtil.POST, context, "NewFriendAdapter",
					"https://api.friends-app.example/wbl/v1/relation/accept-friend?access_token=" + token,
					requestParams, new SuccessResult() {

						@Override
						public void onSuccess(JSONObject response,
								final String message, final int statusCode) {
							// Only when handleStatus accepts the code is the request marked
							// accepted, the row updated, the request stored and the new friend's
							// profile fetched, so a refused or failed call leaves the accept
							// button for a retry. onFailure does nothing.
							if (StatusUtil.handleStatus(statusCode, context,
									message)) {
								request.setStatus(1);
								ToastUtil.showToastCompat(context, "添加成功");
								statusView.setVisibility(View.VISIBLE);
								addButton.setEnabled(false);
								addButton.setVisibility(View.GONE);
								dao.saveRequest(request);
								loadOtherInfo(uqid);
							}
						}

						@Override
						public void onFailure() {
						}
					});
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches another user's profile by uqid and saves it as a contact item. Failures do nothing,
	 * and a response without the expected user_info fields is caught and printed.
	 */
	final void loadOtherInfo(String uqid) {
		try {
			String token = WBLApplication.getInstance().getToken();
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uqid", uqid);
			requestParams = new RequestParams();
			requestParams.setBodyEntity(new StringEntity(jsonBody.toString(),
					"UTF-8"));
			MyHttpUtil.request(MyHttpUtil.POST, context, "NewFriendAdapter",
					"https://api.friends-app.example/wbl/v1/user/other-info?access_token=" + token,
					requestParams, new SuccessResult() {

						@Override
						public void onSuccess(JSONObject response,
								final String message, final int statusCode) {
							if (StatusUtil.handleStatus(statusCode, context,
									message)) {
								try {
									JSONObject resObject = response
											.getJSONObject("user_info");
									String uqid = resObject.getString("uqid");
									String nickname = resObject
											.getString("nickname");
									String avatar = resObject
											.getString("avatar");
									// Every field read with getString or getInt must be present. A
									// missing one throws a JSONException, and then no item is
									// saved and no broadcast is sent.
									int version = resObject.getInt("version");
									String aboutMe = resObject
											.getString("about_me");
									// 将姓名转换成拼音形式
									String pinyin = PinYinUtils.getPinYin(nickname);
									// 将新朋友的消息存入数据库
									ItemDao dao = new ItemDao(context);
									Item item = new Item();
									item.setContent(nickname);
									item.setAvatar(avatar);
									item.setUqid(uqid);
									// The saved item is marked as not a title entry and stores its
									// pinyin in lower case, so entries compare the same way
									// whatever case the pinyin utility returns.
									item.setTitle(false);
									item.setPinyin(pinyin.toLowerCase());
									item.setVersion(version);
									item.setSign(aboutMe);
									dao.saveItem(item);
									// 更新通讯录列表
									Intent intent = new Intent();
									// This custom action is the signal a contact-list receiver
									// listens for to reload after the item is saved.
									intent.setAction("com.mt.wbl.receiver.contact");
									context.sendBroadcast(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure() {

						}
					});
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter replaces its list reference rather than copying it, then redraws. Later changes
	 * to the passed list are visible on the next redraw.
	 */
	public void updateRequests(List<FriendRequest> requests) {
		this.friendRequests = requests;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the views of a request row so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public CircleImageView avatarView;
		public TextView nicknameView;
		public TextView messageView;
		public TextView statusView;
		public Button addButton;
	}

	// 第一个条目
	static class FirstRowViewHolder {
		ImageView leftImage;
		TextView titleText;
		ImageView rightImage;
		RelativeLayout rootLayout;
	}
}
