/*
 * Shows a month calendar as the header of a sticky list, with the selected day's activities listed
 * under it, and keeps both in step with a remote service. Date taps, calendar page swipes and the
 * year/month picker all write the shared year, month and day fields. Those fields then drive
 * loadDayActivities, which fills the list, and loadMonthMarks, which underlines days that have
 * activities. On first creation the fragment logs in with stored credentials and saves the
 * returned token, and the first loads run only after that login succeeds. Vertical flings
 * forwarded by the host activity hide or reveal the calendar, and event-bus posts trigger reloads.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.DayActivityDao;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.DayActivity;
import com.mt.wbl.android.entity.Users;
import com.mt.wbl.android.entity.eventbus.DayActivityEvent;
import com.mt.wbl.android.entity.eventbus.DeleteActivityEvent;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.util.event.EventBus;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.MaterialCalendarView;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.OnDateChangedListener;
import com.mt.wbl.android.widget.StickyListHeadersListView.StickyListHeadersListView;
import com.mt.wbl.android.widget.WBLListViewAdapter;
import com.mt.wbl.android.widget.WheelView.OnWheelChangedListener;
import com.mt.wbl.android.widget.WheelView.WheelView;
import com.mt.wbl.android.widget.WheelView.adapter.NumericWheelAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：日历和所选日期的活动列表
 */
public class TabWBLFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MaterialCalendarView.CalendarPageChangeListener, OnDateChangedListener {
    private Intent intent;
    /**
     * Root view cached across onCreateView calls so the same inflated layout, and the widgets
     * found in it, are reused.
     */
    private View view;

    private StickyListHeadersListView stickyListView;
    /**
     * Inflated calendar layout added to the list as its header view; onFling collapses it with
     * negative top padding and restores it with zero padding.
     */
    private View calendarContainer;
    private ImageView topIcon;
    private TextView titleText;
    MaterialCalendarView calendarView;

    /*日期选择控件所用数据*/
    TextView pickerTitle;
    /**
     * Popup holding the year and month wheels; it is closed by cancel, by a click on its root
     * area, by confirm, or by the back key in onResume's listener.
     */
    PopupWindow pickerPopup;
    private RelativeLayout pickerLayout;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Tentative picker choice updated by the wheel listeners; only confirm copies it into year and
     * month, and cancel resets it to them.
     */
    int pickerYear;
    int pickerMonth;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private MainActivity.MyTouchListener touchListener;
    GestureDetector gestureDetector;
    WBLListViewAdapter listAdapter;
    /**
     * Shared with the adapter through refresh. Because the calendar header takes list position 0,
     * activity i sits at list position i + 1.
     */
    List<DayActivity> activities = new ArrayList<>();
    DayActivityDao dayActivityDao;
    /**
     * Currently shown date; month is 1-based (1 to 12), unlike CalendarDay, whose month is
     * 0-based.
     */
    int year;
    int month;
    int day;
    private Handler mHandler = new Handler();
    ProgressDialog progressDialog;
    /**
     * Instance flag so loginAndSync runs once per fragment, even though initView runs again
     * whenever the view is re-created.
     */
    private boolean firstLoad = true;

    /**
     * Inflates the layout only on the first call. A cached view may still be attached to the
     * previous container, and a view can have only one parent, so it is detached before it is
     * returned. The event-bus registration made here is undone in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_wbl, container, false);
        }

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dayActivityDao = new DayActivityDao(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        initAnimations();
        initView();
        bindClickListeners();
        initPicker();
        // MainActivity forwards raw touch events to this listener. gestureDetector is created in
        // initAnimations, which must run before this registration or the first forwarded event
        // would hit a null detector. A re-created view runs this again for the same activity,
        // which already holds the listener, so it is added only once.
        if (touchListener == null) {
            touchListener = new MainActivity.MyTouchListener() {

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };

            ((MainActivity) getActivity()).addTouchListener(touchListener);
        }
    }

    /**
     * Finds the widgets, builds the calendar header, selects today, and attaches the adapter and
     * item listeners before the first login-driven load.
     */
    private void initView() {
        stickyListView = (StickyListHeadersListView) view.findViewById(R.id.sticky_listview);
        topIcon = (ImageView) view.findViewById(R.id.topbar_left_button);
        titleText = (TextView) view.findViewById(R.id.topbar_title_text);
        calendarContainer = LayoutInflater.from(getActivity()).inflate(R.layout.view_calendar, null);
        calendarView = (MaterialCalendarView) calendarContainer.findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        calendarView.setCalendarPageChangeListener(this);
        Calendar calendar = Calendar.getInstance();
        CalendarDay day = new CalendarDay(calendar);
        year = day.getYear();
        // CalendarDay counts months from 0, so 1 is added; January comes back as 0 and is stored
        // as 1.
        month = day.getMonth() + 1;
        this.day = day.getDay();
        calendarView.setSelectedDate(day.getCalendar().getTime());
        calendarView.setToday(day);
        titleText.setText(year + "年" + month + "月");
        // The header becomes list position 0, which is why item handlers subtract one to index
        // activities.
        stickyListView.addHeaderView(calendarContainer);
        stickyListView.setDrawingListUnderStickyHeader(true);
        stickyListView.setAreHeadersSticky(true);
        // The adapter starts with no activities and today's date; refresh later supplies the
        // shared list.
        listAdapter = new WBLListViewAdapter(getActivity(), null, day);
        stickyListView.setAdapter(listAdapter);
        stickyListView.setOnItemClickListener(this);
        stickyListView.setOnItemLongClickListener(this);
        if (firstLoad) {
            loginAndSync();
            firstLoad = false;
        }
    }

    private void bindClickListeners() {
        titleText.setOnClickListener(this);
        topIcon.setOnClickListener(this);
    }

    /**
     * Builds the year/month popup. The wheels map indices to values by offset: the year wheel
     * covers 2015 to 2099, so index = year − 2015 (2024 gives index 9), and the month wheel index
     * = month − 1.
     */
    private void initPicker() {
        View pickerContentView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_time_picker, null);
        pickerPopup = new PopupWindow(pickerContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pickerLayout = (RelativeLayout) pickerContentView.findViewById(R.id.time_picker_root);
        pickerTitle = (TextView) pickerContentView.findViewById(R.id.year_month_day);
        cancelButton = (TextView) pickerContentView.findViewById(R.id.cancel_button);
        confirmButton = (TextView) pickerContentView.findViewById(R.id.confirm_button);
        yearWheel = (WheelView) pickerContentView.findViewById(R.id.year_wheel);
        monthWheel = (WheelView) pickerContentView.findViewById(R.id.month_wheel);
        pickerYear = year;
        pickerMonth = month;
        pickerTitle.setText(year + "年" + month + "月");
        yearWheel.setWheelBackground(R.color.wheel_bg_holo);
        yearWheel.setShadowColors(0, 0, 0);
        yearWheel.setWheelBackground(R.color.wheel_val_holo);
        monthWheel.setWheelBackground(R.color.wheel_bg_holo);
        monthWheel.setShadowColors(0, 0, 0);
        monthWheel.setWheelBackground(R.color.wheel_val_holo);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getActivity(), 2015, 2099);
        yearAdapter.setItemWidth(120);
        yearAdapter.setTextSize(18);
        yearAdapter.setTextColor(getResources().getColor(R.color.color_gray));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(pickerYear - 2015);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getActivity(), 1, 12);
        monthAdapter.setItemWidth(120);
        monthAdapter.setTextSize(18);
        monthAdapter.setTextColor(getResources().getColor(R.color.color_gray));
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(month - 1);
        yearWheel.addChangingListener(new YearOnWheelChangedListener());
        monthWheel.addChangingListener(new MonthOnWheelChangedListener());
        // A click on the popup's root area is handled in onClick exactly like cancel.
        pickerLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_title_text:
                pickerPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(getActivity()));
                // The picker opens on the displayed month, which a page swipe may have changed.
                pickerYear = year;
                pickerMonth = month;
                pickerTitle.setText(year + "年" + month + "月");
                yearWheel.setCurrentItem(pickerYear - 2015);
                monthWheel.setCurrentItem(month - 1);
                break;
            case R.id.topbar_left_button:
                intent = new Intent(getActivity(), MiActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel_button:
            case R.id.time_picker_root:
                pickerYear = year;
                pickerMonth = month;
                pickerPopup.dismiss();
                break;
            case R.id.confirm_button:
                year = pickerYear;
                month = pickerMonth;
                titleText.setText(year + "年" + month + "月");
                pickerPopup.dismiss();
                // CalendarDay takes a 0-based month, so confirming 2025 and 3 builds
                // CalendarDay(2025, 2, 1). The day field is left unchanged here.
                CalendarDay calendarDay = new CalendarDay(year, month - 1, 1);
                calendarView.setCurrentDate(calendarDay);
                break;
        }
    }

    /**
     * Maps the wheel index to a 1-based month (index 0 becomes 1) and shows the tentative year and
     * month in the popup title.
     */
    class MonthOnWheelChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            pickerMonth = newValue + 1;
            pickerTitle.setText(pickerYear + "年" + pickerMonth + "月");
        }
    }

    /**
     * Maps the wheel index back to a year by adding the wheel's first value, so index 9 becomes
     * 2024.
     */
    class YearOnWheelChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            pickerYear = newValue + 2015;
            pickerTitle.setText(pickerYear + "年" + pickerMonth + "月");
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The return value goes back to MainActivity through the touch listener that forwards events
     * to gestureDetector.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        final float DISTANCE_Y = 50f;
        final float SPEED_Y = 0.0f;
        e1.getX();
        float e1y = e1.getY();
        e2.getX();
        float e2y = e2.getY();

        //往上滑
        if (e1y - e2y > DISTANCE_Y && Math.abs(velocityY) > SPEED_Y) {
            // isShown prevents repeated upward flings from replaying the slide-out on an already
            // hidden header; the check below does the same for the downward fling.
            if (calendarContainer.isShown()) {
                calendarContainer.startAnimation(slideOutAnimation);
                // Negative top padding equal to the header's height pulls the list rows up into
                // the space the calendar held once the slide-out ends.
                calendarContainer.setPadding(0, 0 - calendarContainer.getHeight(), 0, 0);
                calendarContainer.setVisibility(View.INVISIBLE);
            }
        }
        //往下滑
        else if (e2y - e1y > DISTANCE_Y && Math.abs(velocityY) > SPEED_Y) {
            if (!calendarContainer.isShown()) {
                calendarContainer.startAnimation(slideInAnimation);
                calendarContainer.setPadding(0, 0, 0, 0);
                calendarContainer.setVisibility(View.VISIBLE);
                // Re-hands the shared list to the adapter once the header is back in place.
                refresh();
            }
        }
        return true;
    }

    /**
     * Passes the same shared activities list to the adapter; loadDayActivities fills that list and
     * then calls this.
     */
    public void refresh() {
        listAdapter.setActivities(activities);
    }

    private void initAnimations() {
        // Slide-in moves from one full own-height above to rest and slide-out does the reverse,
        // each over 500 ms. The gesture detector is created here with this fragment as its
        // listener, which onActivityCreated relies on.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(500);
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnimation.setDuration(500);
        gestureDetector = new GestureDetector(getActivity(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the calendar header and position size + 1 is skipped, so with 3 activities
        // only positions 1 to 3 open a detail screen, passing the id as act_id.
        if (position != activities.size() + 1 && position != 0) {
            DayActivity dayActivity = activities.get(position - 1);
            intent = new Intent(getActivity(), ActivityDetailActivity.class);
            intent.putExtra("act_id", dayActivity.getId());
            startActivity(intent);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean consumed = false;
        if (position != activities.size() + 1 && position != 0) {
            final DayActivity dayActivity = activities.get(position - 1);
            showDeleteDialog(dayActivity);
            consumed = true;
        }
        return consumed;
    }

    private void showDeleteDialog(final DayActivity activity) {
        // setContentView is called after show() because AlertDialog installs its own layout when
        // it is first shown, which would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_confirm);
        TextView deleteText = (TextView) dialog.findViewById(R.id.yes);
        deleteText.setTextColor(Color.parseColor("#FF0000"));
        deleteText.setText("删除活动");
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_button);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteActivity(activity);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a DELETE for the activity's id with the token in the query and shows a spinner until
     * either callback runs. On status 1 it cancels the local notification whose id is the activity
     * id parsed as a long, so ids must be numeric. It then removes the entry from the shown list
     * and reloads month marks, since the day may no longer have any activity. Status 0 shows the
     * server message, and a failure only hides the spinner.
     */
    final void deleteActivity(final DayActivity activity) {
        progressDialog.setMessage("正在删除活动...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        RequestParams params = new RequestParams();
        String token = WBLApplication.getInstance().getToken();
        final String url = String.format("https://api.calendar.example/v1/activity/%s?access_token=%s", activity.getId(), token);
        MyHttpUtil.request(MyHttpUtil.DELETE, getActivity(), "TabWBLFragment", url, params, new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject jObject, String message, int status) {
                progressDialog.dismiss();
                if (status == 1) {
                    JPushInterface.removeLocalNotification(getActivity().getApplicationContext(), Long.parseLong(activity.getId()));
                    ToastUtil.showToastCompat(getActivity(), "删除成功");
                    activities.remove(activity);
                    listAdapter.notifyDataSetChanged();
                    loadMonthMarks(year, month);
                } else if (status == 0) {
                    ToastUtil.showToast(getActivity(), message);
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, letting back close
        // the picker first; false lets every other key, and back while the picker is closed, go on
        // to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//只处理按下的事件
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (pickerPopup.isShowing()) {
                                pickerPopup.dismiss();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
        listAdapter.setSelectedDay(date);
        year = date.getYear();
        month = date.getMonth() + 1;
        day = date.getDay();
        listAdapter.setActivities(null);
        loadDayActivities(year, month, day);
    }

    @Override
    public void onPageChanged(CalendarDay date) {
        year = date.getYear();
        month = date.getMonth() + 1;
        titleText.setText(year + "年" + month + "月");
        loadMonthMarks(year, month);
    }

    /**
     * The event's description holds the date text parsed by CalendarDay. Only an event for the
     * currently selected day reloads that day's list and the month marks; events for other days
     * change nothing here.
     */
    public void onEventMainThread(DayActivityEvent event) {
        String time = event.getDescription();
        event.getId();
        event.getTime();
        event.getTitle();
        CalendarDay date = new CalendarDay(time);
        int year = date.getYear();
        int month = date.getMonth() + 1;
        int day = date.getDay();
        if (year == this.year && month == this.month && day == this.day) {
            loadDayActivities(this.year, this.month, this.day);
            if (year == this.year && month == this.month) {
                loadMonthMarks(this.year, this.month);
            }
        }
    }

    /**
     * Reloads the list and marks for the currently shown date whatever activity was deleted.
     */
    public void onEventMainThread(DeleteActivityEvent event) {
        event.getAct_id();
        loadDayActivities(year, month, day);
        loadMonthMarks(year, month);
    }

    /**
     * Logs in with the stored user's mobile and password as a JSON body. On success the token is
     * saved both in the user store and the application, where all later requests read it. The push
     * service is resumed if stopped and given the user's uqid as alias, and chat groups and
     * conversations are loaded. Month marks and the selected day's list are loaded last. A missing
     * token in the response is only printed, and the remaining steps still run.
     */
    private void loginAndSync() {
        final UserDao userDao = new UserDao(getActivity());
        final Users users = userDao.getUsers();
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("mobile", users.getUsername());
            jParams.put("password", users.getPassword());
            RequestParams params = new RequestParams();
            StringEntity entity = new StringEntity(jParams.toString(), "UTF-8");
            params.setBodyEntity(entity);
            MyHttpUtil.request(MyHttpUtil.POST, getActivity(), "TabWBLFragment", "https://api.calendar.example/v1/user/login", params, new MyHttpUtil.SuccessResult() {
                @Override
                public void onSuccess(JSONObject jObject, String message, int status) {
                    if (StatusUtil.handleStatus(status, getActivity(), message)) {
                        try {
                            String token = jObject.getString("access_token");
                            users.setToken(token);
                            userDao.saveUsers(users);
                            WBLApplication.getInstance().setToken(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 推送服务处于停止状态时重新启动
                        if (JPushInterface.isPushStopped(getActivity().getApplicationContext())) {
                            JPushInterface.resumePush(getActivity().getApplicationContext());
                        }
                        JPushInterface.setAlias(getActivity().getApplicationContext(), users.getUqid(), new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                            }
                        });
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        loadMonthMarks(year, month);
                        loadDayActivities(year, month, day);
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
     * Sends the month as yyyy-MM with the month zero-padded, so 2025 and 3 gives 2025-03. Each
     * entry of the response's mondate array is parsed into a CalendarDay, and the set becomes the
     * calendar's underlined days.
     */
    final void loadMonthMarks(int year, int month) {
        try {
            String token = WBLApplication.getInstance().getToken();
            RequestParams params = new RequestParams();
            JSONObject jParams = new JSONObject();
            StringBuffer sb = new StringBuffer();
            if (month < 10) {
                sb.append(year).append("-").append("0").append(month);
            } else {
                sb.append(year).append("-").append(month);
            }
            jParams.put("mon", sb);
            StringEntity entity = new StringEntity(jParams.toString(), "UTF-8");
            params.setBodyEntity(entity);
            String url = String.format("https://api.calendar.example/v1/activity/lookmon?access_token=%s", token);
            MyHttpUtil.request(MyHttpUtil.POST, getActivity(), "TabWBLFragment", url, params, new MyHttpUtil.SuccessResult() {
                @Override
                public void onSuccess(JSONObject jObject, String message, int status) {
                    try {
                        if (StatusUtil.handleStatus(status, getActivity(), message)) {
                            JSONArray jArray = jObject.getJSONArray("mondate");
                            final Set<CalendarDay> markedDays = new HashSet<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                String time = jArray.getString(i);
                                CalendarDay day = new CalendarDay(time);
                                markedDays.add(day);
                            }
                            // The widget update is posted to the UI thread so the calendar is
                            // touched there whichever thread runs the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    calendarView.setUnderLineDates(markedDays);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Sends the day as yyyy-MM-dd with month and day zero-padded, so 2025, 3 and 7 gives
     * 2025-03-07. On a handled status the shared list is cleared and refilled from the daydate
     * array's title, datetime and id, with each entry also saved through the DAO, and then refresh
     * redraws the list. A failing status leaves the list as it was.
     */
    final void loadDayActivities(int year, int month, int day) {
        try {
            final String token = WBLApplication.getInstance().getToken();
            RequestParams params = new RequestParams();
            JSONObject jParams = new JSONObject();
            StringBuffer sb = new StringBuffer();
            sb.append(year);
            if (month < 10) {
                sb.append("-0").append(month);
            } else {
                sb.append("-").append(month);
            }
            if (day < 10) {
                sb.append("-0").append(day);
            } else {
                sb.append("-").append(day);
            }
            jParams.put("day", sb.toString());
            StringEntity entity = new StringEntity(jParams.toString(), "UTF-8");
            params.setBodyEntity(entity);
            String url = String.format("https://api.calendar.example/v1/activity/lookday?access_token=%s", token);
            MyHttpUtil.request(MyHttpUtil.POST, getActivity(), "TabWBLFragment", url, params, new MyHttpUtil.SuccessResult() {
                @Override
                public void onSuccess(JSONObject jObject, String message, int status) {
                    try {
                        if (StatusUtil.handleStatus(status, getActivity(), message)) {
                            JSONArray jArray = jObject.getJSONArray("daydate");
                            activities.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject activityObject = jArray.getJSONObject(i);
                                String title = activityObject.getString("title");
                                String datetime = activityObject.getString("datetime");
                                String id = activityObject.getString("id");
                                DayActivity dayActivity = new DayActivity(title, datetime, id);
                                dayActivityDao.saveDayActivity(dayActivity);
                                activities.add(dayActivity);
                            }
                            refresh();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
}
