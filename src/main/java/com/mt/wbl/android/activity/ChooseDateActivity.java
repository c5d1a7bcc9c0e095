/*
 * Lets the user pick a date and time, starting from a date passed in the intent or from the
 * current time, and then passes that choice on. The year, month, day, hour and minute fields hold
 * the selection. The month buttons change year and month and rebuild the day wheel, while the
 * three wheel listeners write day, hour and minute back into these fields and call refreshDate.
 * refreshDate rebuilds the shared calendar from the fields and redraws both labels, so the
 * calendar matches the fields only after it has run. The complete button sends the calendar's time
 * and the type either back to the caller or on to the next screen.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.widget.WheelView.WheelView;
import com.mt.wbl.android.widget.WheelView.adapter.ArrayWheelAdapter;
import com.mt.wbl.android.widget.WheelView.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseDateActivity extends BaseActivity implements View.OnClickListener {


    @InjectView(R.id.tvBeginTime)
    TextView beginTimeText;
    @InjectView(R.id.ivCreatePrevious)
    ImageView previousButton;
    @InjectView(R.id.tvCreateDate)
    TextView createDateText;
    @InjectView(R.id.ivCreateNext)
    ImageView nextButton;
    @InjectView(R.id.wvDay)
    WheelView dayWheel;
    @InjectView(R.id.wvHour)
    WheelView hourWheel;
    @InjectView(R.id.wvMinute)
    WheelView minuteWheel;
    @InjectView(R.id.btnCreateComplete)
    Button completeButton;

    /**
     * These are created in the setup methods, not here, so they stay null until initView has run.
     */
    private DayWheelViewChangingListener dayListener;
    private HourWheelViewChangingListener hourListener;
    private MinuteWheelViewChangingListener minuteListener;

    private int year;
    /**
     * One-based, so January is 1; it is lowered by one whenever it is written into the calendar.
     */
    private int month;
    /**
     * day, hour and minute are package-private so the wheel listeners in this package can write
     * them.
     */
    int day;
    int hour;
    int minute;
    /**
     * Zero for Sunday through six for Saturday, which is the range getWeekdayName expects.
     */
    private int week;
    private Calendar calendar;
    /**
     * Only type 2 makes the complete button reject a time that has already passed; a date passed
     * in the intent overwrites this value.
     */
    private int type = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);
        // The views must be injected before any of the calls below touch them.
        ButterKnife.inject(this);
        setStatusBarTint("#cccccc");
        // The fields must be read before initView, because its wheels start at them. initView must
        // come before bindListeners, since dayListener is created only inside setupDayWheel.
        readIntentDate();
        initView();
        bindListeners();
    }


    public void initView() {
        setTitle("设置活动时间", true, false);
        titleBackIcon.setImageResource(R.drawable.title_back_gray);

        createDateText.setText(getDate());

        dayWheel.setWheelBackground(R.color.date_wheel_bg);
        hourWheel.setWheelBackground(R.color.date_wheel_bg);
        minuteWheel.setWheelBackground(R.color.date_wheel_bg);

        dayWheel.setShadowColor(0, 0, 0);
        hourWheel.setShadowColor(0, 0, 0);
        minuteWheel.setShadowColor(0, 0, 0);

        setupDayWheel();
        setupHourWheel();
        setupMinuteWheel();
    }


    public void bindListeners() {
        dayWheel.addChangingListener(dayListener);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
    }


    public void readIntentDate() {
        Intent intent = getIntent();
        calendar = Calendar.getInstance();
        if (intent.getSerializableExtra("date") != null) {
            Date passedDate = (Date) intent.getSerializableExtra("date");
            // When a date is passed, a type extra has to come with it, because it is unboxed
            // straight into an int.
            type = (Integer) intent.getSerializableExtra("type");
            calendar.setTime(passedDate);
        }
        // Without a passed date, the fields start from the current time.
        initCalendarFields();
    }

    private void setupDayWheel() {
        // The range ends at the length of the current month, so the wheel is rebuilt whenever the
        // month changes.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, getDay());
        dayAdapter.setTextColor(getResources().getColor(R.color.date_wheel_text));
        dayAdapter.setTextSize(22);
        dayWheel.setViewAdapter(dayAdapter);
        dayListener = new DayWheelViewChangingListener(this);
        dayWheel.addChangingListener(dayListener);
        dayWheel.setCyclic(true);

        // A day past the end of the new month, e.g. the 31st stepped into April, becomes its last day.
        day = Math.min(day, getDay());
        // Wheel items are zero-based, so day 15 is item 14.
        dayWheel.setCurrentItem(day - 1);
    }

    private void setupHourWheel() {
        // The item index equals the hour, and the hour listener relies on this.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);

        hourAdapter.setTextColor(getResources().getColor(R.color.date_wheel_text));
        hourAdapter.setTextSize(22);

        hourWheel.setViewAdapter(hourAdapter);
        hourListener = new HourWheelViewChangingListener(this);
        hourWheel.addChangingListener(hourListener);
        hourWheel.setCyclic(true);

        hourWheel.setCurrentItem(hour);
    }

    private void setupMinuteWheel() {
        String[] minutesArr = new String[]{"00", "05", "10", "15",
                "20", "25", "30", "35", "40", "45", "50", "55"};
        ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<String>(this, minutesArr);
        minuteAdapter.setTextColor(getResources().getColor(R.color.date_wheel_text));
        minuteAdapter.setTextSize(22);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteListener = new MinuteWheelViewChangingListener(this);
        minuteWheel.addChangingListener(minuteListener);
        minuteWheel.setCyclic(true);

        // the minute wheel moves in steps of five minutes
        if (minute % 5 == 0) {
            // An exact multiple maps straight to its index; for example, 15 minutes selects item
            // 3, which shows "15".
            minuteWheel.setCurrentItem(minute / 5);
        } else {
            minuteWheel.setCurrentItem((minute / 5) + 1);
        }
        minute = (minute / 5) * 5;
    }


    /**
     * Package-private so the listeners can call it after each change.
     */
    final void refreshDate() {
        // A fresh calendar is set to the selected date, and formatDisplayTime then adds hour and
        // minute to it. The week must be read before formatDisplayTime runs, because
        // getWeekdayName uses it.
        calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives 0 to 6.
        week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        createDateText.setText(getDate());
        beginTimeText.setText(formatDisplayTime());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCreatePrevious:
                // Stepping back from January wraps to December of the previous year, so 1/2024
                // becomes 12/2023.
                if (month == 1) {
                    month = 12;
                    year = year - 1;
                } else {
                    month--;
                }
                // Rebuilding the wheel clamps the day to the new month's length before refreshDate
                // uses it.
                setupDayWheel();
                refreshDate();
                break;
            case R.id.ivCreateNext:
                if (month == 12) {
                    month = 1;
                    year = year + 1;
                } else {
                    month++;
                }
                setupDayWheel();
                refreshDate();
                break;
            case R.id.btnCreateComplete:
                // Compares now with the calendar's full time. Only type 2 blocks a past choice; it
                // shows a toast and leaves the screen open.
                if (System.currentTimeMillis() > calendar.getTime().getTime() && type == 2) {
                    ToastUtil.showToastCompat(this, "所选择的时间已过期");
                } else {
                    Intent intent = new Intent(this, ChooseTagActivitiy.class);
                    intent.putExtra("date", calendar.getTime());
                    intent.putExtra("type", type);
                    // A caller that passed a date gets the result back; otherwise the tag screen
                    // is started fresh. Either way this screen then closes.
                    if (getIntent().getSerializableExtra("date") != null) {
                        setResult(RESULT_OK, intent);
                    } else {
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            case R.id.titlelay_back_layout:
                finish();
                break;
        }
    }


    private String getDate() {
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(date);
    }


    /**
     * Reads the one-based month field, not the calendar. Months 1, 3, 5, 7, 8, 10 and 12 have 31
     * days, and 4, 6, 9 and 11 have 30. February follows the Gregorian leap rule, so 2024 gives
     * 29, 1900 gives 28 and 2000 gives 29.
     */
    private int getDay() {
        String[] num_31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] num_30 = {"4", "6", "9", "11"};
        List listNum_31 = Arrays.asList(num_31);
        List listNum_30 = Arrays.asList(num_30);
        if (listNum_31.contains(String.valueOf(month))) {
            return 31;
        } else if (listNum_30.contains(String.valueOf(month))) {
            return 30;
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                return 29;
            } else {
                return 28;
            }
        }
    }


    /**
     * Any week value outside 0 to 6 yields the empty string.
     */
    private String getWeekdayName() {
        String weekdayName = "";
        switch (week) {
            case 0:
                weekdayName = "周日";
                break;
            case 1:
                weekdayName = "周一";
                break;
            case 2:
                weekdayName = "周二";

                break;
            case 3:
                weekdayName = "周三";
                break;
            case 4:
                weekdayName = "周四";
                break;
            case 5:
                weekdayName = "周五";
                break;
            case 6:
                weekdayName = "周六";
                break;
        }
        return weekdayName;
    }

    private String formatDisplayTime() {
        // Writes the full selection into the calendar before formatting, and the complete button
        // later reads that calendar.
        calendar.set(year, month - 1, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        Date date = calendar.getTime();
        String displayTime = "";
        String displayDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        displayDate = sdf.format(date) + "/" + getWeekdayName() + " ";
        displayTime = displayDate;
        SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm");
        displayTime += time_sdf.format(date) + " /";
        // The periods cover hours 0-5, 6-11, 12-13, 14-17 and 18-23; for example, 13:30 gives
        // "13:30 /" followed by the midday label.
        if (hour >= 0 && hour < 6) {
            displayTime += "凌晨";
        } else if (hour >= 6 && hour < 12) {
            displayTime += "上午";
        } else if (hour >= 12 && hour < 14) {
            displayTime += "中午";
        } else if (hour >= 14 && hour < 18) {
            displayTime += "下午";
        } else if (hour >= 18 && hour <= 23) {
            displayTime += "晚上";
        }
        return displayTime;
    }


    private void initCalendarFields() {
        year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January's 0 becomes 1 here.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
