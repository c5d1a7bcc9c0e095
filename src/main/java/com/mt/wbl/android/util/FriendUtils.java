/*
 * Shows a friend's avatar in an ImageView through Picasso. The avatar key comes from the local
 * ItemDao record or, when there is none, from the "hash" field of the server's property-version
 * answer. Both paths build the same CDN thumbnail address at 80 by 80, and both use the
 * default_useravatar drawable when the key is the text "null". loadOwnAvatar builds the same
 * address for the signed-in user read from UserDao.
 */
package com.mt.wbl.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.Item;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友数据加载封装类
 * 
 * 
 */
public class FriendUtils {

	/**
	 * The local record wins: a server call is made only when ItemDao has no row for this uqid. The
	 * server answer is drawn but not stored, so the next call for the same uqid asks the server
	 * again.
	 */
	public static void loadAvatar(final Context context, String uqid,
			final ImageView imageView) {
		ItemDao itemDao = new ItemDao(context);
		Item item = itemDao.getItem(uqid);
		if (item != null) {
			if (!item.getAvatar().equals("null")) {
				Picasso.with(context)
						.load("http://cdn.example/" + item.getAvatar()
								+ "?imageView2/1/w/80/h/80")
						.placeholder(R.drawable.default_useravatar)
						.into(imageView);
			} else {
				Picasso.with(context).load(R.drawable.default_useravatar)
						.into(imageView);
			}
		} else {
			loadAvatarFromServer(uqid, context, imageView);
		}
	}

	private static void loadAvatarFromServer(String uqid, final Context context,
			final ImageView imageView) {
		RequestParams params = new RequestParams();
		String url = "https://api.app.example/wbl/v1/user/property-version"
				+ "?uqid=" + uqid;
		MyHttpUtil.request(MyHttpUtil.GET, context, "FriendUtils", url, params,
				new MyHttpUtil.SuccessResult() {

					@Override
					public void onSuccess(JSONObject json, String msg,
							int status) {
						// The image is set only when StatusUtil.handleStatus accepts the status.
						// An answer lacking "hash" is only logged and leaves the view unchanged.
						if (StatusUtil.handleStatus(status, context, msg)) {
							try {
								String hash = json.getString("hash");
								if (!hash.equals("null")) {
									Picasso.with(context)
											.load("http://cdn.example/"
													+ hash
													+ "?imageView2/1/w/80/h/80")
											.placeholder(
													R.drawable.default_useravatar)
											.into(imageView);
								} else {
									Picasso.with(context)
											.load(R.drawable.default_useravatar)
											.into(imageView);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Nothing is done here, because MyHttpUtil has already shown the network error
					// toast; the view keeps its current image.
					@Override
					public void onFailure() {

					}
				});
	}

	public static void loadOwnAvatar(Context context, ImageView imageView) {
		UserDao dao = new UserDao(context);
		Picasso.with(context)
				.load("http://cdn.example/" + dao.getUser().getAvatar()
						+ "?imageView2/1/w/80/h/80").placeholder(R.drawable.default_useravatar)
				.into(imageView);
	}
}
