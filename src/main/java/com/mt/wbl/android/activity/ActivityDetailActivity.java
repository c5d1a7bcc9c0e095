/*
 * Shows one activity's details: host, time, title, an optional voice clip, place, invitees and
 * payment style, with a popup menu for edit, remind, favorite, share, quit and delete. onCreate
 * injects the views and builds the popup. loadIntentData then takes a cached Details record from
 * DetailsDao, by group id or by activity id, and binds it at once if one exists; it also requests
 * fresh data, which loadActivity parses, caches and binds again. bindDetails is the single place
 * where the shared details field becomes UI state, and it also sets activityDate, which expiry
 * checks and reminder actions read later. Join and refuse choices go through dialogs into
 * updateAttendeeStatus, and a remind_type extra opens a blocking reminder dialog that loops the
 * default ringtone for up to 30 seconds.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.UserInfo;
import com.mt.wbl.android.entity.eventbus.DeleteActivityEvent;
import com.mt.wbl.android.util.DensityUtil;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.Player;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.util.event.EventBus;
import com.mt.wbl.android.widget.CircleImageView;
import com.mt.wbl.android.widget.GroupAdapter;
import com.mt.wbl.android.widget.MyGridView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Holds whichever Intent was last read or built. loadIntentData stores getIntent() here, and
     * click handlers overwrite it with each outgoing Intent, so it does not keep the launch
     * intent.
     */
    private Intent intent;

    /**
     * Spinner shared by the delete and quit requests. It is created once in initView, so both
     * flows reuse the same dialog and only change its message.
     */
    ProgressDialog progressDialog;

    /**
     * This field and the ones after it, down to messageIcon, are filled by the view injector
     * inside onCreate. They are null before ButterKnife.inject runs.
     */
    CircleImageView detailIcon;
    TextView nameText;
    TextView createdText;
    ImageView payStyleIcon;
    TextView payStyleText;
    LinearLayout payStyleLayout;

    View paymentView;
    CircleImageView paymentAvatar;
    TextView paymentName;
    RelativeLayout paymentLayout;

    ImageView remindIcon;
    TextView titleDateText;
    TextView detailTitleText;

    View placeView;
    ImageView locationIcon;
    TextView locationText;
    RelativeLayout placeLayout;

    TextView inviteCountText;
    MyGridView membersGrid;
    LinearLayout inviteLayout;

    ImageView voicePlayIcon;
    TextView voiceText;
    RelativeLayout voiceLayout;
    LinearLayout detailLayout;
    ImageView addIcon;
    ScrollView scrollView;
    ImageView notIcon;
    ImageView yesIcon;
    ImageView messageIcon;

    /**
     * Invitees parsed from the attendees JSON held in details. parseAttendees clears this list and
     * refills it in place, while onActivityResult swaps in the list returned by the invite screen;
     * refreshAttendeeGrid builds a new adapter each time so the grid follows the current
     * reference.
     */
    private List<UserInfo> attendees = new ArrayList<>();
    private GroupAdapter groupAdapter;
    /**
     * Access token read once in onCreate and appended as access_token to the requests that need
     * it.
     */
    private String token;

    // 弹出的popupwindow
    PopupWindow popupMenu;
    /**
     * Popup rows kept as fields so that bindDetails, applyExpiredState and checkAttendeeStatus can
     * show or hide them after the popup is built, depending on host status, collection entry and
     * expiry.
     */
    RelativeLayout remindLayout;
    TextView collectText;
    ImageView collectIcon;
    private RelativeLayout editLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout quitLayout;
    View separatorView;
    private View separatorView2;

    // 在收藏页面进入的判断标记
    private boolean fromCollection = false;
    /**
     * Passed to CreateActivity as the edit_type extra when the edit row is tapped. Nothing in this
     * class changes it.
     */
    private String editType = "edit";
    // 是否收藏
    boolean favorited = false;
    // 细节
    Details details;
    /**
     * Activity id from the act_id extra. It stays null when the screen is opened with group_id
     * only, and loadActivity then skips caching the fetched record.
     */
    String actId;
    // 细节集合
    private List<Details> detailsList = new ArrayList<>();
    private List<Details> pendingDetails = new ArrayList<>();
    //是否被拒绝,是否过期
    int attendeeStatus = 0;
    /**
     * Set by applyExpiredState when an activity of repeat type 2, the only type shown with a full
     * date, is already past. Once set, it blocks joining, refusing and reminder options.
     */
    boolean expired = false;

    /**
     * Local cache of Details records. It is read in loadIntentData, written after a successful
     * fetch, and cleared for an activity on status 0, delete or quit.
     */
    DetailsDao detailsDao;
    /**
     * Plays the voice clip. It is stopped in onPause and in onDestroy, so playback never continues
     * behind another screen.
     */
    public Player player;
    /**
     * Spinner shown while loadActivity fetches. It is rebuilt on every call, so each fetch
     * dismisses only its own dialog.
     */
    ProgressDialog refreshDialog;
    // Handler用来延迟停止铃声播放
    private Handler mHandler = new Handler();
    // 响应选项
    private AlertDialog responseDialog;
    /**
     * Reminder dialog from showRemindDialog. loadIntentData checks whether it is showing so that a
     * repeated remind intent does not stack a second dialog.
     */
    AlertDialog remindDialog;
    /**
     * Lead-time dialog. onClick dismisses it once a time is picked or cancel is tapped.
     */
    private AlertDialog statusDialog;
    /**
     * Stores reminders per numeric act id. bindDetails reads it for the remind badge, the remind
     * row reads it to decide between editing and creating, and scheduleRemind writes to it.
     */
    private RemindDao remindDao;
    /**
     * Parsed by formatActivityTime during bindDetails. applyExpiredState, the remind row and
     * scheduleRemind all call getTime on it, so they depend on bindDetails having run with a date
     * string that parses.
     */
    private Date activityDate;
    /**
     * Ringtone player created by showRemindDialog. Each try block that calls isPlaying catches the
     * IllegalStateException thrown by a released player and puts a new idle player in its place,
     * so the isPlaying call that follows returns false instead of throwing.
     */
    MediaPlayer mediaPlayer;
    // 标签
    private String pageTag = "activity_detail";

    //在主页点击,从聊天返回不刷新
    private boolean firstLoad = true;

    private int position = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Must run right after setContentView, so the injected view fields exist before initView,
        // initPopupMenu and loadIntentData use them.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        token = WBLApplication.getInstance().getToken();
        remindDao = new RemindDao(this);
        detailsDao = new DetailsDao(this);
        initView();
        // Only the presence of the collection extra matters; its value is ignored. The flag must
        // be set before initPopupMenu, which reads it to hide edit, remind, delete and quit and to
        // start in the favorited state.
        if (getIntent().getStringExtra("collection") != null) {
            fromCollection = true;
            detailLayout.setVisibility(View.GONE);
        }
        // initPopupMenu creates editLayout, deleteLayout, quitLayout, remindLayout and both
        // separators, which bindDetails and applyExpiredState use. It therefore has to run before
        // loadIntentData can bind cached details.
        initPopupMenu();
        bindClickListeners();
        loadIntentData();
    }

    public void initView() {
        // Created once here and reused by deleteActivity and quitActivity.
        progressDialog = new ProgressDialog(ActivityDetailActivity.this);
        setTitle("活动详情", true, true);
        setTitleIcon(R.drawable.right_icon);
        detailsList.addAll(pendingDetails);
        // A single Player serves every tap on the voice row; playVoice asks it whether it is
        // playing in order to toggle.
        player = new Player(ActivityDetailActivity.this);
    }

    /**
     * Guards openChat. It is false while a group lookup is running, so repeated taps start no
     * second thread. selfChat is set once the group turns out to have a single member, and from
     * then on taps only show a toast.
     */
    boolean chatLookupIdle = true;
    boolean selfChat = false;

    /**
     * Gives the grid an explicit height that fits every row, at five invitees per row and 75dp per
     * row. For 12 invitees, fullRows is 2 and the remainder of 2 adds a row, so the height is 3 ×
     * 75dp. For 10 invitees it stays at 2 rows, and for 0 the height is 0. A new adapter is built
     * on each call.
     */
    private void refreshAttendeeGrid() {
        groupAdapter = new GroupAdapter(ActivityDetailActivity.this, attendees);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int fullRows = attendees.size() / 5;
        int rows = attendees.size() % 5 != 0 ? fullRows + 1 : fullRows;
        params.height = rows * DensityUtil.dip2px(ActivityDetailActivity.this, 75);
        membersGrid.setLayoutParams(params);
        membersGrid.setAdapter(groupAdapter);
    }


    /**
     * notIcon, yesIcon and detailIcon are not wired here. bindDetails adds their listeners once it
     * knows whether the user is the host. The two title layouts are inherited fields.
     */
    public void bindClickListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        paymentAvatar.setOnClickListener(this);
    }

    /**
     * Shows a spinner that an outside touch cannot dismiss, then GETs the activity. On success it
     * rebuilds details from the response, caches it when allowed and rebinds. The spinner is
     * dismissed on every success and failure path.
     */
    private void loadActivity(String url) {
        refreshDialog = new ProgressDialog(ActivityDetailActivity.this);
        refreshDialog.setMessage("正在刷新");
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setCanceledOnTouchOutside(false);
        refreshDialog.show();
        MyHttpUtil.request(MyHttpUtil.GET, ActivityDetailActivity.this, "ActivityDetailActivity", url, new RequestParams(), new SuccessResult() {

            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int status) {
                refreshDialog.dismiss();
                // On status 0 the status handler reports the message, the cached Details for actId
                // is removed and the screen closes without binding. Any other status is bound only
                // when handleStatus returns true.
                if (status == 0) {
                    StatusUtil.handleStatus(status, ActivityDetailActivity.this, msg);
                    detailsDao.deleteDetails(actId);
                    finish();
                } else if (StatusUtil.handleStatus(status, ActivityDetailActivity.this, msg)) {
                    try {
                        JSONObject json = jsonObject.getJSONObject("activity");
                        int id = json.getInt("id");
                        JSONObject host = json.getJSONObject("host");
                        String host_uqid = host.getString("uqid");
                        String host_avatar = host.getString("avatar");
                        String host_nickname = host.getString("nickname");
                        String act_time = json.getString("act_time");
                        String act_date = json.getString("act_date");
                        int repeat_time = json.getInt("repeat_type");
                        String title = json.getString("title");
                        String voice = json.getString("voice");
                        int voice_length = json.getInt("voice_length");
                        int pay_method = json.getInt("pay_method");
                        String payer_uqid = "";
                        String payer_avatar = "";
                        String payer_nickname = "";
                        // The payer object is read only when it is present and not JSON null.
                        // Otherwise the three payer fields stay empty strings.
                        if (!json.isNull("payer")) {
                            JSONObject payer = json.getJSONObject("payer");
                            payer_uqid = payer.getString("uqid");
                            payer_avatar = payer.getString("avatar");
                            payer_nickname = payer.getString("nickname");
                        }
                        // Attendees are kept as their raw JSON array text in Details.
                        // parseAttendees turns them back into UserInfo objects in bindDetails.
                        String attendees = json.getJSONArray("attendees").toString();
                        String longitude = json.getString("longitude");
                        String latitude = json.getString("latitude");
                        String address = json.getString("address");
                        String group_id = json.getString("group_id");
                        String created_at = json.getString("created_at");
                        // The numeric id is turned into a String because every other use of the
                        // act id in this class treats it as text and parses it with Long.parseLong
                        // where a number is needed.
                        details = new Details(id + "", host_uqid, host_avatar, host_nickname, act_time, act_date, repeat_time, title, voice, voice_length, pay_method, payer_uqid, payer_avatar, payer_nickname, attendees, longitude, latitude, address, group_id, created_at, 0);
                        // 保存细节, 被删除的活动不保存
                        if (actId != null && !deleted) {
                            // Reached only with a non-null actId. A screen opened by group_id
                            // shows the fetched data without caching it.
                            detailsDao.saveDetails(details);
                        }
                        // Binds a second time when a cached copy was already shown. firstLoad
                        // keeps the favorite and status checks from running again.
                        bindDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {
                // On failure only the spinner closes; any cached data already bound stays on
                // screen.
                refreshDialog.dismiss();
            }
        });
    }

    /**
     * Runs from onCreate and again from onNewIntent, so a reused screen re-reads its extras.
     * Cached data is bound first and the network result replaces it. The remind_type handling
     * comes last and does not wait for the fetch.
     */
    public void loadIntentData() {
        intent = getIntent();
        // When group_id is present it decides both the cache lookup and the URL. The one exception
        // is is_delete 1, which always uses the act id URL with deleted=1.
        String group_id = (String) intent.getSerializableExtra("group_id");
        actId = (String) intent.getSerializableExtra("act_id");
        if (group_id != null) {
            details = detailsDao.getDetailsByGroupId(group_id);
        } else {
            details = detailsDao.getDetailsByActId(actId);
        }
        int is_delete = 0;
        // is_delete 1 and 2 both hide the detail layout and set deleted, which stops caching of
        // fetched data and skips the favorite and status checks in bindDetails. Only the title
        // text differs. Any other value changes nothing.
        if (intent.getSerializableExtra("is_delete") != null) {
            is_delete = (int) intent.getSerializableExtra("is_delete");
            if (is_delete == 1) {
                detailLayout.setVisibility(View.GONE);
                setTitle("活动已被删除", true, false);
                deleted = true;
            } else if (is_delete == 2) {
                detailLayout.setVisibility(View.GONE);
                setTitle("你已被踢出活动", true, false);
                deleted = true;
            }
        }
        // Cached details display at once while the request below refreshes them.
        if (details != null) {
            bindDetails();
        }
        String url;
        // The deleted=1 URL and the plain act id URL carry no access token; the group URL does.
        if (is_delete == 1) {
            url = String.format("https://api.app.example/v1/activity/%s?deleted=1", actId);
        } else if (group_id != null) {
            url = "https://api.app.example/v1/activity/group/" + group_id + "?access_token=" + token;
        } else {
            url = "https://api.app.example/v1/activity/" + actId;
        }
        loadActivity(url);

        // remind_type arrives when the screen is opened for a due reminder. A ringtone still
        // playing from an earlier reminder is stopped first, and a new reminder dialog opens only
        // when none is showing.
        if (getIntent().getSerializableExtra("remind_type") != null) {
            int remindType = (int) getIntent().getSerializableExtra("remind_type");

            // The try block tests whether the old player was already released. If it was, a new
            // idle player takes its place, isPlaying returns false and nothing is stopped.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.isPlaying();
                } catch (IllegalStateException e) {
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
            if (remindDialog == null || !remindDialog.isShowing()) {
                showRemindDialog(remindType);
            }

        }
    }

    /**
     * Requires details to be non-null and the popup to be built. formatActivityTime runs before
     * applyExpiredState and before any remind action can be tapped, because it is what sets
     * activityDate.
     */
    final void bindDetails() {
        Picasso.with(ActivityDetailActivity.this).load("http://cdn.app.example/" + details.getHost_avatar()).placeholder(R.drawable.head_portrait_placeholder).into(detailIcon);
        nameText.setText(details.getHost_nickname());
        // Date and time are joined with a space to match the yyyy-MM-dd HH:mm pattern in
        // formatActivityTime, and the result is parsed in the device's default time zone.
        // created_at is read as epoch milliseconds for the posted-time label.
        String localUtcTime = details.getAct_date() + " " + details.getAct_time();
        // 活动发生的时间
        titleDateText.setText(formatActivityTime(localUtcTime));
        //活动创建时间
        createdText.setText(formatCreatedTime(Long.parseLong(details.getCreated_at())));

        // Screens opened from the collection skip all host, expiry and response handling, and
        // their response icons are never given listeners.
        if (!fromCollection) {
            applyExpiredState();
            // 判断发起人isHost
            if (!details.getHost_uqid().equals(WBLApplication.getInstance().getUsername())) {
                // Non-hosts lose edit and delete and keep quit. Both response icons get listeners,
                // and when there is no response yet they show the active refuse and join images.
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                separatorView2.setVisibility(View.GONE);
                notIcon.setOnClickListener(this);
                yesIcon.setOnClickListener(this);
                if (attendeeStatus == 0) {
                    notIcon.setImageResource(R.drawable.not_icon);
                    yesIcon.setImageResource(R.drawable.recommend_add_icon);
                }
            } else {
                // The host keeps edit and delete but not quit. setOnClickListener on Android makes
                // a view clickable again, so taps on these icons still reach onClick, which
                // answers the host with a toast.
                quitLayout.setVisibility(View.GONE);
                notIcon.setClickable(false);
                yesIcon.setClickable(false);
                notIcon.setOnClickListener(this);
                yesIcon.setOnClickListener(this);
                notIcon.setImageResource(R.drawable.not_icon);
                yesIcon.setImageResource(R.drawable.hake_icon);
            }
            // The favorite and status requests run only on the first bind of a non-deleted
            // activity. The rebind after the network refresh does not repeat them.
            if (!deleted && firstLoad) {
                firstLoad = false;
                checkFavoriteStatus();
                checkAttendeeStatus();
            }
        }
        // The title is passed through Tools.toHalfWidth before display.
        detailTitleText.setText(Tools.toHalfWidth(details.getTitle()));
        // An empty voice name hides the voice row. Otherwise the row shows the clip length as
        // plain text, which playVoice later counts down.
        if (details.getVoice().equals("")) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceText.setText(details.getVoice_length() + "");
        }
        locationText.setText(details.getAddress());
        //解析邀请人信息数组,刷新gridView
        parseAttendees(details.getAttendees());
        // parseAttendees has just refilled the list, so the grid height and the invite count both
        // match the current data.
        refreshAttendeeGrid();
        inviteCountText.setText("共邀请" + attendees.size() + "个人");
        //活动地点文本为空,隐藏活动地点按钮
        if (details.getAddress().equals("")) {
            placeLayout.setVisibility(View.GONE);
            placeView.setVisibility(View.GONE);
        } else {
            placeLayout.setVisibility(View.VISIBLE);
            placeView.setVisibility(View.VISIBLE);
        }
        // 共邀请人数为0时,活动列表为空,隐藏按钮以及下拉箭头
        if (attendees.size() == 0) {
            // With no invitees the chat icon stops taking taps and the invite section is hidden.
            // Any invitee turns both back on.
            messageIcon.setClickable(false);
            inviteLayout.setVisibility(View.GONE);
        } else {
            messageIcon.setClickable(true);
            inviteLayout.setVisibility(View.VISIBLE);
        }
        // pay_method 0 hides every payment row. Values 1 to 3 show the style row with a fixed icon
        // and label. Value 4 shows the named payer row instead. Any other value shows the style
        // row with whatever icon and label it last had.
        int pay_method = details.getPay_method();
        switch (pay_method) {
            case 0:
                paymentView.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                payStyleLayout.setVisibility(View.GONE);
                break;
            case 1:
                paymentView.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                payStyleLayout.setVisibility(View.VISIBLE);
                payStyleIcon.setImageResource(R.drawable.wo_icon);
                payStyleText.setText("我请");
                break;
            case 2:
                paymentView.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                payStyleLayout.setVisibility(View.VISIBLE);
                payStyleIcon.setImageResource(R.drawable.aa_icon);
                payStyleText.setText("AA");
                break;
            case 3:
                paymentView.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                payStyleLayout.setVisibility(View.VISIBLE);
                payStyleIcon.setImageResource(R.drawable.mian_icon);
                payStyleText.setText("免费");
                break;
            case 4:
                paymentView.setVisibility(View.VISIBLE);
                paymentLayout.setVisibility(View.VISIBLE);
                payStyleLayout.setVisibility(View.GONE);
                paymentName.setText(details.getPayer_nickname());
                // The avatar is compared with the text null because org.json's getString returns
                // that text for a JSON null. Such payers get the placeholder, and others load an
                // 80 by 80 thumbnail. An empty avatar, as set when payer is absent, takes the load
                // path.
                if (details.getPayer_avatar().equals("null")) {
                    paymentAvatar.setImageResource(R.drawable.head_portrait_placeholder);
                } else {
                    Picasso.with(ActivityDetailActivity.this).load("http://cdn.app.example/" + details.getPayer_avatar() + "?imageView2/1/w/80/h/80").placeholder(R.drawable.head_portrait_placeholder).into(paymentAvatar);
                }
                break;
            default:
                paymentView.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.GONE);
                payStyleLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Only non-hosts can open the host's profile from the avatar.
        if (!WBLApplication.getInstance().getUsername().equals(details.getHost_uqid())) {
            detailIcon.setOnClickListener(this);
        }

        // The remind badge shows when a stored Remind for this act id has a non-zero type. The act
        // id must be numeric, or parseLong throws.
        Remind remind = remindDao.queryRemind(Long.parseLong(details.getAct_id()));
        if (remind != null && remind.getRemind_type() != 0) {
            remindIcon.setVisibility(View.VISIBLE);
        } else {
            remindIcon.setVisibility(View.GONE);
        }

    }

    // 解析活动时间,返回活动时间字符串
    private String formatActivityTime(String created_at) {
        // Builds the time label. A period word is chosen from the hour: 0–5, 6–11, 12–13, 14–17 or
        // 18–23. Repeat type 2 then gets the full date, weekday, period and time. Other types get
        // the period and time, with a prefix for types 1, 3 and 4. For example, at hour 15 with
        // repeat type 1 the result is the daily prefix, the afternoon word and 15:30.
        String result = "";
        try {
            // 解析字符串成Date
            int repeat_time = details.getRepeat_time();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Writes activityDate as a side effect. If parsing fails, an empty string is returned
            // and activityDate keeps its earlier value.
            activityDate = sdf.parse(created_at);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(activityDate);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 6) {
                result = "凌晨";
            } else if (hour >= 6 && hour < 12) {
                result = "上午";
            } else if (hour >= 12 && hour < 14) {
                result = "中午";
            } else if (hour >= 14 && hour < 18) {
                result = "下午";
            } else if (hour >= 18 && hour <= 23) {
                result = "晚上";
            }
            if (repeat_time == 2) {
                String strWeek = "";
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 for Sunday
                // through 6 for Saturday, matching the cases below.
                int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                switch (dayOfWeek) {
                    case 0:
                        strWeek = "周日";
                        break;
                    case 1:
                        strWeek = "周一";
                        break;
                    case 2:
                        strWeek = "周二";
                        break;
                    case 3:
                        strWeek = "周三";
                        break;
                    case 4:
                        strWeek = "周四";
                        break;
                    case 5:
                        strWeek = "周五";
                        break;
                    case 6:
                        strWeek = "周六";
                        break;

                    default:
                        break;
                }

                // The weekday and period words go into the pattern as literal text. They pass
                // through unchanged because SimpleDateFormat only treats ASCII letters as fields.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日/" + strWeek + " " + result + " HH:mm");
                result = sdf1.format(activityDate);
            } else {
                // The period word is likewise literal text, so only HH:mm is filled from the date.
                SimpleDateFormat sdf1 = new SimpleDateFormat(result + " HH:mm");
                result = sdf1.format(activityDate);
                // Type 2 is handled above, and type 0 or any other value gets no prefix.
                if (repeat_time == 1) {
                    result = "每天" + result;

                } else if (repeat_time == 3) {
                    result = "工作日" + result;
                } else if (repeat_time == 4) {
                    result = "周末" + result;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 格式化活动创建时间
    private String formatCreatedTime(long time) {
        // Labels a creation time given in epoch milliseconds against the current clock, comparing
        // fields in the default zone. Same day and same hour gives minutes: created 10:20 and now
        // 10:47 gives 27 minutes, and under 5 gives the just-now word. Same day in a different
        // hour gives whole hours: 08:50 to 10:10 gives 2. Otherwise a day-of-year gap of 1 or 2
        // gives yesterday or the day before, and anything else gives month and day.
        String result = "";

        // Both calendars come from Calendar.getInstance, so they share the device's zone and
        // locale.
        Date createDate = new Date(time);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(createDate);

        Calendar calendar = Calendar.getInstance();
        // Minutes are subtracted only within the same hour, so the difference is between 0 and 59
        // here.
        if (calendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.HOUR_OF_DAY) == mCalendar.get(Calendar.HOUR_OF_DAY) && (calendar.get(Calendar.MINUTE) - mCalendar.get(Calendar.MINUTE)) <= 60) {
            int minutes = calendar.get(Calendar.MINUTE) - mCalendar.get(Calendar.MINUTE);
            if (minutes < 5) {
                result = "刚刚";
            } else {
                result = "发表于" + minutes + "分钟前";
            }
            //如果是同一天，并且时间差不超过24小时
        } else if (calendar.get(Calendar.DAY_OF_YEAR) == mCalendar.get(Calendar.DAY_OF_YEAR) && (calendar.get(Calendar.HOUR_OF_DAY) - mCalendar.get(Calendar.HOUR_OF_DAY)) <= 24) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY) - mCalendar.get(Calendar.HOUR_OF_DAY);
            result = "发表于" + hour + "小时前";

        } else {
            // Only day-of-year numbers are compared, so the yesterday and day-before labels depend
            // on the two dates falling in the same year.
            if (calendar.get(Calendar.DAY_OF_YEAR) - mCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                result = "发表于" + "昨天";
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - mCalendar.get(Calendar.DAY_OF_YEAR) == 2) {
                result = "发表于" + "前天";
            } else {
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
                result = "发表于" + sdf1.format(createDate);
            }
        }

        return result;
    }

    // 解析活动邀请人数组
    private void parseAttendees(String attendees) {
        // Clears first so that a rebind does not duplicate entries. A malformed element stops the
        // loop and leaves the entries parsed before it.
        try {
            this.attendees.clear();
            JSONArray jsonArray = new JSONArray(attendees);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String uqid = jsonObject.getString("uqid");
                String avatar = jsonObject.getString("avatar");
                String nickname = jsonObject.getString("nickname");
                int status = jsonObject.getInt("status");
                UserInfo userInfo = new UserInfo(uqid, nickname, avatar, status);
                this.attendees.add(userInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the screen views, the popup rows and the dialog texts that are
        // wired with this.
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;

            // 右上角按钮
            case R.id.titlelay_right_layout:
                // Drops the popup from the title's right button with no offset.
                popupMenu.showAsDropDown(v, 0, 0);
                break;
            // 添加人
            case R.id.iv_activity_detail_add:
                // Request code 101 brings the edited invite list back through onActivityResult.
                // The current list is passed so the invite screen starts from it.
                intent = new Intent(ActivityDetailActivity.this, CreateInviteActivity.class);
                intent.putExtra("type", "invite");
                intent.putExtra("act_id", details.getAct_id());
                intent.putExtra("host_uqid", details.getHost_uqid());
                intent.putExtra("userInfo_list", (Serializable) attendees);
                startActivityForResult(intent, 101);
                break;
            // Refuse: the host, an expired activity or a user who has already answered gets a
            // toast. Otherwise a confirm dialog leads to updateAttendeeStatus(2).
            case R.id.iv_activity_detail_not:
                if (WBLApplication.getInstance().getUsername().equals(details.getHost_uqid())) {
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "你不能拒绝自己创建的活动");
                } else {
                    if (expired) {
                        ToastUtil.showToastCompat(ActivityDetailActivity.this, "该活动已过期");
                        return;
                    }
                    if (attendeeStatus == 1) {
                        ToastUtil.showToastCompat(ActivityDetailActivity.this, "你已经参加该活动");
                    } else if (attendeeStatus == 2) {
                        ToastUtil.showToastCompat(ActivityDetailActivity.this, "你已经拒绝该活动");
                    } else {
                        showJoinDialog();
                    }
                }
                break;
            // Join: the same checks as refuse. A user who has not answered picks, in
            // showResponseDialog, between joining with no reminder and joining with one.
            case R.id.iv_activity_detail_yes:
                if (WBLApplication.getInstance().getUsername().equals(details.getHost_uqid())) {
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "你已经参加自己创建的活动");
                } else if (expired) {
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "该活动已过期");
                } else if (attendeeStatus == 1) {
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "你已经参加该活动");
                } else if (attendeeStatus == 2) {
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "你不能参加已经拒绝该活动");
                } else {
                    showResponseDialog();
                }
                break;
            // The place row and the location icon open the map screen with the same extras.
            // pageTag tells that screen where it was opened from.
            case R.id.rl_activity_detail_place:
                intent = new Intent(this, BaiduMapActivity.class);
                intent.putExtra("longitude", details.getLongitude());
                intent.putExtra("latitude", details.getLatitude());
                intent.putExtra("theme", details.getTitle());
                intent.putExtra("address", details.getAddress());
                intent.putExtra("activity_detail", pageTag);
                startActivity(intent);
                break;
            case R.id.iv_activity_detail_location:
                intent = new Intent(this, BaiduMapActivity.class);
                intent.putExtra("longitude", details.getLongitude());
                intent.putExtra("latitude", details.getLatitude());
                intent.putExtra("theme", details.getTitle());
                intent.putExtra("address", details.getAddress());
                intent.putExtra("activity_detail", pageTag);
                startActivity(intent);
                break;
            // 进入发起人信息页面
            case R.id.iv_activity_detail_icon:
                openHostInfo(details);
                break;
            // 群聊
            case R.id.iv_activity_detail_message:
                openChat();
                break;
            // The icon is handed to the player on every tap, before playVoice toggles between
            // playing and stopping.
            case R.id.rl_activity_detail_voice_play:
                player.setPlayIcon(voicePlayIcon);
                playVoice(details.getVoice());
                break;
            case R.id.civ_payment:
                // Tapping your own payer avatar does nothing.
                if (!WBLApplication.getInstance().getUsername().equals(details.getPayer_uqid())) {
                    openPayerInfo(details);
                }
                break;
            // 修改
            case R.id.ll_activity_detail_hoverEdit:
                // The edit screen receives the whole Details object along with editType, and this
                // screen finishes.
                intent = new Intent(ActivityDetailActivity.this, CreateActivity.class);
                intent.putExtra("details", details);
                intent.putExtra("edit_type", editType);
                startActivity(intent);
                finish();
                popupMenu.dismiss();
                break;
            // 添加提醒
            case R.id.ll_activity_detail_hoverRemind:
                // An existing Remind is passed so that it can be edited. Otherwise the act id,
                // activityDate in milliseconds and the repeat type seed a new one, which requires
                // activityDate to have been parsed.
                Remind remind = remindDao.queryRemind(Long.parseLong(details.getAct_id()));
                intent = new Intent(ActivityDetailActivity.this, RemindActivity.class);
                if (remind != null) {
                    intent.putExtra("remind", remind);
                } else {
                    intent.putExtra("act_id", Long.parseLong(details.getAct_id()));
                    intent.putExtra("act_time", activityDate.getTime());
                    intent.putExtra("repeat_type", details.getRepeat_time());
                }
                startActivity(intent);
                popupMenu.dismiss();
                break;
            // 收藏功能
            case R.id.ll_activity_detail_hoverFavorite:
                toggleFavorite();
                break;
            // 分享
            case R.id.ll_activity_detail_hoverShare:
                ToastUtil.showToast(ActivityDetailActivity.this, "分享");
                popupMenu.dismiss();
                break;
            // 退出
            case R.id.ll_activity_detail_hoverQuit:
                popupMenu.dismiss();
                showQuitDialog();
                break;
            // 删除
            case R.id.ll_activity_detail_hoverDelete:
                popupMenu.dismiss();
                showDeleteDialog();
                break;

            // Join with reminder opens the lead-time dialog. Nothing is posted until a lead time
            // is picked, so cancelling that dialog leaves the user unanswered.
            case R.id.tv_quick_to_remind:
                showRemindOptionsDialog();
                responseDialog.dismiss();
                break;

            case R.id.tv_quick_to_cancel:
                responseDialog.dismiss();
                break;
            // The lead times map to remind types 1 to 4, the same codes that showRemindDialog
            // labels as 5 minutes, 30 minutes, 1 hour and 2 hours.
            case R.id.tv_five_minutes_later:
                scheduleRemind(1);
                statusDialog.dismiss();
                break;
            case R.id.tv_half_hour_later:
                scheduleRemind(2);
                statusDialog.dismiss();
                break;
            case R.id.tv_one_hour_later:
                scheduleRemind(3);
                statusDialog.dismiss();
                break;
            case R.id.tv_two_hour_later:
                scheduleRemind(4);
                statusDialog.dismiss();
                break;
            case R.id.tv_cancel_to_remind:
                statusDialog.dismiss();
                break;
            // Join without reminder: type 0 still posts the join but schedules nothing locally.
            case R.id.tv_quick_to_no_remind:
                scheduleRemind(0);
                responseDialog.dismiss();
                break;
        }
    }

    /**
     * Toggles playback. Stopping clears the countdown animation and resets the text to the full
     * length. Starting plays from a cached file, downloading it first when it is missing, and
     * starts the countdown together with playback.
     */
    private void playVoice(final String voice) {
        if (player.isPlaying()) {
            player.stopPlayback();
            voiceText.clearAnimation();
            voiceText.setText(details.getVoice_length() + "");
        } else {
            // Clips are cached under Constant.VOICE_DIR by their server name, so a clip is
            // downloaded once and read from disk afterwards.
            final String localPath = Constant.VOICE_DIR + voice;
            File file = new File(localPath);
            if (!file.exists()) {
                String networkUrl = "http://cdn.app.example/" + voice;
                HttpUtils httpUtils = new HttpUtils();
                // The two flags ask xUtils to resume a partial file and not to rename it, so the
                // saved file sits at localPath where play expects it.
                httpUtils.download(networkUrl, localPath, true, false, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // On a failed download only a toast appears; nothing plays and the text
                        // keeps the full length.
                        ToastUtil.showToast(ActivityDetailActivity.this, "网络异常,无法播放该语音");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        Tools.startCountdown(voiceText, details.getVoice_length(), details.getVoice_length());
                        player.play(localPath);
                    }
                });
            } else {
                Tools.startCountdown(voiceText, details.getVoice_length(), details.getVoice_length());
                player.play(localPath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the voice clip first and then any reminder ringtone that is still playing.
        player.stopPlayback();
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen always stops the voice clip. The reminder ringtone is not stopped
        // here.
        player.stopPlayback();
        super.onPause();
    }

    /**
     * Confirms deletion with the two-option layout. setContentView comes after show because the
     * dialog's window content is replaced only once the dialog exists, and findViewById then
     * searches that layout.
     */
    private void showDeleteDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        // showQuitDialog builds its dialog the same way; only the texts and the action differ.
        dlg.setContentView(R.layout.dialog_two_options);

        TextView messageText = (TextView) dlg.findViewById(R.id.tv_message);
        messageText.setText("确定要删除该活动吗?");

        TextView deleteText = (TextView) dlg.findViewById(R.id.tv_option_one);
        deleteText.setText("删除");
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteActivity only starts the request, so the dialog closes at once and the
                // progress spinner takes over.
                deleteActivity();
                dlg.dismiss();
            }
        });
        TextView cancelText = (TextView) dlg.findViewById(R.id.tv_option_two);
        cancelText.setText("取消");
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

    }

    /**
     * Confirms leaving with the same layout as showDeleteDialog. The first option starts
     * quitActivity and the second only closes the dialog.
     */
    private void showQuitDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        dlg.setContentView(R.layout.dialog_two_options);

        TextView messageText = (TextView) dlg.findViewById(R.id.tv_message);
        messageText.setText("退出并删除该活动详情和群聊");

        TextView quitText = (TextView) dlg.findViewById(R.id.tv_option_one);
        quitText.setText("退出");
        quitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quitActivity();
                dlg.dismiss();
            }
        });
        TextView cancelText = (TextView) dlg.findViewById(R.id.tv_option_two);
        cancelText.setText("取消");
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

    }

    // 进入群聊
    private void openChat() {
        // The group is fetched from the chat server on a new thread because that call blocks. It
        // is then stored in the local group cache, and the outcome is handled back on the UI
        // thread.
        if (chatLookupIdle && !selfChat) {
            chatLookupIdle = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every use of the result reads the group id from details, so details must
                        // already be bound when the icon is tapped.
                        final EMGroup emGroup = EMGroupManager.getInstance().getGroupFromServer(details.getGroup_id());
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(emGroup);
                        final List<String> members = emGroup.getMembers();
                        ActivityDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A group with exactly one member counts as chatting with
                                // yourself. selfChat stays set and chatLookupIdle stays false, so
                                // later taps only repeat the toast.
                                if (members.size() != 1) {
                                    startActivity(new Intent(ActivityDetailActivity.this, ChatRoomActivity.class).putExtra("groupId", details.getGroup_id()).putExtra("chatType", 2).putExtra("groupName", emGroup.getGroupName()));
                                    chatLookupIdle = true;
                                } else {
                                    selfChat = true;
                                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "不能和自己聊天");
                                }
                            }
                        });
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        // The lookup failed, so a later tap tries again.
                        chatLookupIdle = true;
                    }
                }
            }).start();
        } else if (selfChat) {
            ToastUtil.showToastCompat(ActivityDetailActivity.this, "不能和自己聊天");
        }
    }

    // 进入发起人信息页面
    private void openHostInfo(Details details) {
        Intent intent = new Intent(ActivityDetailActivity.this, FriendInfoActivity.class);
        intent.putExtra("uqid", details.getHost_uqid());
        startActivity(intent);
    }

    // 进入买单人信息页面
    private void openPayerInfo(Details details) {
        Intent intent = new Intent(ActivityDetailActivity.this, FriendInfoActivity.class);
        intent.putExtra("uqid", details.getPayer_uqid());
        startActivity(intent);
    }

    // 初始化popupwindow
    private void initPopupMenu() {
        // 获取自定义布局文件activity_detail_hover.xml的视图
        View popupView = LayoutInflater.from(this).inflate(R.layout.activity_detail_hover, null);
        // Rows are found by id in the inflated layout. Those needed after setup are kept in
        // fields, and favoriteLayout and shareLayout stay local.
        editLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverEdit);
        separatorView = popupView.findViewById(R.id.v_separator);
        separatorView2 = popupView.findViewById(R.id.v_separator2);
        remindLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverRemind);
        RelativeLayout favoriteLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverFavorite);
        collectText = (TextView) popupView.findViewById(R.id.tv_activity_detail_hoverFavorite);
        collectIcon = (ImageView) popupView.findViewById(R.id.iv_activity_detail_hoverFavorite);
        RelativeLayout shareLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverShare);
        deleteLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverDelete);
        quitLayout = (RelativeLayout) popupView.findViewById(R.id.ll_activity_detail_hoverQuit);
        //   在收藏也不能编辑,添加提醒,退出,删除
        if (fromCollection) {
            editLayout.setVisibility(View.GONE);
            remindLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            quitLayout.setVisibility(View.GONE);
            // Entries from the collection start in the remove-favorite state with no server check,
            // since bindDetails never calls checkFavoriteStatus for them.
            favorited = true;
        }
        if (favorited) {
            collectText.setText("取消收藏");
            collectIcon.setImageResource(R.drawable.un_favorite_icon);
        } else {
            collectText.setText("收藏");
            collectIcon.setImageResource(R.drawable.hover_favorite);
        }

        editLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        quitLayout.setOnClickListener(this);
        // The popup is 180dp wide and its height wraps its content.
        popupMenu = new PopupWindow(popupView, DensityUtil.dip2px(ActivityDetailActivity.this, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key events, so that the back key can close it as well.
        popupMenu.setFocusable(true);
        // 设置允许在外点击消失
        popupMenu.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    protected void onResume() {
        // Scrolls back to the top each time the screen returns to the front.
        scrollView.smoothScrollTo(0, 0);
        super.onResume();
    }

    // 邀请人员回调刷新人员
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the invite result is handled, meaning request code 101 with RESULT_OK. The returned
        // list replaces attendees and is written into details as JSON. The grid is rebuilt with a
        // new adapter, and the invite section is shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                attendees.clear();
                attendees = (List<UserInfo>) data.getSerializableExtra("userInfo_list");
                // Updates only the in-memory details. Nothing here writes it back to DetailsDao.
                saveAttendees(attendees);
                inviteLayout.setVisibility(View.VISIBLE);
                refreshAttendeeGrid();
                inviteCountText.setText("共邀请" + attendees.size() + "个人");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 缓存邀请人JSONArray
    private void saveAttendees(List<UserInfo> attendees) {
        // Builds the JSON array text from each entry's uqid, avatar and nickname, keeping the list
        // order, and stores it on details. A JSONException leaves details unchanged.
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attendees.size(); i++) {
                UserInfo userInfo = attendees.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uqid", userInfo.getUqid());
                jsonObject.put("avatar", userInfo.getAvatar());
                jsonObject.put("nickname", userInfo.getNickname());
                jsonArray.put(i, jsonObject);
            }
            details.setAttendees(jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 检查是否被收藏
    private void checkFavoriteStatus() {
        // requestParams is an inherited field shared by the requests in this class, and each one
        // assigns a fresh instance before sending.
        requestParams = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.GET, ActivityDetailActivity.this, "ActivityDetailActivity", "https://api.app.example/v1/activity/" + details.getAct_id() + "/fav-status?access_token=" + token, requestParams, new SuccessResult() {

            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int status) {
                // Only status 1 marks the activity as favorited and switches the row. Any other
                // status or a failure leaves the menu as it was built.
                if (status == 1) {
                    favorited = true;
                    collectText.setText("取消收藏");
                    collectIcon.setImageResource(R.drawable.un_favorite_icon);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    // 单次活动时间已过,标记为过期并禁用相关操作
    private void applyExpiredState() {
        // Needs activityDate from formatActivityTime. Only repeat type 2 can expire: once the
        // current time passes its date, inviting, responding, editing and reminding are disabled
        // and expired is set. Repeating types never expire here.
        long nowMills = System.currentTimeMillis();
        long activityMills = activityDate.getTime();
        if (nowMills > activityMills && details.getRepeat_time() == 2) {
            addIcon.setClickable(false);
            // The image swap shows the disabled state of the invite button.
            addIcon.setImageResource(R.drawable.invite_icon);
            notIcon.setClickable(false);
            yesIcon.setClickable(false);
            editLayout.setVisibility(View.GONE);
            remindLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            expired = true;
        }
    }


    /**
     * The host needs no request: both response icons are locked, and the remind row is shown
     * unless the activity has expired. Other users ask the server for attendee_status, which
     * becomes attendeeStatus: 0 for no answer yet, 1 for joined and 2 for refused.
     */
    private void checkAttendeeStatus() {
        if (details.getHost_uqid().equals(WBLApplication.getInstance().getUsername())) {
            notIcon.setClickable(false);
            yesIcon.setClickable(false);
            if (!expired) {
                remindLayout.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
            }
        } else {
            requestParams = new RequestParams();
            MyHttpUtil.request(MyHttpUtil.GET, ActivityDetailActivity.this, "ActivityDetailActivity", String.format("https://api.app.example/v1/activity/%s/user-status?access_token=%s", details.getAct_id(), token), requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String msg, int status) {
                    if (StatusUtil.handleStatus(status, ActivityDetailActivity.this, msg)) {
                        try {
                            attendeeStatus = jsonObject.getInt("attendee_status");
                            // Status 0 on an active activity sets the listeners again and leaves
                            // both icons active. Status 1 shows the joined image, locks both icons
                            // and shows the remind row unless expired. Status 2 shows the refused
                            // images and locks both icons.
                            if (attendeeStatus == 0 && !expired) {
                                notIcon.setOnClickListener(ActivityDetailActivity.this);
                                yesIcon.setOnClickListener(ActivityDetailActivity.this);
                            } else if (attendeeStatus == 1) {
                                yesIcon.setImageResource(R.drawable.hake_icon);
                                notIcon.setClickable(false);
                                yesIcon.setClickable(false);
                                if (!expired) {
                                    remindLayout.setVisibility(View.VISIBLE);
                                    separatorView.setVisibility(View.VISIBLE);
                                }
                            } else if (attendeeStatus == 2) {
                                notIcon.setImageResource(R.drawable.un_favorite_not_icon);
                                yesIcon.setImageResource(R.drawable.recommend_add_not_icon);
                                notIcon.setClickable(false);
                                yesIcon.setClickable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure() {}
            });
        }
    }

    // 参加或者拒绝活动 status == 1,2
    private void updateAttendeeStatus(final int status) {
        // Posts the status body. requestParams is not rebuilt here, so the body set by
        // setRequestBody goes out through it. status 1 joins and status 2 refuses.
        try {
            jsonBody = new JSONObject();
            jsonBody.put("status", status);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, ActivityDetailActivity.this, "ActivityDetailActivity", String.format("https://api.app.example/v1/activity/%s/user-status?access_token=%s", details.getAct_id(), token), requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String msg, int resultStatus) {
                    // The icons and attendeeStatus change only after the server accepts. Status 1
                    // also reveals the remind row unless expired, and both cases update the
                    // current user's badge in the grid.
                    if (StatusUtil.handleStatus(resultStatus, ActivityDetailActivity.this, msg)) {
                        notIcon.setClickable(false);
                        yesIcon.setClickable(false);
                        if (status == 1) {
                            yesIcon.setImageResource(R.drawable.hake_icon);
                            if (!expired) {
                                remindLayout.setVisibility(View.VISIBLE);
                                separatorView.setVisibility(View.VISIBLE);
                            }
                            attendeeStatus = 1;
                            updateStatus(1);
                        } else if (status == 2) {
                            notIcon.setImageResource(R.drawable.un_favorite_not_icon);
                            yesIcon.setImageResource(R.drawable.recommend_add_not_icon);
                            attendeeStatus = 2;
                            updateStatus(2);
                        }
                    }
                }

                @Override
                public void onFailure() {}
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the current user in attendees by uqid, sets their status and redraws the grid. Hosts
     * are skipped, a user missing from the list changes nothing, and only the first match is
     * updated.
     */
    final void updateStatus(int status) {
        if (!WBLApplication.getInstance().getUsername().equals(details.getHost_uqid())) {
            for (int i = 0; i < attendees.size(); i++) {
                UserInfo userInfo = attendees.get(i);
                if (userInfo.getUqid().equals(WBLApplication.getInstance().getUsername())) {
                    userInfo.setStatus(status);
                    attendees.set(i, userInfo);
                    groupAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Confirms the refusal: the first option posts status 2 and closes the dialog, and the second
     * only closes it.
     */
    private void showJoinDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        dlg.setContentView(R.layout.dialog_two_options_normal_text);

        TextView refuseText = (TextView) dlg.findViewById(R.id.tv_option_one);
        refuseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAttendeeStatus(2);
                dlg.dismiss();
            }
        });

        TextView cancelText = (TextView) dlg.findViewById(R.id.tv_option_two);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Three options route through onClick by id: join without a reminder, join with a reminder, or
     * cancel. The dialog is kept in responseDialog so that onClick can dismiss it.
     */
    private void showResponseDialog() {
        responseDialog = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        responseDialog.setCanceledOnTouchOutside(true);
        responseDialog.show();
        responseDialog.setContentView(R.layout.dialog_response_options);

        TextView joinText = (TextView) responseDialog.findViewById(R.id.tv_quick_to_no_remind);
        TextView remindText = (TextView) responseDialog.findViewById(R.id.tv_quick_to_remind);
        TextView cancelText = (TextView) responseDialog.findViewById(R.id.tv_quick_to_cancel);

        joinText.setOnClickListener(this);
        remindText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * Lead-time picker. The no-reminder row of the shared layout is hidden because that choice is
     * offered in the response dialog. The dialog is kept in statusDialog so that onClick can
     * dismiss it.
     */
    private void showRemindOptionsDialog() {
        statusDialog = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        statusDialog.setCanceledOnTouchOutside(true);
        statusDialog.show();
        statusDialog.setContentView(R.layout.dialog_status_options_items);

        TextView textOne = (TextView) statusDialog.findViewById(R.id.tv_five_minutes_later);
        TextView textTwo = (TextView) statusDialog.findViewById(R.id.tv_half_hour_later);
        TextView textThree = (TextView) statusDialog.findViewById(R.id.tv_one_hour_later);
        TextView textFour = (TextView) statusDialog.findViewById(R.id.tv_two_hour_later);
        LinearLayout noRemindLayout = (LinearLayout) statusDialog.findViewById(R.id.ll_no_remind);
        noRemindLayout.setVisibility(View.GONE);
        TextView cancelText = (TextView) statusDialog.findViewById(R.id.tv_cancel_to_remind);

        textOne.setOnClickListener(this);
        textTwo.setOnClickListener(this);
        textThree.setOnClickListener(this);
        textFour.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    /**
     * Back and outside touches cannot dismiss this dialog; only the dismiss text closes it and
     * stops the ringtone. remindType 1 to 4 sets the lead-time label, and any other value leaves
     * the layout's own text.
     */
    private void showRemindDialog(int remindType) {
        remindDialog = new AlertDialog.Builder(ActivityDetailActivity.this, R.style.DialogTheme).create();
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.setCancelable(false);
        remindDialog.show();
        remindDialog.setContentView(R.layout.dialog_single_option_detail);

        TextView timeAfterText = (TextView) remindDialog.findViewById(R.id.tv_time_after);
        TextView dismissText = (TextView) remindDialog.findViewById(R.id.tv_cancel_to_remind);

        switch (remindType) {
            case 1:
                timeAfterText.setText("5分钟");
                break;
            case 2:
                timeAfterText.setText("30分钟");
                break;
            case 3:
                timeAfterText.setText("1小时");
                break;
            case 4:
                timeAfterText.setText("2小时");
                break;
        }

        // The default ringtone URI is null when no ringtone is set, and then no player is created.
        final Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        // create returns null when the ringtone's media cannot be opened; then nothing plays.
        mediaPlayer = ringtoneUri == null ? null : MediaPlayer.create(this, ringtoneUri);
        if (mediaPlayer != null) {
            // The ringtone loops until the delayed task or the dismiss text stops it, so it lasts
            // at most 30 seconds unless dismissed earlier.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            // 30秒后停止
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 30 seconds later and stops the player only if it is still playing.
                    try {
                        mediaPlayer.isPlaying();
                    } catch (IllegalStateException e) {
                        mediaPlayer = null;
                        mediaPlayer = new MediaPlayer();
                    }
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
            }, 30 * 1000);

        }

        dismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // The pending 30-second stop is dropped, and the released player cleared, so
                    // nothing probes it later.
                    mHandler.removeCallbacksAndMessages(null);
                    try {
                        mediaPlayer.isPlaying();
                    } catch (IllegalStateException e) {
                        mediaPlayer = null;
                        mediaPlayer = new MediaPlayer();
                    }
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                remindDialog.dismiss();
            }
        });
    }

    // 设置提醒
    private void scheduleRemind(int remindType) {
        // The join post runs asynchronously, and the local reminder below is set without waiting
        // for its result.
        updateAttendeeStatus(1);

        if (remindType != 0) {
            long actTime = activityDate.getTime();
            // Only when the local reminder is set does the type go to the server and a Remind get
            // stored, so the remind badge and the remind screen can find it.
            boolean isOk = Tools.scheduleActivityReminder(this, Long.parseLong(details.getAct_id()), actTime, details.getRepeat_time(), remindType);
            if (isOk) {
                sendAlarmType(remindType);
                Remind remind = new Remind(Long.parseLong(details.getAct_id()), actTime, details.getRepeat_time(), remindType);
                remindDao.saveRemind(remind);
            }
        }
    }

    /**
     * Posts alarm_type through the same body mechanism as updateAttendeeStatus. The result goes
     * only to the status handler, and failures are ignored.
     */
    private void sendAlarmType(final int remindType) {
        try {
            jsonBody = new JSONObject();
            jsonBody.put("alarm_type", remindType);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, ActivityDetailActivity.this, "ActivityDetailActivity", String.format("https://api.app.example/v1/activity/%s/alarm" + "?access_token=%s", details.getAct_id(), token), requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String msg, int status) {
                    StatusUtil.handleStatus(status, ActivityDetailActivity.this, msg);
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 收藏或者取消收藏事件
    private void toggleFavorite() {
        // Picks the favorite or unfavorite endpoint from the current flag and flips the flag only
        // after a success, so the label, icon and flag stay in step. For example, with favorited
        // false the favorite URL is called, and on success the row shows remove-favorite and the
        // flag becomes true.
        String url;
        url = "https://api.app.example/v1/activity/" + details.getAct_id() + "/favorite?access_token=" + token;
        if (favorited) {
            url = "https://api.app.example/v1/activity/" + details.getAct_id() + "/unfavorite?access_token=" + token;
        }
        requestParams = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.POST, ActivityDetailActivity.this, "ActivityDetailActivity", url, requestParams, new SuccessResult() {

            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int status) {
                if (StatusUtil.handleStatus(status, ActivityDetailActivity.this, msg)) {
                    if (favorited) {
                        collectText.setText("收藏");
                        collectIcon.setImageResource(R.drawable.hover_favorite);
                        popupMenu.dismiss();
                        ToastUtil.showToast(ActivityDetailActivity.this, "已取消收藏");
                    } else {
                        collectText.setText("取消收藏");
                        collectIcon.setImageResource(R.drawable.un_favorite_icon);
                        popupMenu.dismiss();
                        ToastUtil.showToast(ActivityDetailActivity.this, "收藏成功");
                    }
                    favorited = !favorited;
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Set by loadIntentData for is_delete 1 or 2. loadActivity and bindDetails read it.
     */
    boolean deleted = false;

    // 删除活动
    final void deleteActivity() {
        // Sends a DELETE for the activity. On status 1 it removes the cached Details and the local
        // notification keyed by the numeric act id, posts DeleteActivityEvent on the event bus and
        // closes the screen. On status 0 it shows the server message and keeps the screen open.
        progressDialog.setMessage("正在删除活动...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        requestParams = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.DELETE, ActivityDetailActivity.this, "ActivityDetailActivity", String.format("https://api.app.example/v1/activity/%s?access_token=%s", details.getAct_id(), token), requestParams, new SuccessResult() {

            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int status) {
                progressDialog.dismiss();
                // Any other status neither closes the screen nor shows a message.
                if (status == 1) {
                    DetailsDao detailsDao = new DetailsDao(ActivityDetailActivity.this);
                    detailsDao.deleteDetails(details.getAct_id());
                    cn.jpush.android.api.JPushInterface.removeLocalNotification(getApplicationContext(), Long.parseLong(details.getAct_id()));
                    EventBus.getDefault().post(new DeleteActivityEvent(details.getAct_id()));
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "删除成功");
                    finish();
                } else if (status == 0) {
                    ToastUtil.showToast(ActivityDetailActivity.this, msg);
                }
                // Runs after every response that reaches onSuccess, whatever the status, and
                // finishes the RemindActivity referenced by its static activity field.
                if (RemindActivity.activity != null) {
                    RemindActivity.activity.finish();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });

    }

    // 退出活动
    final void quitActivity() {
        // Follows the same flow as deleteActivity but POSTs to quit. On status 1 the local copy,
        // the local notification and the listing entry are removed in the same way.
        progressDialog.setMessage("正在退出活动...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        requestParams = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.POST, ActivityDetailActivity.this, "ActivityDetailActivity", String.format("https://api.app.example/v1/activity/%s/quit?access_token=%s", details.getAct_id(), token), requestParams, new SuccessResult() {

            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int status) {
                progressDialog.dismiss();
                if (status == 1) {
                    DetailsDao detailsDao = new DetailsDao(ActivityDetailActivity.this);
                    detailsDao.deleteDetails(details.getAct_id());
                    cn.jpush.android.api.JPushInterface.removeLocalNotification(getApplicationContext(), Long.parseLong(details.getAct_id()));
                    EventBus.getDefault().post(new DeleteActivityEvent(details.getAct_id()));
                    ToastUtil.showToastCompat(ActivityDetailActivity.this, "退出成功");
                    finish();
                } else if (status == 0) {
                    ToastUtil.showToast(ActivityDetailActivity.this, msg);
                }
                if (RemindActivity.activity != null) {
                    RemindActivity.activity.finish();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras, which loadIntentData reads.
        setIntent(intent);
        loadIntentData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
