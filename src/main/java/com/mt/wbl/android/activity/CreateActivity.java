/*
 * Collects an event's title, an optional recorded voice note, attendees, place, date and time, and
 * a payment method, then sends them to a REST endpoint. It creates a new event, or updates an
 * existing one when the launching intent carries "details". onCreate finds the views, attaches
 * listeners and prefills from the intent in that order, and the invite, map, date and payment
 * screens report back through onActivityResult. Submitting runs create or update on a background
 * thread, which either fetches an upload token and uploads the voice file before sendActivity, or
 * calls sendActivity directly. A newly created event then opens a reminder dialog, whose choice
 * saveRemind schedules, stores and reports to the server before the main screen opens. Recording
 * is driven by the touch listener, with two runnables on mHandler feeding countdown and volume
 * messages to voiceHandler.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.easemob.util.VoiceRecorder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.UserInfo;
import com.mt.wbl.android.util.AndroidBug5497Workaround;
import com.mt.wbl.android.util.DensityUtil;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.Player;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.GroupAdapter;
import com.mt.wbl.android.widget.MyGridView;
import com.mt.wbl.android.widget.VoicePlayClickListener;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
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

/**
 * Screen for creating an event, or editing one when a "details" extra is given. It collects a
 * title, an optional voice note, attendees, date and time, and a payment method. Submitting uploads
 * the voice note through a server-issued upload token, then sends the activity.
 */
public class CreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picker fields shared by initCalendar, buildDateLabel and getWeekdayName; month is 1-based
     * because initCalendar adds one, and dayOfWeek runs 0 for Sunday to 6 for Saturday.
     */
    private int year = 0;
    private int month = 0;
    private int dayOfMonth = 0;
    private int hour = 0;
    private int minute = 0;
    private int dayOfWeek = 0;

    /**
     * Backend-format date ("yyyy-MM-dd") and time ("HH:mm") sent as act_date and act_time; the
     * date row parses them back to open the picker, so both must stay in these formats.
     */
    String dateString = "";
    String timeString = "";

    /**
     * Set as a side effect of formatDateTime; sendActivity reads it as the reminder time, so a
     * date must have been formatted before a new event is sent.
     */
    Date parsedDate;
    /**
     * Coordinates returned by the map screen; the remove-address row zeroes them, and they are
     * only sent together with a non-null location.
     */
    double latitude;
    double longitude;
    /**
     * User name handed to VoiceRecorder when recording starts and used to build the voice file
     * name.
     */
    String currentUserId;

    EditText titleEdit;
    TextView addressText;
    TextView inviteCountText;
    TextView dateTimeText;
    TextView recordTimeText;
    TextView recordHintText;
    TextView voiceLengthText;
    TextView payLabel;
    MyGridView attendeeGrid;
    ImageView voiceButton;
    ImageView inviteButton;
    ImageView modeToggleButton;
    ImageView recordIcon;
    ImageView payIcon;
    ImageView payClearButton;
    ImageView payerClearButton;
    ImageView payerAvatar;
    ImageView voicePlayIcon;
    ImageView voiceClearButton;
    RelativeLayout recordPanel;
    RelativeLayout dateRow;
    RelativeLayout voiceRow;
    /**
     * Wave images for the recording panel; voiceHandler picks among indices 0 to 6 by volume.
     */
    Drawable[] voiceDrawables;
    LinearLayout payByMeRow;
    LinearLayout payAaRow;
    LinearLayout payFreeRow;
    LinearLayout payOtherRow;
    LinearLayout paymentRow;
    LinearLayout payerRow;
    LinearLayout paymentInfoRow;
    LinearLayout payOptionsPanel;
    VoiceRecorder voiceRecorder;
    /**
     * Reminder choice dialog shown after a successful create; set back to null once an option has
     * been saved.
     */
    AlertDialog remindDialog;

    private Player voicePlayer;

    /**
     * User who pays when payMethod is 4; filled from the payment screen or, in edit mode, from the
     * stored item or the activity's payer fields, and cleared when the invite screen returns a
     * list without this user.
     */
    UserInfo payer;
    /**
     * Null until saveRemind has stored a reminder; uploadAlarm switches from POST to PUT once it
     * is set.
     */
    Remind remind;
    TextView payerName;
    ProgressDialog progressDialog;

    LinearLayout addressRow;
    LinearLayout addressClearRow;
    Button submitButton;
    /**
     * Place name from the map screen; null means no place was picked on this screen, including
     * edit mode where the address is only displayed.
     */
    String location;

    private GroupAdapter attendeeAdapter;
    /**
     * Filled by getAttendeeIds as a side list of the uqids it joins.
     */
    private List<String> attendeeIds = new ArrayList<>();
    /**
     * Users shown in the avatar grid and sent as attendees; the invite screen's result replaces
     * this list object.
     */
    private List<UserInfo> attendees = new ArrayList<>();

    /**
     * Reused for every screen this activity launches.
     */
    Intent intent;
    Details details;

    /**
     * Shared by initCalendar, which reads the current time from it, and buildDateLabel, which sets
     * it to the rounded picker values.
     */
    private Calendar calendar;
    /**
     * Screen-dim wake lock created in loadIntentData, acquired while a recording runs and released
     * on finger lift and in onPause.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Event start in milliseconds, taken from parsedDate after a create succeeds and used to
     * schedule the reminder.
     */
    long remindTime;
    boolean isEditMode = false;
    /**
     * 0 no payment shown, 1 我请, 2 AA, 3 免费, 4 another user pays (see payer); sent as pay_method.
     */
    int payMethod;
    /**
     * Empty area whose clicks toggle the keyboard; made non-clickable while a voice row is shown
     * or the pay options panel is open.
     */
    View keyboardToggleView;

    /**
     * The repeat type the reminder is scheduled and stored with; set with remindTime and
     * activityId once the activity is created.
     */
    int remindRepeatType;
    /**
     * Repeat type sent as repeat_type; replaced by the value the date picker or a "type" extra
     * returns.
     */
    int type = 1;
    /**
     * Id returned by the create request; used as the notification id, the stored reminder key and
     * in the alarm URL.
     */
    long activityId;
    String data;
    /**
     * Local path of the voice file; an empty string means there is nothing to play, and create
     * only uploads when it is non-empty.
     */
    String voiceFilePath = "";
    /**
     * Name the voice file is uploaded under and sent as voice; in edit mode it starts as the
     * stored key, so update uploads only after a new recording changes it.
     */
    String voiceKey = "";
    String voiceFileName;
    String voiceLengthStr;
    /** Upload retries of the current submission; see fetchUploadToken. */
    private int uploadRetries = 0;
    /**
     * Tracks only what the toggle view's clicks did, not keyboard changes made elsewhere.
     */
    private boolean keyboardShown = false;
    /**
     * True while the screen is in text mode; the first recording press switches to voice mode and
     * the pay-options button switches back.
     */
    private boolean inputModeText = true;
    /**
     * Whether sendActivity includes voiceKey and voice_length; cleared at each new press and by
     * the remove-voice row.
     */
    boolean hasVoice = false;
    /**
     * Recording seconds left, counted down from 60 by the tick message.
     */
    int secondsLeft = 60;

    /**
     * Message kinds: 1 recording finished (arg1 is the length in seconds, obj the file name), 2
     * volume level in arg1, 3 a one-second tick. VoiceRecorder gets a handler of its own, since its
     * volume messages (what 0 to 13) would read as these codes.
     */
    private Handler voiceHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent both by finger lift, with the recorder's length, and by the countdown
                    // reaching zero, with arg1 60.
                    recordPanel.setVisibility(View.GONE);

                    // prepare to upload audio file
                    voiceFileName = (String) msg.obj;
                    // When the countdown sends this message obj is not set, so voiceFileName
                    // becomes null; the upload goes by voiceKey and voiceFilePath instead.
                    voiceFilePath = voiceRecorder.getVoiceFilePath();
                    voiceLengthStr = msg.arg1 + "";

                    // show the voice row
                    hasVoice = true;
                    voiceLengthText.setText(voiceLengthStr);
                    voiceRow.setVisibility(View.VISIBLE);
                    // The voice row sits where the toggle view catches taps, so the view stops
                    // toggling the keyboard while the row is shown.
                    keyboardToggleView.setClickable(false);
                    break;
                case 2:
                    // Volume is bucketed in steps of ten, for example 25 selects index 2 and
                    // anything above 60 selects index 6.
                    int volume = msg.arg1;
                    if (volume <= 10) {
                        recordIcon.setImageDrawable(voiceDrawables[0]);
                    } else if (volume > 10 && volume <= 20) {
                        recordIcon.setImageDrawable(voiceDrawables[1]);
                    } else if (volume > 20 && volume <= 30) {
                        recordIcon.setImageDrawable(voiceDrawables[2]);
                    } else if (volume > 30 && volume <= 40) {
                        recordIcon.setImageDrawable(voiceDrawables[3]);
                    } else if (volume > 40 && volume <= 50) {
                        recordIcon.setImageDrawable(voiceDrawables[4]);
                    } else if (volume > 50 && volume <= 60) {
                        recordIcon.setImageDrawable(voiceDrawables[5]);
                    } else {
                        recordIcon.setImageDrawable(voiceDrawables[6]);
                    }
                    break;
                case 3:
                    // Shows the new count followed by ”, for example 60 becomes 59”.
                    secondsLeft--;
                    recordTimeText.setText("" + secondsLeft + "”");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Gate for both runnables: finger lift clears it, so the countdown resets to 60 and both stop
     * reposting at their next run.
     */
    boolean enabled = true;
    boolean isLoading = false;
    /**
     * Main-thread handler that runs countdownRunnable and volumeRunnable.
     */
    Handler mHandler = new Handler();
    /**
     * Ticks once a second until secondsLeft reaches 0, then reports a finished 60-second recording
     * and stops reposting. Clearing enabled stops it at the next tick and resets secondsLeft.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!enabled) {
                mHandler.removeCallbacks(countdownRunnable);
                // Reset here so the next press starts its countdown from 60.
                secondsLeft = 60;
                return;
            }

            // piggy back on voice handler
            if (secondsLeft == 0) {
                Message msg = voiceHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 60;
                voiceHandler.sendMessage(msg);
            } else {
                Message msg = voiceHandler.obtainMessage();
                msg.what = 3;
                voiceHandler.sendMessage(msg);
                mHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    boolean voiceRecording = false;

    /**
     * Polls the recorder's volume every 100 ms and passes it to voiceHandler as message 2 until
     * enabled is cleared.
     */
    Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!enabled) {
                return;
            }
            // piggy back on voice handler
            Message msg = voiceHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = voiceRecorder.getVolume();
            voiceHandler.sendMessage(msg);
            mHandler.postDelayed(this, 100);
        }
    };

    boolean recordFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        ButterKnife.inject(this);
        // Colors the status bar through the base class.
        setStatusBarTint("#4ace7e");
        // The keyboard workaround is applied only on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AndroidBug5497Workaround.assistActivity(this);
        }

        // initView must run first because setListeners attaches to the views it finds, and
        // loadIntentData runs last so intent values overwrite the defaults initCalendar wrote into
        // dateString and timeString.
        initView();
        setListeners();
        loadIntentData();
    }

    public void initView() {
        progressDialog = new ProgressDialog(this);
        // Sets the screen title; loadIntentData replaces it in edit mode.
        setTitle("创建活动", true, true);
        titleBackIcon.setImageResource(R.mipmap.icon_close);
        setTitleIcon(R.mipmap.icon_check);
        titleEdit = (EditText) findViewById(R.id.title_edittext);
        submitButton = (Button) findViewById(R.id.submit_button);
        addressRow = (LinearLayout) findViewById(R.id.create_address_row);
        addressText = (TextView) findViewById(R.id.address_edittext);
        addressClearRow = (LinearLayout) findViewById(R.id.remove_address_row);
        voiceButton = (ImageView) findViewById(R.id.back_rightImg1);
        inviteButton = (ImageView) findViewById(R.id.back_rightImg2);
        modeToggleButton = (ImageView) findViewById(R.id.back_rightImg3);
        attendeeGrid = (MyGridView) findViewById(R.id.avatar_gridview);
        payOptionsPanel = (LinearLayout) findViewById(R.id.payment_panel);
        payByMeRow = (LinearLayout) findViewById(R.id.pay_row_1);
        payAaRow = (LinearLayout) findViewById(R.id.pay_row_2);
        payFreeRow = (LinearLayout) findViewById(R.id.pay_row_3);
        payOtherRow = (LinearLayout) findViewById(R.id.pay_row_4);
        dateRow = (RelativeLayout) findViewById(R.id.date_row);
        dateTimeText = (TextView) findViewById(R.id.date_edittext);
        paymentRow = (LinearLayout) findViewById(R.id.payment_row);
        paymentInfoRow = (LinearLayout) findViewById(R.id.payment_info_row);
        payIcon = (ImageView) findViewById(R.id.payment_icon);
        payLabel = (TextView) findViewById(R.id.payment_label);
        payClearButton = (ImageView) findViewById(R.id.remove_payment_row);
        payerRow = (LinearLayout) findViewById(R.id.payer_row);
        payerAvatar = (ImageView) findViewById(R.id.payer_avatar);
        payerName = (TextView) findViewById(R.id.payer_name_edittext);
        payerClearButton = (ImageView) findViewById(R.id.remove_payer_row);
        inviteCountText = (TextView) findViewById(R.id.invite_member_count_text);

        voiceButton.setVisibility(View.VISIBLE);
        voiceRow = (RelativeLayout) findViewById(R.id.voice_row);
        voicePlayIcon = (ImageView) findViewById(R.id.voice_play_icon);
        voiceLengthText = (TextView) findViewById(R.id.voice_length_text);
        voiceClearButton = (ImageView) findViewById(R.id.remove_voice_row);
        voicePlayer = new Player(this);
        keyboardToggleView = findViewById(R.id.keyboard_toggle_view);

        // Keeps submit enabled only while the title is non-empty; setText in loadIntentData fires
        // this too, so a prefilled title enables the button.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (titleEdit.length() > 0) {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.btn_blue_enable));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.btn_blue_disable));
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recordPanel = (RelativeLayout) findViewById(R.id.recording_panel);
        recordIcon = (ImageView) findViewById(R.id.record_icon);
        recordTimeText = (TextView) findViewById(R.id.record_time_text);
        recordHintText = (TextView) findViewById(R.id.record_hint);
        // Loads 14 wave images; voiceHandler reads only the first seven.
        voiceDrawables = new Drawable[] {
                getResources().getDrawable(R.mipmap.voice_wave_1),
                getResources().getDrawable(R.mipmap.voice_wave_2),
                getResources().getDrawable(R.mipmap.voice_wave_3),
                getResources().getDrawable(R.mipmap.voice_wave_4),
                getResources().getDrawable(R.mipmap.voice_wave_5),
                getResources().getDrawable(R.mipmap.voice_wave_1),
                getResources().getDrawable(R.mipmap.voice_wave_2),
                getResources().getDrawable(R.mipmap.voice_wave_3),
                getResources().getDrawable(R.mipmap.voice_wave_4),
                getResources().getDrawable(R.mipmap.voice_wave_5),
                getResources().getDrawable(R.mipmap.voice_wave_1),
                getResources().getDrawable(R.mipmap.voice_wave_2),
                getResources().getDrawable(R.mipmap.voice_wave_3),
                getResources().getDrawable(R.mipmap.voice_wave_5),
        };

        // The recorder's volume messages go to their own handler; volumeRunnable polls the volume.
        voiceRecorder = new VoiceRecorder(new Handler());

        // Starts from the current time; initCalendar fills the picker fields and the default
        // dateString and timeString from it.
        calendar = Calendar.getInstance();
        initCalendar();
    }

    /**
     * Routes every clickable row and icon to onClick; the voice button also gets the press-to-talk
     * touch listener, which returns true for the events it handles.
     */
    public void setListeners() {
        titleBackIcon.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addressRow.setOnClickListener(this);
        addressClearRow.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        modeToggleButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        payByMeRow.setOnClickListener(this);
        payAaRow.setOnClickListener(this);
        payFreeRow.setOnClickListener(this);
        payOtherRow.setOnClickListener(this);
        dateRow.setOnClickListener(this);
        payClearButton.setOnClickListener(this);
        payerClearButton.setOnClickListener(this);
        voiceRow.setOnClickListener(this);
        keyboardToggleView.setOnClickListener(this);
        voiceClearButton.setOnClickListener(this);
        voiceButton.setOnTouchListener(new PressToSpeakListen());
    }

    public void loadIntentData() {
        // The wake lock is created here, before any press can reach the touch listener that
        // acquires it.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        // Read once and passed to the recorder on every press.
        currentUserId = WBLApplication.getInstance().getUsername();

        Intent intent = getIntent();
        // A "details" extra puts the screen into edit mode and prefills every field from it.
        if (intent.getSerializableExtra("details") != null) {
            isEditMode = true;
            setTitle("修改活动", true, true);
            details = (Details) intent.getSerializableExtra("details");
            titleEdit.setText(details.getTitle());
            // Moves the cursor to the end of the prefilled title.
            titleEdit.setSelection(details.getTitle().length()); // place cursor at end

            // A non-empty stored voice key shows the voice row and points playback at the file
            // named by that key in VOICE_DIR.
            if (!details.getVoice().equals("")) {
                hasVoice = true;
                voiceKey = details.getVoice();
                voiceLengthStr = details.getVoice_length() + "";
                voiceRow.setVisibility(View.VISIBLE);
                voiceLengthText.setText(details.getVoice_length() + "");
                voiceFilePath = Constant.VOICE_DIR + details.getVoice();
                keyboardToggleView.setClickable(false);
            }

            // An empty stored address shows the placeholder text; location stays null, so the
            // address is not resent on update.
            addressText.setText(details.getAddress().equals("") ? "添加活动地点" : details.getAddress());
            // parseAttendees appends to attendees and refreshAttendees then sizes the grid for
            // them.
            parseAttendees(details.getAttendees());
            refreshAttendees();

            // Keeps the stored backend strings so update resends them unchanged unless the date
            // picker replaces them.
            timeString = details.getAct_time();
            dateString = details.getAct_date();
            type = details.getRepeat_time();
            // Also sets parsedDate as a side effect of formatDateTime.
            dateTimeText.setText(formatDateTime(details.getAct_date() + " " + details.getAct_time()));
            payMethod = details.getPay_method();
            // Payment method 0 hides the payment row; 1 to 3 show an icon and label, 4 shows the
            // payer row.
            if (payMethod == 0) {
                paymentRow.setVisibility(View.GONE);
            } else {
                paymentRow.setVisibility(View.VISIBLE);
                // The payer's details come from the local ItemDao by uqid, not from the attendee
                // list; a payer who is not a contact is taken from the activity's payer fields.
                if (payMethod == 4) { // other user pays
                    ItemDao dao = new ItemDao(this);
                    Item item = dao.getItem(details.getPayer_uqid());
                    payer = item == null ? new UserInfo(details.getPayer_uqid(), details.getPayer_nickname(), details.getPayer_avatar())
                            : new UserInfo(item.getUqid(), item.getContent(), item.getAvatar());
                    paymentInfoRow.setVisibility(View.GONE);
                    payerRow.setVisibility(View.VISIBLE);
                    payerName.setText(payer.getNickname());
                    // The literal string "null" as avatar selects the bundled default image; any
                    // other value is loaded from the CDN as an 80 by 80 crop.
                    if (payer.getAvatar().equals("null")) {
                        payerAvatar.setImageResource(R.mipmap.default_avatar);
                    } else {
                        Picasso.with(this).load("http://cdn.example/" + payer.getAvatar() + "?imageView2/1/w/80/h/80")
                                .placeholder(R.mipmap.default_avatar).into(payerAvatar);
                    }
                } else {
                    payOptionsPanel.setVisibility(View.GONE);
                    paymentInfoRow.setVisibility(View.VISIBLE);
                    if (payMethod == 1) {
                        payIcon.setImageResource(R.mipmap.paid_by_me_yellwo);
                        payLabel.setText("我请");
                    } else if (payMethod == 2) {
                        payIcon.setImageResource(R.mipmap.paid_by_me_green);
                        payLabel.setText("AA");
                    } else if (payMethod == 3) {
                        payIcon.setImageResource(R.mipmap.paid_by_me_blue);
                        payLabel.setText("免费");
                    }
                }
            }
        }

        // A "date" extra, which also carries a "type", overrides both the default and the
        // edit-mode date and time.
        if (intent.getSerializableExtra("date") != null) {
            Date parsedDate = (Date) intent.getSerializableExtra("date");
            type = (int) intent.getSerializableExtra("type");

            // split up date and time
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            timeString = timeFormat.format(parsedDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateString = dateFormat.format(parsedDate);

            // display the passed date and time
            dateTimeText.setText(formatDateTime(dateString + " " + timeString));
        } else if (!isEditMode) { // if no date picked, show the default date label
            // Called only to set parsedDate from the current strings; the label shown comes from
            // buildDateLabel.
            formatDateTime(dateString + " " + timeString);
            dateTimeText.setText(buildDateLabel());
        }

        // A "title" extra replaces any title set above.
        if (intent.getStringExtra("title") != null) {
            String title = intent.getStringExtra("title");
            titleEdit.setText(title);
            titleEdit.setSelection(title.length()); // place cursor at end
        }
    }

    /**
     * Maps dayOfWeek 0 to 6 to Sunday to Saturday; any other value returns an empty string.
     */
    private String getWeekdayName() {
        String chineseDayOfWeek = "";
        switch (dayOfWeek) {
            case 0:
                chineseDayOfWeek = "周日";
                break;
            case 1:
                chineseDayOfWeek = "周一";
                break;
            case 2:
                chineseDayOfWeek = "周二";
                break;
            case 3:
                chineseDayOfWeek = "周三";
                break;
            case 4:
                chineseDayOfWeek = "周四";
                break;
            case 5:
                chineseDayOfWeek = "周五";
                break;
            case 6:
                chineseDayOfWeek = "周六";
                break;
        }
        return chineseDayOfWeek;
    }

    /**
     * Builds the on-screen label and, as side effects, rounds minute and rewrites dateString and
     * timeString from the picker fields.
     */
    private String buildDateLabel() {
        SimpleDateFormat dateFormat;
        SimpleDateFormat timeFormat;
        timeFormat = new SimpleDateFormat("HH:mm");
        // Integer division rounds down, for example 37 becomes 35 and 4 becomes 0; the field
        // itself is changed.
        minute = minute / 5 * 5; // round down to a multiple of five
        // The month field is 1-based, while Calendar expects 0-based months.
        calendar.set(year, month - 1, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are left as the calendar had them; only the backend strings,
        // which drop them, leave this method.
        Date dateTime = calendar.getTime(); // the date formatter requires a Date

        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat dateFormatForBackend = new SimpleDateFormat("yyyy-MM-dd");
        dateString = dateFormatForBackend.format(dateTime);
        String datePart = dateFormat.format(dateTime) + "/" + getWeekdayName();
        timeString = timeFormat.format(dateTime);
        // For hour 14 and minute 35 this gives "14:35 /" and the band test below appends 下午.
        String timePart = timeFormat.format(dateTime) + " /";

        // Bands: 0 to 5 凌晨, 6 to 11 上午, 12 to 13 中午, 14 to 17 下午, 18 to 23 晚上.
        if (hour >= 0 && hour < 6) { // early morning
            timePart += "凌晨";
        } else if (hour >= 6 && hour < 12) { // morning
            timePart += "上午";
        } else if (hour >= 12 && hour < 14) { // noon
            timePart += "中午";
        } else if (hour >= 14 && hour < 18) { // afternoon
            timePart += "下午";
        } else if (hour >= 18 && hour <= 23) { // at night
            timePart += "晚上";
        }
        return datePart + " " + timePart;
    }

    /**
     * Fills the picker fields from calendar and calls buildDateLabel only for its side effects on
     * dateString and timeString; the label is discarded.
     */
    private void initCalendar() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // subtract one so that Sunday is zero
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        buildDateLabel();
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string into parsedDate and returns the display label; on a parse
     * failure it returns "" and leaves parsedDate as it was.
     */
    private String formatDateTime(String dateTime) {
        String formatted = "";
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat finalDateFormat;
        try {
            parsedDate = dateTimeFormat.parse(dateTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String timePoint = "";
            // Same hour bands as buildDateLabel, taken here from the parsed date.
            if (hour >= 0 && hour < 6) { // early morning
                timePoint = "凌晨";
            } else if (hour >= 6 && hour < 12) { // morning
                timePoint = "上午";
            } else if (hour >= 12 && hour < 14) { // noon
                timePoint = "中午";
            } else if (hour >= 14 && hour < 18) { // afternoon
                timePoint = "下午";
            } else if (hour >= 18 && hour <= 23) { // nighttime
                timePoint = "晚上";
            }

            String weekDay = "";
            // Calendar's Sunday is 1, so subtracting one gives 0 for Sunday as in getWeekdayName.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // subtract one so that Sunday is zero
            switch (dayOfWeek) {
                case 0:
                    weekDay = "周日";
                    break;
                case 1:
                    weekDay = "周一";
                    break;
                case 2:
                    weekDay = "周二";
                    break;
                case 3:
                    weekDay = "周三";
                    break;
                case 4:
                    weekDay = "周四";
                    break;
                case 5:
                    weekDay = "周五";
                    break;
                case 6:
                    weekDay = "周六";
                    break;
            }

            // The weekday and band are Chinese text placed in the pattern, which SimpleDateFormat
            // copies literally; for 09:05 on a Monday the label ends "/周一  09:05 /上午".
            finalDateFormat = new SimpleDateFormat("yyyy年MM月dd日/" + weekDay + "  HH:mm" + " /" + timePoint);
            formatted = finalDateFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Appends one UserInfo per array element without clearing attendees; a malformed element ends
     * the loop, keeping the users already added.
     */
    private void parseAttendees(String jsonArrayString) {
        try {
            JSONArray array = new JSONArray(jsonArrayString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject attendeeJson = array.getJSONObject(i);
                String uqid = attendeeJson.getString("uqid");
                String avatar = attendeeJson.getString("avatar");
                String nickname = attendeeJson.getString("nickname");
                UserInfo attendee = new UserInfo(uqid, nickname, avatar);
                attendees.add(attendee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call and sizes the non-scrolling grid to whole rows of five
     * avatars.
     */
    private void refreshAttendees() {
        attendeeAdapter = new GroupAdapter(this,attendees);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // For 7 attendees rowCount is 1 and moreRow is 2, so the grid is two rows of 75 dp; with
        // none the height is 0 and the count text hides.
        int rowCount = attendees.size() / 5;
        int moreRow = attendees.size() % 5;
        // five avatars per row
        if (moreRow != 0) {
            params.height = DensityUtil.dip2px(this, 75) * (rowCount + 1);
        } else {
            params.height = DensityUtil.dip2px(this, 75) * rowCount;
        }
        attendeeGrid.setLayoutParams(params);
        attendeeGrid.setAdapter(attendeeAdapter);
        if (attendees.size() == 0) {
            inviteCountText.setVisibility(View.GONE);
        } else {
            inviteCountText.setVisibility(View.VISIBLE);
            inviteCountText.setText("共邀请" + attendees.size() + "人");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wbl_return:
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                // The "edit_type" extra of the launching intent decides whether closing reopens
                // the detail screen; that path reads details, which only the edit branch of
                // loadIntentData sets.
                intent = getIntent();
                String editType = intent.getStringExtra("edit_type");
                if (editType != null && editType.equals("edit")) {
                    // go back to ActivityDetailActivity
                    Intent detailIntent = new Intent(CreateActivity.this, ActivityDetailActivity.class);
                    detailIntent.putExtra("act_id", details.getAct_id());
                    startActivity(detailIntent);
                }
                finish();
                break;
            // The title-bar check icon and the submit button both submit; an empty title only
            // shows a toast.
            case R.id.iv_wbltitle_right_icon:
            case R.id.submit_button:
                if (isEditMode) {
                    KeyBoardUtil.hideKeyboard(titleEdit, this);
                    if (TextUtils.isEmpty(titleEdit.getText())) {
                        ToastUtil.showToastCompat(this, "请输入主题");
                    } else {
                        update();
                    }
                } else {
                    KeyBoardUtil.hideKeyboard(titleEdit, this);
                    if (TextUtils.isEmpty(titleEdit.getText())) {
                        ToastUtil.showToastCompat(this, "请输入主题");
                    } else {
                        create();
                    }
                }
                break;
            // Toggles the keyboard for the title from the empty area above it.
            case R.id.keyboard_toggle_view: // empty space above keyboard
                if (!keyboardShown) {
                    KeyBoardUtil.showKeyboard(titleEdit, this);
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                    KeyBoardUtil.hideKeyboard(titleEdit, this);
                }
                break;
            // Opens the date picker at the current dateString and timeString with type 2; the
            // result arrives as request 105.
            case R.id.date_row:
                KeyBoardUtil.hideKeyboard(titleEdit,this);
                try {
                    intent = new Intent(CreateActivity.this, ChooseDateActivity.class);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = format.parse(dateString + " " + timeString);
                    intent.putExtra("date", date);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 105);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            // The map screen returns place and coordinates as request 104.
            case R.id.create_address_row:
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                intent = new Intent(CreateActivity.this, BaiduMapActivity.class);
                startActivityForResult(intent, 104);
                break;
            // Clears the place so sendActivity leaves address and coordinates out.
            case R.id.remove_address_row:
                addressText.setText("添加活动地址");
                addressClearRow.setVisibility(View.GONE);
                location = null;
                latitude = 0;
                longitude = 0;
                break;
            // A tap plays the voice file and counts the shown length down, or stops playback when
            // one is running; edit mode takes the length from details, otherwise voiceLengthStr
            // must hold a number.
            case R.id.voice_row:
                if (!voiceFilePath.equals("")) {
                    if (!voicePlayer.isPlaying()) {
                        voicePlayer.setVoiceIcon(voicePlayIcon);
                        voicePlayer.play(voiceFilePath);
                        if (isEditMode) {
                            Tools.startCountdown(voiceLengthText, details.getVoice_length(), details.getVoice_length());
                        } else {
                            Tools.startCountdown(voiceLengthText, Integer.parseInt(voiceLengthStr), Integer.parseInt(voiceLengthStr));
                        }
                    } else {
                        voicePlayer.stop();
                    }
                }
                break;
            // Only hides the row; hasVoice false makes sendActivity send an empty voice and create
            // skip the upload.
            case R.id.remove_voice_row:
                voiceRow.setVisibility(View.GONE);
                hasVoice = false;
                break;
            case R.id.back_rightImg2: // the add member icon
                KeyBoardUtil.hideKeyboard(titleEdit,this);
                intent = new Intent(CreateActivity.this, CreateInviteActivity.class);
                // Passes the current attendees so the invite screen can start from them; the
                // result arrives as request 101.
                if (attendees.size() != 0) {
                    intent.putExtra("userInfo_list", (Serializable) attendees);
                }
                startActivityForResult(intent, 101); // receive data from CreateInviteActivity
                break;
            // Opening the pay options blocks title focus and the toggle view so the keyboard
            // cannot cover the panel; closing restores both; either way the screen returns to text
            // mode.
            case R.id.back_rightImg3: // pay options
                if (payOptionsPanel.getVisibility() == View.GONE) {
                    payOptionsPanel.setVisibility(View.VISIBLE);
                    keyboardToggleView.setClickable(false);
                    titleEdit.setFocusable(false);
                    titleEdit.setFocusableInTouchMode(false);
                    titleEdit.clearFocus();
                } else {
                    payOptionsPanel.setVisibility(View.GONE);
                    keyboardToggleView.setClickable(true);
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                }
                voiceButton.setImageResource(R.mipmap.mic_gray_icon);
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                if (!inputModeText) {
                    inputModeText = true;
                }
                break;
            // Rows 1 to 3 set payMethod directly and hide the payer row, so a payer chosen earlier
            // is no longer sent.
            case R.id.pay_row_1: // pay options
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                paymentRow.setVisibility(View.VISIBLE);
                payIcon.setImageResource(R.mipmap.paid_by_me_yellwo);
                paymentInfoRow.setVisibility(View.VISIBLE);
                payLabel.setText("我请");
                payOptionsPanel.setVisibility(View.GONE);
                payerRow.setVisibility(View.GONE);
                payMethod = 1;
                break;
            case R.id.pay_row_2: // pay options
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                paymentRow.setVisibility(View.VISIBLE);
                payIcon.setImageResource(R.mipmap.paid_by_me_green);
                payOptionsPanel.setVisibility(View.GONE);
                paymentInfoRow.setVisibility(View.VISIBLE);
                payLabel.setText("AA");
                payerRow.setVisibility(View.GONE);
                payMethod = 2;
                break;
            case R.id.pay_row_3: // pay options
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                paymentRow.setVisibility(View.VISIBLE);
                payIcon.setImageResource(R.mipmap.paid_by_me_blue);
                payOptionsPanel.setVisibility(View.GONE);
                paymentInfoRow.setVisibility(View.VISIBLE);
                payLabel.setText("免费");
                payerRow.setVisibility(View.GONE);
                payMethod = 3;
                break;
            // The payer is picked on another screen; payMethod becomes 4 only when it returns as
            // request 102.
            case R.id.pay_row_4:// pay options
                KeyBoardUtil.hideKeyboard(titleEdit, this);
                intent = new Intent(CreateActivity.this, PaymentActivity.class);
                startActivityForResult(intent, 102);
                payOptionsPanel.setVisibility(View.GONE);
                break;
            // Method 0 sends no payer; the payer field keeps its value.
            case R.id.remove_payment_row:
                paymentInfoRow.setVisibility(View.GONE);
                paymentRow.setVisibility(View.GONE);
                payMethod = 0;
                break;
            case R.id.remove_payer_row:
                payerRow.setVisibility(View.GONE);
                paymentRow.setVisibility(View.GONE);
                payMethod = 0;
                break;
            default:
                break;
        }
    }

    /**
     * The background thread starts the token request for the voice upload when a voice note is
     * kept, and otherwise sends the activity at once. A failure while starting it dismisses the
     * dialog on the UI thread.
     */
    private void create() {
        // show the progress dialog
        progressDialog.setMessage("正在创建...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The background thread only starts the network work; the requests answer through their
        // callbacks, which dismiss the dialog themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // upload the audio file if there is any
                    if (hasVoice && !TextUtils.isEmpty(voiceFilePath)) {
                        fetchUploadToken(voiceKey, voiceFilePath);
                    } else {
                        sendActivity();
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showToastCompat(CreateActivity.this, "发布失败,请重试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same as create with the updating message, but without the failure handling. The voice the
     * activity already has is not uploaded again.
     */
    private void update() {
        progressDialog.setMessage("正在更新...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uploads only when the key differs from the stored one, which happens after a new
                // recording on this screen.
                if (hasVoice && !TextUtils.isEmpty(voiceFilePath) && !voiceKey.equals(details.getVoice())) {
                    fetchUploadToken(voiceKey, voiceFilePath);
                } else {
                    sendActivity();
                }
            }
        }).start();
    }

    /**
     * POSTs the activity, or PUTs activity/{id} in edit mode, with what the screen collected. The
     * place is sent only when one was picked here, and the payer only when another user pays. A
     * new activity goes on to the reminder dialog, an edited one back to its detail screen.
     */
    final void sendActivity() {
        try {
            // jsonBody is the inherited body that setRequestBody is given before the request uses
            // requestParams.
            jsonBody = new JSONObject();
            jsonBody.put("title", titleEdit.getText().toString());
            jsonBody.put("act_date", dateString);
            jsonBody.put("act_time", timeString);
            jsonBody.put("repeat_type", type);
            jsonBody.put("voice", hasVoice ? voiceKey : "");
            // voiceLengthStr must parse as an int whenever hasVoice is true.
            jsonBody.put("voice_length", hasVoice ? Integer.parseInt(voiceLengthStr) : 0);
            if (location != null) {
                jsonBody.put("address", location);
                jsonBody.put("latitude", String.valueOf(latitude));
                jsonBody.put("longitude", String.valueOf(longitude));
            }
            jsonBody.put("pay_method", payMethod);
            // Only method 4 sends a payer uqid; every other method sends an empty string.
            jsonBody.put("payer", payMethod == 4 ? payer.getUqid() : "");
            // Attendees go as one comma-separated uqid string.
            jsonBody.put("attendees", getAttendeeIds());
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String token = WBLApplication.getInstance().getToken();
        String url = "https://api.example/wbl/v1/activity?access_token=" + token;
        // Edit mode sends a PUT to the activity's own URL instead of a POST to the collection.
        if (isEditMode) {
            url = "https://api.example/wbl/v1/activity/" + details.getAct_id() + "?access_token=" + token;
        }
        MyHttpUtil.request(isEditMode ? MyHttpUtil.PUT : MyHttpUtil.POST, this, "CreateActivity", url, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        // handleStatus decides whether the status counts as success; on false the
                        // dialog is just dismissed.
                        if (!StatusUtil.handleStatus(status, CreateActivity.this, msg)) {
                            progressDialog.dismiss();
                        } else if (isEditMode) {
                            // An update keeps the dialog open until fetchActivity has loaded the
                            // activity and opened its detail screen.
                            fetchActivity(details.getAct_id());
                        } else {
                            progressDialog.dismiss();
                            // The new id and start time are stored before the dialog, because
                            // saveRemind schedules and reports with them.
                            activityId = json.optLong("id");
                            remindTime = parsedDate.getTime();
                            remindRepeatType = type;
                            showRemindDialog();
                        }
                    }

                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Opens the detail screen of activityId, which it reads as a String, in place of this one.
     */
    final void fetchActivity(final String activityId) {
        // Only a response code of 200 dismisses the dialog and swaps this screen for the detail
        // screen.
        String url = "https://api.example/wbl/v1/activity/" + activityId;
        RequestParams requestParams = new RequestParams();
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObj = new JSONObject(responseInfo.result);
                    int code = jsonObj.getInt("code");
                    if (code == 200) {
                        Intent intent = new Intent(CreateActivity.this, ActivityDetailActivity.class);
                        intent.putExtra("act_id", activityId);
                        progressDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                progressDialog.dismiss();
                ToastUtil.showToastCompat(CreateActivity.this, "网络出现错误,请检查您的网络");
            }
        };
        MyHttpUtil.request(MyHttpUtil.GET, this, "CreateActivity", url, requestParams, callback);
    }

    final void showRemindDialog() {
        // The dialog cannot be cancelled by back or an outside tap, so a reminder option has to be
        // picked.
        remindDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.setCancelable(false);
        remindDialog.show();

        // setContentView follows show because AlertDialog installs its own layout when first shown
        // and would replace a view set earlier.
        remindDialog.setContentView(R.layout.remind_option_dialog);

        TextView optionTitle = (TextView) remindDialog.findViewById(R.id.options_title);
        optionTitle.setText("设置提醒为活动开始前:");

        TextView remindOption1 = (TextView) remindDialog.findViewById(R.id.option_1);
        TextView remindOption2 = (TextView) remindDialog.findViewById(R.id.option_2);
        TextView remindOption3 = (TextView) remindDialog.findViewById(R.id.option_3);
        TextView remindOption4 = (TextView) remindDialog.findViewById(R.id.option_4);
        TextView remindOption5 = (TextView) remindDialog.findViewById(R.id.option_5);

        TextView title = (TextView) remindDialog.findViewById(R.id.remind_option_title);
        title.setVisibility(View.GONE);

        // The five options map to offsets 0 to 4 in RemindClickListener.
        remindOption1.setOnClickListener(new RemindClickListener());
        remindOption2.setOnClickListener(new RemindClickListener());
        remindOption3.setOnClickListener(new RemindClickListener());
        remindOption4.setOnClickListener(new RemindClickListener());
        remindOption5.setOnClickListener(new RemindClickListener());
    }

    /**
     * Offset 0 means no reminder. The local notification and the stored row are removed, but the
     * server is still told alarm type 0. Any other offset is scheduled from remindTime and
     * remindRepeatType, which must be set first. The alarm is uploaded, stored and the main screen
     * opened only when scheduling succeeds. Returning false keeps the reminder dialog open.
     */
    final boolean saveRemind(int offset) {
        // A new RemindDao is used on each call to delete or save the stored reminder row.
        RemindDao dao = new RemindDao(this);
        if (offset == 0) {
            // The activity id doubles as the local notification id.
            JPushInterface.removeLocalNotification(getApplicationContext(), activityId);
            dao.deleteRemind(activityId);
            // remind is still null on a first save, so this request is a POST.
            uploadAlarm(offset);
            intent = new Intent(CreateActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            long targetTimestamp = remindTime;
            // Scheduling returns false on failure; nothing is uploaded or stored then and the
            // dialog stays open.
            if (Tools.scheduleActivityReminder(this, activityId, targetTimestamp, remindRepeatType, offset)) {
                uploadAlarm(offset);
                // Created after uploadAlarm, so the first alarm for a new activity is POSTed
                // rather than PUT.
                remind = new Remind(activityId, targetTimestamp, remindRepeatType, offset);
                dao.saveRemind(remind);
                intent = new Intent(CreateActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends alarm_type equal to the offset; the response callbacks do nothing, so the result does
     * not affect the screen.
     */
    private void uploadAlarm(final int offset) {
        // inform the server of this alarm
        try {
            jsonBody = new JSONObject();
            String token = WBLApplication.getInstance().getToken();
            jsonBody.put("alarm_type", offset);
            setRequestBody(jsonBody);
            String formatUrl = "https://api.example/wbl/v1/activity/%s/alarm?access_token=%s";
            // The long activity id and token are formatted into the two %s slots.
            String targetUrl = String.format(formatUrl, activityId, token);
            HttpRequest.HttpMethod httpMethod = MyHttpUtil.POST;
            if (remind != null) {
                httpMethod = MyHttpUtil.PUT; // alarm exists, just update
            }
            MyHttpUtil.request(httpMethod, this, "CreateActivity", targetUrl, requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                }

                @Override
                public void onFailure(HttpException e, String msg) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins attendee uqids with commas, for example a, b and c give "a,b,c"; no attendees give ""
     * and leave attendeeIds untouched.
     */
    final String getAttendeeIds() {
        String idString = "";
        if (attendees.size() != 0) {
            attendeeIds.clear();
            for (int i = 0; i < attendees.size(); i++) {
                if (i == 0) {
                    idString = attendees.get(i).getUqid();
                } else {
                    idString = idString + "," + attendees.get(i).getUqid();
                }
                attendeeIds.add(attendees.get(i).getUqid());
            }
        }
        return idString;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) { // invitee screen
                // Clears the old list object before switching to the returned list, which
                // refreshAttendees then gives a new adapter.
                attendees.clear();
                attendees = (List<UserInfo>) data.getSerializableExtra("userInfo_list");
                if (payer != null) {
                    // Compared by UserInfo equality; a payer missing from the new list is dropped
                    // and payMethod reset to 0.
                    if (!attendees.contains(payer)) { // if user payer has been removed
                        payerRow.setVisibility(View.GONE);
                        payer = null;
                        payMethod = 0;
                    }
                }
                refreshAttendees();
            } else if (requestCode == 104) {
                location = data.getStringExtra("activity_location");
                // Missing coordinate extras keep the previous values.
                latitude = data.getDoubleExtra("latitude", latitude);
                longitude = data.getDoubleExtra("longitude", longitude);
                addressText.setText(location);
                addressClearRow.setVisibility(View.VISIBLE);
            } else if (requestCode == 105) {
                Date date = (Date) data.getSerializableExtra("date");
                // The picker returns both date and repeat type; formatDateTime also refreshes
                // parsedDate for the reminder.
                type = (int) data.getSerializableExtra("type");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                timeString = timeFormat.format(date);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateString = dateFormat.format(date);
                dateTimeText.setText(formatDateTime(dateString + " " + timeString));
            } else if (requestCode == 102) { // payment screen
                payer = (UserInfo) data.getSerializableExtra("userInfo");
                // if current payer not in invitee list
                if (!attendees.contains(payer)) {
                    attendees.add(payer);
                    refreshAttendees();
                }
                paymentRow.setVisibility(View.VISIBLE);
                paymentInfoRow.setVisibility(View.GONE);
                payerRow.setVisibility(View.VISIBLE);
                payerName.setText(payer.getNickname());
                if (payer.getAvatar().equals("null")) {
                    payerAvatar.setImageResource(R.mipmap.default_avatar);
                } else {
                    Picasso.with(this).load("http://cdn.example/" + payer.getAvatar() + "?imageView2/1/w/80/h/80")
                            .placeholder(R.mipmap.default_avatar).into(payerAvatar);
                }
                inviteCountText.setVisibility(View.VISIBLE);
                inviteCountText.setText("共邀请" + attendees.size() + "人");
                payMethod = 4;
            }
        }
        // Called for every result, including cancelled ones, which the branches above skip.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The upload in the callback reads the voiceKey and voiceFilePath fields when the token
     * arrives, not the key and filePath arguments. Changing those fields before the response
     * changes what is uploaded. A failed upload starts over with a fresh token request up to
     * three times before the failure is shown, and a successful one goes on to send the activity.
     */
    final void fetchUploadToken(String key, String filePath) {
        // Each attempt requests a new upload token for the "rec" source type.
        String token = WBLApplication.getInstance().getToken();
        RequestParams requestParams = new RequestParams();
        String url = "https://api.example/wbl/v1/admin/upload-token?src_type=rec&access_token=" + token;

        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObj = new JSONObject(responseInfo.result);
                    int code = jsonObj.getInt("code");
                    if (code == 200) {
                        String uploadToken = jsonObj.getString("upload_token");
                        UploadManager uploadManager = new UploadManager();

                        // save the audio to qiniu server
                        uploadManager.put(voiceFilePath, voiceKey, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                if (!info.isOK()) {
                                    // retry if upload failed, at most three times
                                    if (uploadRetries++ < 3) {
                                        fetchUploadToken(voiceKey, voiceFilePath);
                                    } else {
                                        // Reset on both outcomes so the next submission starts
                                        // counting from zero.
                                        uploadRetries = 0;
                                        progressDialog.dismiss();
                                        ToastUtil.showToastCompat(CreateActivity.this, "发布失败,请重试");
                                    }
                                } else {
                                    uploadRetries = 0;
                                    // Only a successful upload leads to sending the activity with
                                    // voiceKey.
                                    sendActivity();
                                }
                            }
                        }, null);
                    } else {
                        // No token, so nothing can be uploaded or sent.
                        progressDialog.dismiss();
                        ToastUtil.showToastCompat(CreateActivity.this, "发布失败,请重试");
                    }

                } catch (JSONException e) {
                    // A malformed token response only closes the dialog, with no toast.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                progressDialog.dismiss();
                ToastUtil.showToastCompat(CreateActivity.this, "网络出现错误,请检查您的网络");
            }
        };
        MyHttpUtil.request(MyHttpUtil.GET, this, "CreateActivity", url, requestParams, callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the recording wake lock if a press was still held when the screen left the
        // foreground.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Stops any voice the shared VoicePlayClickListener is playing elsewhere in the app.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        try {
            // An unfinished recording is thrown away rather than kept as a voice note.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        voicePlayer.stop();
    }

    @Override
    protected void onDestroy() {
        voicePlayer.stop();
        super.onDestroy();
    }

    /**
     * Each option saves its offset and closes the dialog only when saveRemind returns true; a
     * failed schedule leaves it open for another choice.
     */
    class RemindClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) { // a button is clicked
                case R.id.option_1: // does not remind
                    if (saveRemind(0)) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    break;
                case R.id.option_2:
                    if (saveRemind(1)) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    break;
                case R.id.option_3:
                    if (saveRemind(2)) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    break;
                case R.id.option_4:
                    if (saveRemind(3)) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    break;
                case R.id.option_5:
                    if (saveRemind(4)) {
                        remindDialog.dismiss();
                        remindDialog = null;
                    }
                    break;
            }
        }
    }

    /**
     * Press to record, slide above the button to arm discarding, and lift to keep or discard; the
     * recording lasts from ACTION_DOWN to the next action that is neither DOWN nor MOVE.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Recording needs mounted external storage; returning false lets the press go
                // unhandled.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return false;
                }
                try {
                    // hide keyboard and pay options
                    if (inputModeText) {
                        KeyBoardUtil.hideKeyboard(titleEdit, CreateActivity.this);
                        titleEdit.setFocusable(false);
                        titleEdit.setFocusableInTouchMode(false);
                        titleEdit.clearFocus();
                        voiceButton.setImageResource(R.mipmap.keyboard_icon);
                        payOptionsPanel.setVisibility(View.GONE); // hide the pay options
                        inputModeText = false;
                    }
                    // start audio recording
                    enabled = false;
                    // A new press drops any earlier voice note from the request until this
                    // recording finishes.
                    hasVoice = false;
                    secondsLeft = 60;
                    recordIcon.setImageDrawable(voiceDrawables[0]);
                    recordPanel.setVisibility(View.VISIBLE);
                    recordHintText.setText("手指上滑，取消发送");
                    recordTimeText.setText(secondsLeft + "”");
                    voiceRecording = true;
                    enabled = true;
                    // Released before acquiring so the lock is never held twice.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    try {
                        voiceRecorder.startRecording(null, currentUserId, CreateActivity.this);
                        // Key and path come from the recorder right after it starts, so the upload
                        // uses this recording's file.
                        voiceKey = voiceRecorder.getVoiceFileName(currentUserId);
                        voiceFilePath = voiceRecorder.getVoiceFilePath();
                        v.setPressed(true);
                        recordIcon.setImageResource(R.mipmap.btn_sound_2);
                        recordHintText.setText("手指上滑，取消发送");
                        if (wakeLock != null) {
                            wakeLock.acquire();
                        }
                        recordTimeText.setText(secondsLeft + "”");
                        // enabled was set true above, so both runnables start here.
                        if (enabled) {
                            mHandler.post(countdownRunnable);
                            mHandler.post(volumeRunnable);
                        } else {
                            mHandler.removeCallbacks(countdownRunnable);
                            mHandler.removeCallbacks(volumeRunnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        // A failed start deletes whatever file the recorder created and reports
                        // the press as unhandled.
                        if (voiceFilePath != null) {
                            new File(voiceFilePath).delete();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    return false;
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // still on recording
                // A negative y means the finger is above the button's top edge, which arms
                // discarding.
                if (event.getY() < 0) {
                    recordIcon.setImageResource(R.mipmap.btn_discard_2);
                    recordHintText.setText("松开手指，取消发送");
                } else {
                    recordIcon.setImageResource(R.mipmap.btn_sound_2);
                    recordHintText.setText("手指上滑，取消发送");
                    recordTimeText.setText(secondsLeft + "”");
                }
                return true;
            } else { // recording finished
                // Clearing enabled stops the countdown and volume runnables at their next run.
                enabled = false;

                // release the wake lock here
                v.setPressed(false);
                recordPanel.setVisibility(View.GONE);
                recordIcon.setImageResource(R.mipmap.btn_sound_1);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Releasing above the button discards the file and clears key and path, so no
                // upload follows.
                if (event.getY() < 0) { // discard the audio record
                    voiceRecorder.discardRecording();
                    voiceKey = "";
                    voiceFilePath = "";
                } else { // stop recording and prepare to display voice row
                    try {
                        // A positive length shows the voice row through message 1 with voiceKey as
                        // the file name; the value -1011 gets the storage toast and any other
                        // value the generic failure toast.
                        int length = voiceRecorder.stopRecording();
                        if (length > 0) {
                            android.os.Message voiceEventMsg = voiceHandler.obtainMessage();
                            voiceEventMsg.what = 1;
                            voiceEventMsg.arg1 = length;
                            voiceEventMsg.obj = voiceKey;
                            voiceHandler.sendMessage(voiceEventMsg);
                        } else if (length == -1011) {
                            ToastUtil.showToastCompat(CreateActivity.this, "录音需sd卡支持");
                        } else {
                            ToastUtil.showToastCompat(CreateActivity.this, "录音失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
    }
}
