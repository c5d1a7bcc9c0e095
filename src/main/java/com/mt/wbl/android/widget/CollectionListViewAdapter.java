/*
 * Binds a list of Details records into rows of collection_cell_view: attendee avatars, title, host
 * nickname, activity time, relative posting time, favourite date, address and an optional voice
 * clip. Each row's child views are cached in a WBLItemView holder stored as the row view's tag, so
 * recycled rows skip the lookups. Voice playback state (playingName, playingDuration,
 * playingTimeView) is shared by all rows, so one clip at a time is tracked. A tap on a row's voice
 * area goes through togglePlayback, which downloads the clip into the voice directory first when
 * it is not already there. A tap on a host icon opens FriendInfoActivity for that row's host.
 */
package com.mt.wbl.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.FriendInfoActivity;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.util.Player;
import com.mt.wbl.android.util.Tools;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionListViewAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Row being bound by getView; parseAvatars reads the host avatar from it, so it must be
	 * assigned before that call.
	 */
	private Details currentDetails;

	private Context context;
	private List<Details> detailsList;
	
	private ItemDao itemDao;
	Player player;
	
	private LayoutInflater inflater;
	
	/**
	 * Name of the clip last started from this adapter; a tapped row's clip name is compared with
	 * it to decide between toggling and switching clips.
	 */
	String playingName = "";
	/**
	 * Length of the current clip; togglePlayback writes it back into the time view on stop and
	 * starts the countdown from it, so it must be set before playing.
	 */
	int playingDuration = 0;
	
	/**
	 * Length text view of the row whose clip is current; stays null until a clip has been started
	 * here.
	 */
	TextView playingTimeView = null;

	public CollectionListViewAdapter(Context context, List<Details> detailsList,
									  Player player) {
		this.context = context;
		this.detailsList = detailsList;
		
		this.player = player;
		
		inflater = LayoutInflater.from(context);
		itemDao = new ItemDao(context);
	}

	@Override
	public void onClick(View view) {		
		// The tag is the Details object that getView stored on this icon, so the click opens that
		// row's host, not the host of the row bound last.
		openUserInfo(((Details) view.getTag()).getHost_uqid());
	}

	@Override
	public int getCount() {
		return detailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentDetails = detailsList.get(position);
		
		final WBLItemView holder;

		// Only a fresh row is inflated and searched for its children; a recycled view brings its
		// holder back through getTag.
		if (convertView == null) {
			holder = new WBLItemView();
			convertView = inflater.inflate(R.layout.collection_cell_view, null);
			holder.iconView = (WBLIconImageView) convertView.findViewById(R.id.icon_view);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.nickname_avatar);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
			holder.createdView = (TextView) convertView.findViewById(R.id.created_view);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_view);
			holder.addressView = (TextView) convertView.findViewById(R.id.address_view);
			holder.actTimeView = (TextView) convertView.findViewById(R.id.act_time_view);
			holder.favDateView = (TextView) convertView.findViewById(R.id.fav_date_view);
			holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
			holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
			holder.extraIcon = (ImageView) convertView.findViewById(R.id.extra_icon);
			holder.voiceLengthView = (TextView) convertView.findViewById(R.id.voice_length_view);
			holder.voiceTextView = (TextView) convertView.findViewById(R.id.voice_text_view);
			convertView.setTag(holder);
			// The divider is made visible only when a view is first created for position 0; later
			// binds never change its visibility.
			if (position == 0) {
				View divider = convertView.findViewById(R.id.top_divider);
				divider.setVisibility(View.VISIBLE);
			}
		} else {
			holder = (WBLItemView) convertView.getTag();
		}
		
		// Host avatar first, followed by each attendee's avatar parsed from the JSON array in
		// getAttendees.
		holder.iconView.setImageData(parseAvatars(currentDetails.getAttendees()));
		holder.titleView.setText(currentDetails.getTitle());
		// An empty voice name hides the clip area; otherwise the name and length go into text
		// views, and the click handler reads them back from there.
		if (currentDetails.getVoice().equals("")) {
			holder.voiceLayout.setVisibility(View.GONE);
		} else {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.voiceLengthView.setText("" + currentDetails.getVoice_length());
			holder.voiceTextView.setText(currentDetails.getVoice());
		}
		holder.nicknameView.setText(currentDetails.getHost_nickname());
		
		String template = "%s %s";
		// Produces text in the form "yyyy-MM-dd HH:mm", which formatActTime parses twice, once for
		// the date and once for the time.
		String actDateTime = String.format(template, currentDetails.getAct_date(), currentDetails.getAct_time());
		holder.actTimeView.setText(formatActTime(actDateTime));
		// created_at and fav_at must be epoch milliseconds as decimal text; anything else throws
		// NumberFormatException out of getView.
		holder.createdView.setText(formatCreatedTime(Long.parseLong(currentDetails.getCreated_at())));
		holder.favDateView.setText(formatFavTime(Long.parseLong(currentDetails.getFav_at())));
		holder.addressView.setText(currentDetails.getAddress());
		
		// The host icon opens a profile only when the host is not the current user. The icon's tag
		// holds its row's details, because currentDetails moves on with every row bound.
		holder.iconView.setTag(currentDetails);
		if (!currentDetails.getHost_uqid().equals(WBLApplication.getInstance().getUsername())) {
			holder.iconView.setOnClickListener(this);
		} else {
			// A recycled icon drops the listener of the row it showed before.
			holder.iconView.setOnClickListener(null);
			holder.iconView.setClickable(false);
		}
		
		if (currentDetails.getAddress().equals("")) {
			holder.addressLayout.setVisibility(View.GONE);
		} else {
			holder.addressLayout.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind and captures this bind's holder, so the play icon
		// and length view it uses belong to the row now shown.
		holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Name and length are read from the tapped view's own text views rather than from
				// detailsList, so a recycled row plays what it currently displays.
				TextView nameView = (TextView)view.findViewById(R.id.voice_text_view);
				TextView lengthView = (TextView)view.findViewById(R.id.voice_length_view);
				
				// The length text must be a plain integer, otherwise NumberFormatException is
				// thrown here.
				int length = Integer.parseInt(lengthView.getText().toString());
				String name = nameView.getText().toString();

				// Same clip: toggle it. Different clip: if something is playing, stop it first
				// with the old name and old time view so that row's length text is restored, then
				// make this row current and start it.
				if (name.equals(playingName)) {
					togglePlayback(playingName, playingTimeView);
				} else {
					if (player.isPlaying()) {
						togglePlayback(playingName, playingTimeView);
					}
					
					player.setIconView(holder.playIcon);
					
					playingName = name;
					playingDuration = length;
					playingTimeView = holder.voiceLengthView;
					
					togglePlayback(playingName, playingTimeView);
				}
			}
			
		});
		
		return convertView;
 	}
	
	/**
	 * When playing, stops the player, clears the countdown animation and puts playingDuration back
	 * as text. Otherwise plays the file at VOICE_DIR plus name, downloading it first if it is
	 * absent. The countdown starts only after a successful download, and a failed download leaves
	 * the view unchanged.
	 */
	final void togglePlayback(String name, final TextView timeView) {
		if (player.isPlaying()) {
			player.stop();
			
        	timeView.clearAnimation();
        	timeView.setText("" + playingDuration);
        } else {        	
        	// The name comes from row data and is appended to the directory, so the resolved path
        	// is checked to stay inside VOICE_DIR before any file access.
        	final String localPath = Constant.VOICE_DIR + name;
        	if (!isInsideVoiceDir(localPath)) {
        		return;
        	}
        	if (!(new File(localPath)).exists()) {
        		String url ="http://media-cdn.example/" + name;
        		HttpUtils httpUtils = new HttpUtils();
    			httpUtils.download(url, localPath, true, false, new RequestCallBack<File>() {
    				
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {						
						// Runs when the download completes and reads playingDuration at that
						// moment.
						Tools.startCountdown(timeView, playingDuration, playingDuration);
		    			player.play(localPath);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
        			
        		});
        	} else {
        		Tools.startCountdown(timeView, playingDuration, playingDuration);
    			player.play(localPath);
        	}
        }
	}
	
	/**
	 * Canonicalises both paths, which resolves ".." segments and links, then requires a prefix
	 * match. The base is given a trailing separator so that a sibling directory whose name merely
	 * starts with the base name does not pass. A name such as "../x" resolves outside the
	 * directory and is rejected. Any IOException from canonicalisation also rejects the path.
	 */
	private static boolean isInsideVoiceDir(String path) {
		try {
			String base = new File(Constant.VOICE_DIR).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The host avatar is always the first entry. On malformed JSON the exception is only printed,
	 * and the avatars added before the failure are still returned, at least the host's.
	 */
	private List<String> parseAvatars(String response) {
		List<String> result = new ArrayList<String>();
		result.add(currentDetails.getHost_avatar());
		
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i).getString("avatar"));
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * SimpleDateFormat.parse(String) stops reading once its pattern is satisfied, so the first
	 * parse takes only the date and ignores " HH:mm". The second parse supplies the 24-hour time,
	 * which is turned into a 12-hour value after a morning or afternoon prefix, with hour 0 and
	 * hour 12 both shown as 12. For 14:05 the hour becomes 2 and the minute is padded to "05".
	 * Returns "" if either parse fails.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatActTime(String source) {
		String result = "";
		
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date actDate = df.parse(source);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			String formattedActDate = sdf.format(actDate);
			
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(source));
			int actHour = c.get(Calendar.HOUR_OF_DAY);
			int actMinute = c.get(Calendar.MINUTE);
			
			String formattedActTime = "";
			if (actHour >= 0 && actHour < 12) {
				formattedActTime = "上午" + (actHour == 0 ? 12 : actHour) + ":" + String.format("%02d", actMinute);
				result = formattedActDate + formattedActTime;
			} else if (actHour >= 12 && actHour < 24) {
				actHour -= 12;
				formattedActTime = "下午" + (actHour == 0 ? 12 : actHour) + ":" + String.format("%02d", actMinute);
				result = formattedActDate + formattedActTime;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Compares calendar fields of now and the creation time, matching days by DAY_OF_YEAR alone.
	 * Same day and same hour: the minute difference is shown, and under 5 minutes it shows the
	 * "just now" text (created 10:20, now 10:23 gives 3). Same day, different hour: the
	 * HOUR_OF_DAY difference is shown (09:40 against 11:10 gives 2 hours). A day difference of 1
	 * or 2 gives the yesterday or day-before text; any other case gives month and day.
	 */
	private String formatCreatedTime(long source) {	
		String result = "";
		
		Date cd = new Date(source);

		Calendar createdDate = Calendar.getInstance();
        createdDate.setTime(cd);

        Calendar currentDate = Calendar.getInstance();

        if (currentDate.get(Calendar.DAY_OF_YEAR) == createdDate
                .get(Calendar.DAY_OF_YEAR)
                && currentDate.get(Calendar.HOUR_OF_DAY) == createdDate
                        .get(Calendar.HOUR_OF_DAY)
                && currentDate.get(Calendar.MINUTE)
                        - createdDate.get(Calendar.MINUTE) <= 60) {
            int offsetInMins = currentDate.get(Calendar.MINUTE)
                    - createdDate.get(Calendar.MINUTE);
            result = offsetInMins < 5 ? "刚刚" : "发表于"
                    + offsetInMins + "分钟前";
        } else if (currentDate.get(Calendar.DAY_OF_YEAR) == createdDate
                .get(Calendar.DAY_OF_YEAR)
                && currentDate.get(Calendar.HOUR) - createdDate.get(Calendar.HOUR) <= 24) {
            int offsetInHours = currentDate.get(Calendar.HOUR_OF_DAY)
                    - createdDate.get(Calendar.HOUR_OF_DAY);
            result = "发表于" + offsetInHours + "小时前";
        } else if (currentDate.get(Calendar.DAY_OF_YEAR)
                - createdDate.get(Calendar.DAY_OF_YEAR) == 1) {
            result = "发表于" + "昨天";
        } else if (currentDate.get(Calendar.DAY_OF_YEAR)
                - createdDate.get(Calendar.DAY_OF_YEAR) == 2) {
            result = "发表于" + "前天";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            result = "发表于" + sdf.format(cd);
        }
        
        return result;
	}
	
	/**
	 * Month and day of the favourite timestamp in the device's default time zone.
	 */
	private String formatFavTime(long source) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");		
		return sdf.format(new Date(source));
	}

	/**
	 * FriendInfoActivity receives the host id under the "uqid" extra.
	 */
	private void openUserInfo(String uqid) {
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("uqid", uqid);
		context.startActivity(intent);
	}
	
	/**
	 * View holder stored as each row view's tag; getView fills every field once, when the row is
	 * inflated.
	 */
	public final class WBLItemView {
		public WBLIconImageView iconView;
		public ImageView avatarImageView;
		public TextView actTimeView;
		public TextView createdView;
		public TextView nicknameView;
		public TextView addressView;
		public TextView titleView;
		public TextView favDateView;
		public LinearLayout addressLayout;
		public RelativeLayout voiceLayout;
		public ImageView playIcon;
		public ImageView extraIcon;
		public TextView voiceLengthView;
		public TextView voiceTextView;
	}
	
}
