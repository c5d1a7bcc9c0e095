/*
 * Looks up one chat message by the id passed in, reads its text body as a ScheduleMessage, and
 * shows the content and start time. When no schedule can be read it shows 日程不存在 and closes. The
 * back layout is the only click target.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.mt.wbl.android.R;
import com.mt.wbl.android.mi.message.ScheduleMessage;
import com.mt.wbl.android.util.Consts;
import com.mt.wbl.android.util.ToastUtil;

/**
 * 日程详情: shows the content and start time of an assistant schedule card. The extra
 * Consts.INTENT_KEY_MESSAGE_ID is the chat message id as a long.
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView contentText;
    TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        setStatusBarTint("#4ace7e");
        setTitle("日程详情", true, false);
        titleLeftLayout.setOnClickListener(this);

        contentText = (TextView) findViewById(R.id.tv_schedule_detail_content);
        timeText = (TextView) findViewById(R.id.tv_schedule_detail_time);

        // getLongExtra returns -1 when the extra is missing, and loadSchedule treats -1 as not
        // found.
        ScheduleMessage schedule = loadSchedule(getIntent().getLongExtra(Consts.INTENT_KEY_MESSAGE_ID, -1));
        if (schedule == null) {
            ToastUtil.showToastCompat(this, "日程不存在");
            finish();
            return;
        }
        // A schedule may lack either field, and each null field shows as empty text.
        contentText.setText(schedule.getContent() == null ? "" : schedule.getContent());
        timeText.setText(schedule.getFor_schedule_start_time() == null ? "" : schedule.getFor_schedule_start_time());
    }

    /**
     * Reads the message's text body as a ScheduleMessage, as MiAdapter does. Null when the message
     * is not found or its body is not schedule JSON.
     */
    private ScheduleMessage loadSchedule(long messageId) {
        if (messageId == -1) {
            return null;
        }
        try {
            // The chat manager looks up messages by a string id, so the long is converted back
            // with String.valueOf.
            EMMessage message = EMChatManager.getInstance().getMessage(String.valueOf(messageId));
            if (message == null || !(message.getBody() instanceof TextMessageBody)) {
                return null;
            }
            String json = ((TextMessageBody) message.getBody()).getMessage();
            return new Gson().fromJson(json, ScheduleMessage.class);
        } catch (Exception e) {
            // Any exception, such as a body that is not valid JSON for ScheduleMessage, ends as
            // null and so takes the not-found path in onCreate.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlelay_back_layout) {
            finish();
        }
    }
}
