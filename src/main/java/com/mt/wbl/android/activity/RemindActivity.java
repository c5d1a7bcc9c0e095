/*
 * Lets the user choose when a reminder fires for one activity, identified by its id, or switch the
 * reminder off. onCreate injects the views, wires the rows to onClick, and calls loadRemind.
 * loadRemind reads either a saved Remind or separate id, time and repeat extras from the launching
 * Intent, shows the formatted time and checks the current choice. A tap goes through saveRemind,
 * which schedules or cancels the local reminder, tells the server through sendRemindAlarm and
 * keeps RemindDao in step. The remind field also marks whether a reminder already exists.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Points at the live instance from the end of onCreate until onDestroy, so other code can
	 * reach this screen while it is open.
	 */
	public static Activity activity = null;
	
	TextView tvActTime;
	ImageView iv5Min;
	RelativeLayout rlRemind5Min;
	ImageView iv30Min;
	RelativeLayout rlRemind30Min;
	ImageView iv1Hour;
	RelativeLayout rlRemind1Hour;
	ImageView iv2Hour;
	RelativeLayout rlRemind2Hour;
	ImageView ivRemindNo;
	RelativeLayout rlRemindNo;
	
	private Remind remind;     //提醒
	private long actId;        //活动ID
	private long actTime;      //活动时间
	private int repeatType;    //重复类型
	private int remindType = 0;//提醒类型
	
	private RemindDao remindDao;
	
	private String token;

	private Intent intent;
	/**
	 * Set when the Intent carries add_remind; both back paths then navigate to another screen
	 * instead of only closing.
	 */
	private boolean fromAdd = false;
	private Details details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		remindDao = new RemindDao(this);
		token = WBLApplication.getInstance().getToken();
		initView();
		setClickListeners();
		loadRemind();
		
		activity = this;
	}

	public void initView(){
		setTitle("设置提醒", true, false);
	}
	
	public void setClickListeners(){
		titleLeftLayout.setOnClickListener(this);
		rlRemind5Min.setOnClickListener(this);
		rlRemind30Min.setOnClickListener(this);
		rlRemind1Hour.setOnClickListener(this);
		rlRemind2Hour.setOnClickListener(this);
		rlRemindNo.setOnClickListener(this);
	}
	
	public void loadRemind(){
		Intent intent = getIntent();
		// Only the presence of add_remind matters; its value is never read.
		if(intent.getSerializableExtra("add_remind") != null){
			fromAdd = true;
			details = (Details) intent.getSerializableExtra("details");
		}
		if(intent.getSerializableExtra("remind") != null){
			remind = (Remind) intent.getSerializableExtra("remind");
			actId = remind.getAct_id();
			actTime = remind.getAct_time();
			repeatType = remind.getRepeat_type();
			remindType = remind.getRemind_type();
		} else {
			actId = (Long) intent.getSerializableExtra("act_id");
			actTime = (Long) intent.getSerializableExtra("act_time");
			repeatType = (Integer) intent.getSerializableExtra("repeat_type");
		}
		tvActTime.setText(formatRemindTime(actTime));
		// Shows the check icon for the stored type; a value outside 0 to 4 checks nothing.
		switch(remindType){
		case 1:
			iv5Min.setVisibility(View.VISIBLE);break;
		case 2:
			iv30Min.setVisibility(View.VISIBLE);break;
		case 3:
			iv1Hour.setVisibility(View.VISIBLE);break;
		case 4:
			iv2Hour.setVisibility(View.VISIBLE);break;
		case 0:
			ivRemindNo.setVisibility(View.VISIBLE);
		}
	}

	private String formatRemindTime(long time) {
		String timeString = "";
		String remindTimeString = "";
		String weekString = "";
		String dateString = "";
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Buckets the hour of day into 0–5, 6–11, 12–13, 14–17 and 18–23, each with its own label
		// placed before the clock time.
		if (hour >= 0 && hour < 6) {
			timeString = "凌晨";
		} else if (hour >= 6 && hour < 12) {
			timeString = "上午";
		} else if (hour >= 12 && hour < 14) {
			timeString = "中午";
		} else if (hour >= 14 && hour < 18) {
			timeString = "下午";
		} else if (hour >= 18 && hour <= 23) {
			timeString = "晚上";
		}
		// Repeat type 2 shows the full date and weekday. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
		// subtracting 1 gives 0 for Sunday. The Chinese characters are not SimpleDateFormat
		// pattern letters and pass through as literals, so a Wednesday at 15:30 gives the date
		// followed by /周三 下午 15:30.
		if(repeatType == 2){	
			switch (cal.get(Calendar.DAY_OF_WEEK) - 1) {
			case 0:
				weekString = "周日";
				break;
			case 1:
				weekString = "周一";
				break;
			case 2:
				weekString = "周二";
				break;
			case 3:
				weekString = "周三";
				break;
			case 4:
				weekString = "周四";
				break;
			case 5:
				weekString = "周五";
				break;
			case 6:
				weekString = "周六";
				break;
			}
			dateString = "yyyy年MM月dd日/";
			remindTimeString = new SimpleDateFormat(dateString + weekString + " " + timeString + " HH:mm").format(date);
		} else {
			dateString = "";
			remindTimeString = new SimpleDateFormat(dateString + timeString + " HH:mm").format(date);
			if(repeatType == 1){
				remindTimeString = "每天" + remindTimeString;
			} else if(repeatType == 3){
				remindTimeString = "工作日" + remindTimeString;
			} else if(repeatType == 4){
				remindTimeString = "周末" + remindTimeString;
			}
		}
		return remindTimeString;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_back_layout:
			// The title back button goes to MainActivity in the add flow, whereas the hardware
			// back key goes to ActivityDetailActivity.
			if(fromAdd){
				intent = new Intent(this, MainActivity.class);
			    startActivity(intent);
			}
			finish();
			break;
		case R.id.rl_remind_5min:
			// Icons switch only when saveRemind succeeds, so a failed schedule leaves the previous
			// choice checked.
			if(saveRemind(1)){
				iv5Min.setVisibility(View.VISIBLE);
				iv30Min.setVisibility(View.GONE);
				iv1Hour.setVisibility(View.GONE);
				iv2Hour.setVisibility(View.GONE);
				ivRemindNo.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_remind_30min:
			if(saveRemind(2)){
				iv5Min.setVisibility(View.GONE);
				iv30Min.setVisibility(View.VISIBLE);
				iv1Hour.setVisibility(View.GONE);
				iv2Hour.setVisibility(View.GONE);
				ivRemindNo.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_remind_1hour:
			if(saveRemind(3)){
				iv5Min.setVisibility(View.GONE);
				iv30Min.setVisibility(View.GONE);
				iv1Hour.setVisibility(View.VISIBLE);
				iv2Hour.setVisibility(View.GONE);
				ivRemindNo.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_remind_2hour:
			if(saveRemind(4)){
				iv5Min.setVisibility(View.GONE);
				iv30Min.setVisibility(View.GONE);
				iv1Hour.setVisibility(View.GONE);
				iv2Hour.setVisibility(View.VISIBLE);
				ivRemindNo.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_remind_no:
			// Only an existing reminder needs cancelling; with none, the row is checked locally
			// only.
			if(remind != null){
				saveRemind(0);
			}
			iv5Min.setVisibility(View.GONE);
			iv30Min.setVisibility(View.GONE);
			iv1Hour.setVisibility(View.GONE);
			iv2Hour.setVisibility(View.GONE);
			ivRemindNo.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Returns false only when Tools.scheduleActivityReminder declines; cancelling always returns
	 * true.
	 */
	private boolean saveRemind(int remindType){
		boolean isSuccess = true;
		if(remindType == 0){
			//取消提醒
			JPushInterface.removeLocalNotification(getApplicationContext(), actId);
			// After the JPush local notification keyed by actId is removed, the stored row goes
			// too. The server then gets alarm_type 0, sent as a PUT because onClick cancels only
			// when remind is set.
			remindDao.deleteRemind(actId);
			sendRemindAlarm(remindType);
		} else {
			// sendRemindAlarm runs before remind is replaced, so it still sees whether a reminder
			// existed: null on the first save selects POST, otherwise PUT. Assigning remind first
			// would always send PUT.
			if(Tools.scheduleActivityReminder(this, actId, actTime, repeatType, remindType)){
				sendRemindAlarm(remindType);
				remind = new Remind(actId, actTime, repeatType, remindType);
				remindDao.saveRemind(remind);
			} else {
				isSuccess = false;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Puts the reminder type in the body as alarm_type, passes it to setRequestBody, then sends
	 * requestParams for this actId with the current token, and RemindAlarmResult handles the
	 * reply. A JSONException only prints its trace, and nothing is sent.
	 */
	private void sendRemindAlarm(int remindType){
		try {
			jsonBody = new JSONObject();
			jsonBody.put("alarm_type", remindType);
			setRequestBody(jsonBody);
			MyHttpUtil.request(remind == null?MyHttpUtil.POST:MyHttpUtil.PUT, this, "RemindActivity", String.format("https://api.events.example/app/v1/activity/%s/alarm?access_token=%s", actId, token), requestParams, new RemindAlarmResult(this));
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // In the add flow, back opens the detail screen for the act id in details and finishes
	    // this one; super.onKeyDown still runs either way.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
	    	if(fromAdd){
	    		intent = new Intent(this, ActivityDetailActivity.class);
	    		intent.putExtra("act_id", details.getAct_id());
	    		startActivity(intent);
				finish();
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive this instance.
		activity = null;
	}
}
