/*
 * Lists local phone contacts under section titles and offers each one an action chosen by whether
 * its number belongs to a registered account. getView matches a row's number against the contacts
 * list of registered users, then copies the match's nickname, avatar and account uqid onto the
 * Item and marks it selected. A selected row shows either a disabled "added" state, when ItemDao
 * already holds that uqid, or an add button that posts a friend request through addFriend. Rows
 * with no match show the number and an invite button that texts a download link through sendSms,
 * whose results come back as toasts.
 */
package com.mt.wbl.android.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalContactAdapter extends BaseAdapter {
    Context context;
    /**
     * Reassigned by each addFriend call to carry that request's JSON body.
     */
    protected RequestParams requestParams;

    static class ViewHolder {
        TextView titleView;
        View divider;
        CircleImageView avatar;
        TextView name;
        RelativeLayout contentLayout;
        TextView sign;
        Button actionButton;
    }

    List<Item> items;
    /**
     * Registered users, read through the keys "mobile", "nickname", "avatar" and "uqid". getView
     * removes each entry once it is matched, so this list shrinks as rows are bound.
     */
    private List<Map<String, String>> contacts;
    private LayoutInflater inflater;

    public LocalContactAdapter(Context context, List<Item> items, List<Map<String, String>> contacts) {
        this.items = items;
        this.contacts = contacts;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_list_friend, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
            holder.sign = (TextView) convertView.findViewById(R.id.sign);
            holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!items.get(position).isTitle()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);

            // Look up a registered user whose mobile number matches this contact
            Map<String, String> matchedContact = null;
            String uqid = items.get(position).getUqid();
            // A linear scan that calls equals on each map's "mobile" value, so every contact map
            // needs that key set. The first match wins.
            for (Map<String, String> contact : contacts) {
                if (contact.get("mobile").equals(uqid)) {
                    matchedContact = contact;
                    break;
                }
            }

            // Removing the matched map stops one registered user from being applied to two rows.
            // Example: a row whose uqid equals a map's mobile ends up selected, with pinyin set to
            // that map's nickname and uqid set to that map's uqid, so the phone number is no
            // longer on the Item.
            if (matchedContact != null) {
                this.contacts.remove(matchedContact);
                items.get(position).setSelect(true);
                items.get(position).setPinyin(matchedContact.get("nickname"));
                items.get(position).setAvatar(matchedContact.get("avatar"));
                items.get(position).setUqid(matchedContact.get("uqid"));
            }

            // Items that the caller passed in already selected also take this branch, along with
            // rows matched just now.
            if (items.get(position).getSelect()) {
                ItemDao itemDao = new ItemDao(this.context);
                // A new ItemDao is built for every selected row on each bind. A non-null lookup
                // for the account uqid means the user is already stored locally, so the button is
                // greyed, given the added label and made unclickable.
                if (itemDao.getItem(items.get(position).getUqid()) != null) {
                    holder.name.setText(items.get(position).getContent());
                    holder.sign.setText(items.get(position).getPinyin());
                    Picasso.with(this.context).load("http://avatar.example/" + items.get(position).getAvatar() + "?imageView2/1/w/80/h/80")
                            .placeholder(R.drawable.default_avatar).into(holder.avatar);
                    holder.actionButton.setBackgroundResource(R.color.background_normal);
                    holder.actionButton.setTextColor(0xffc9c9c9);
                    holder.actionButton.setClickable(false);
                    holder.actionButton.setText("已添加");
                } else {
                    holder.name.setText(items.get(position).getContent());
                    holder.sign.setText(items.get(position).getPinyin());
                    Picasso.with(this.context).load("http://avatar.example/" + items.get(position).getAvatar() + "?imageView2/1/w/80/h/80")
                            .placeholder(R.drawable.default_avatar).into(holder.avatar);
                    holder.actionButton.setBackgroundResource(R.drawable.border_begin_action_button);
                    holder.actionButton.setText("添加");
                    holder.actionButton.setTextColor(Color.WHITE);
                    // The click reads the item at this position when tapped, so it sends whatever
                    // uqid that position holds at that moment. After a match, that is the account
                    // uqid.
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(items.get(position).getUqid());
                        }
                    });
                }


            } else {
                holder.name.setText(items.get(position).getContent());
                // Unmatched rows still hold the phone number as uqid. It is shown here as the sign
                // line and used as the SMS destination.
                holder.sign.setText(items.get(position).getUqid());
                Picasso.with(this.context).load(R.drawable.default_avatar).into(holder.avatar);
                holder.actionButton.setBackgroundResource(R.color.background_normal);
                holder.actionButton.setTextColor(0xff4ace7e);
                holder.actionButton.setText("邀请");
                // Each tap sends one SMS with the fixed invitation text and download link to this
                // row's number.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String toNumber = items.get(position).getUqid();
                        String website = "http://download.example/app";
                        String smsContent = "来“忘不了”动起来吧！点此 " + website + " 下载app";
                        sendSms(toNumber, smsContent);
                    }
                });
            }
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(items.get(position).getContent());
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows are never enabled. Other rows fall back to BaseAdapter's default.
        return !items.get(position).isTitle() && super.isEnabled(position);
    }

    /**
     * Registers two one-shot receivers before sending, so the broadcasts fired through the sent
     * and delivery PendingIntents reach a listener. Each receiver unregisters itself after its
     * first broadcast, and every call registers a fresh pair.
     */
    final void sendSms(String toNumber, String msgContent) {
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
        Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);

        // Request code 0 with no flags means a later call with the same action gets the matching
        // existing PendingIntent back from the system, not a separate one.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
        PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code is the one set when the SMS left the device. The no-service,
                // null-PDU and radio-off errors share one retry message, and codes not listed here
                // show nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtil.showToast(context, "邀请已经发送成功！");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ToastUtil.showToast(context, "邀请发送失败，请稍后重试！");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        ToastUtil.showToast(context, "短信服务中心状态不好，请稍后重试！");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        ToastUtil.showToast(context, "短信服务中心状态不好，请稍后重试！");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        ToastUtil.showToast(context, "短信服务中心状态不好，请稍后重试！");
                        break;
                    default:
                        break;
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT_SMS_ACTION));

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs when the delivery report arrives. OK repeats the success toast and a
                // cancelled result shows its own message.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtil.showToast(context, "邀请已经发送成功！");
                        break;
                    case Activity.RESULT_CANCELED:
                        ToastUtil.showToast(context, "已经取消！");
                        break;
                    default:
                        break;
                }
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED_SMS_ACTION));

        SmsManager smsManager = SmsManager.getDefault();
        // Passing null as the service-centre address makes SmsManager use the device default.
        smsManager.sendTextMessage(toNumber, null, msgContent, sentPendingIntent, deliverPendingIntent);
    }

    /**
     * Replaces the items by reference and redraws. The contacts list is kept, so matches already
     * used up stay used up.
     */
    public void setItems(List<Item> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Posts {"friend_uqid": friendUqid} as a UTF-8 body, with the app's access token in the query
     * string and the tag "LocalContactAdapter" handed to MyHttpUtil. A toast appears only when
     * StatusUtil.handleStatus accepts the status code, and the failure callback does nothing. If
     * building the JSON or the entity throws, the stack trace is printed and no request is made.
     */
    final void addFriend(String friendUqid) {
        try {
            String token = WBLApplication.getInstance().getToken();
            JSONObject body = new JSONObject();
            body.put("friend_uqid", friendUqid);
            this.requestParams = new RequestParams();
            StringEntity stringEntity = new StringEntity(body.toString(), HTTP.UTF_8);
            this.requestParams.setBodyEntity(stringEntity);
            MyHttpUtil.request(MyHttpUtil.POST, this.context, "LocalContactAdapter",
                    "https://api.example/v1/relation/add-friend?access_token=" + token, this.requestParams,
                    new MyHttpUtil.SuccessResult() {
                        @Override
                        public void onSuccess(JSONObject result, String tag, int statusCode) {
                            if (StatusUtil.handleStatus(statusCode, context, tag)) {
                                ToastUtil.showToastCompat(context, "发送好友申请成功");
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
