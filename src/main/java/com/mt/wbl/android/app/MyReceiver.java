/*
 * Handles push broadcasts delivered by JPush. Custom messages are routed by their content type to
 * handlers that refresh or delete locally stored users, activities, reminders and tags.
 * Notifications are parsed from their JSON extras: on arrival they store reminders or friend
 * requests, and when tapped they open a screen. Each call to onReceive stores its Context in a
 * field before dispatching, and the handlers and the asynchronous HTTP callbacks read that field
 * rather than taking a parameter. After local data changes, handlers send app-wide broadcasts so
 * other screens can reload.
 */
package com.mt.wbl.android.app;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.activity.ActivityDetailActivity;
import com.mt.wbl.android.activity.ChatRoomActivity;
import com.mt.wbl.android.activity.NewFriendActivity;
import com.mt.wbl.android.activity.NotifyActivity;
import com.mt.wbl.android.activity.WebViewActivity;
import com.mt.wbl.android.dao.DetailsDao;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.dao.RemindDao;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.Remind;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.PinYinUtils;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.Tools;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Holds the extras of the latest notification; it is overwritten on each received or opened
     * notification and read only within that same call.
     */
    private JSONObject pushData;
    /**
     * Set at the start of every onReceive; the HTTP callbacks created by fetchUserInfo,
     * fetchActivity and fetchDefaultTags read it when the response arrives, after onReceive has
     * returned.
     */
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Must precede the dispatch below, since every helper method uses this field instead of
        // the parameter.
        this.context = context;
        // The registration id here and the connection state further down are read into locals and
        // not used further in this method.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The content type arrives as a string and is parsed to an int; codes 3 and 5 both go
            // to fetchActivity, codes 1 and 4 both go to deleteActivity, and any code outside 1 to
            // 7 is ignored.
            int contentType = Integer.parseInt(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE));

            if (contentType == 2) {
                fetchUserInfo(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 3) {
                fetchActivity(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 1) {
                deleteActivity(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 5) {
                fetchActivity(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 4) {
                deleteActivity(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 6) {
                removeContact(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (contentType == 7) {
                fetchDefaultTags();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // A notification without extras reads as "{}", which holds none of the keys below.
            String notifyExtras = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");

            try {
                // Malformed extras end in the catch below, which only logs, so nothing is stored or
                // shown.
                pushData = new JSONObject(notifyExtras);
                // A reminder takes precedence: if the extras hold both "remind" and
                // "friend_request", only the reminder is handled. The fields act_id, act_time,
                // repeat_type and remind_type are then required, and a missing one throws
                // JSONException before anything is saved.
                if (!pushData.isNull("remind")) {
                    String actId = pushData.getString("act_id");
                    long actTime = pushData.getLong("act_time");
                    int repeatType = pushData.getInt("repeat_type");
                    int remindType = pushData.getInt("remind_type");
                    RemindDao remindDao = new RemindDao(context);
                    // In the first branch act_time grows by 86,400,000 ms, so 1,000 becomes
                    // 86,401,000, and both the alarm and the stored remind use that time. When
                    // repeat_type is 2, the stored remind keeps the original time and a remind
                    // type of 0, yet the alert below still gets the received remind type.
                    if (repeatType != 2) {
                        // repeating reminder: schedule it again one day later
                        long newActTime = actTime + 24 * 60 * 60 * 1000;
                        Tools.setRemindAlarm(context, Long.parseLong(actId), newActTime, repeatType, remindType);
                        remindDao.saveRemind(new Remind(Long.parseLong(actId), newActTime, repeatType, remindType));
                    } else {
                        remindDao.saveRemind(new Remind(Long.parseLong(actId), actTime, repeatType, 0));
                    }
                    // Runs for both branches, after the remind has been stored.
                    showRemindAlert(remindType, actId);
                } else if (!pushData.isNull("friend_request")) {
                    handleFriendRequest(pushData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String notifyExtras = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");

            try {
                pushData = new JSONObject(notifyExtras);
                // Keys are checked in a fixed order (friend_request, activity, remind,
                // friend_accept), so extras holding several of them open only the first matching
                // screen, and extras holding none open nothing.
                if (!pushData.isNull("friend_request")) {
                    Intent i = new Intent(context, NewFriendActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                } else if (!pushData.isNull("activity")) {
                    JSONObject activityObj = pushData.getJSONObject("activity");
                    String actId = activityObj.getString("act_id");

                    // An "official" flag opens the web view whatever the deleted or kicked flags
                    // say. Otherwise the detail screen gets 0 when neither flag is present, 1 when
                    // "deleted" is present (even if "kicked" is too), and 2 when only "kicked" is
                    // present.
                    if (!activityObj.isNull("official")) {
                        openWebView(actId);
                    } else if (activityObj.isNull("deleted") && activityObj.isNull("kicked")) {
                        openActivityDetail(actId, 0);
                    } else if (!activityObj.isNull("deleted")) {
                        openActivityDetail(actId, 1);
                    } else {
                        openActivityDetail(actId, 2);
                    }
                } else if (!pushData.isNull("remind")) {
                    // Here act_id is read from the top level of the extras, not from a nested
                    // object as in the activity branch.
                    openActivityDetail(pushData.getString("act_id"), 0);
                } else if (!pushData.isNull("friend_accept")) {
                    openChatRoom(pushData.getJSONObject("friend_accept").getString("uqid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }

    /**
     * Stores a pending friend request from the notification extras and announces it with the
     * contact broadcast. All four fields are required; if any is missing, the JSONException is
     * caught and logged, and neither the save nor the broadcast happens. The request is stored
     * with a final status argument of 0.
     */
    private void handleFriendRequest(JSONObject jsonObject) {
        try {
            JSONObject friendRequest = jsonObject.getJSONObject("friend_request");
            String uqid = friendRequest.getString("uqid");
            String nickname = friendRequest.getString("nickname");
            Long timestamp = friendRequest.getLong("time");
            String avatar = friendRequest.getString("avatar");

            FriendRequest fr = new FriendRequest(uqid, nickname, timestamp, avatar, 0);
            RequestDao requestDao = new RequestDao(context);
            requestDao.saveRequest(fr);

            // This is the same action sent by fetchUserInfo and removeContact; here it carries no
            // extras.
            Intent intent = new Intent();
            intent.setAction("com.mt.wbl.receiver.contact");
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a user's profile from the server and saves it as a local contact item. The request
     * body is the JSON {"uqid": ...} encoded as UTF-8, and the application's access token goes in
     * the query string. Nothing is stored when the call fails or when handleStatus returns false.
     */
    private void fetchUserInfo(String uqid) {
        try {
            String token = WBLApplication.getInstance().getToken();
            JSONObject body = new JSONObject();
            body.put("uqid", uqid);
            RequestParams params = new RequestParams();
            StringEntity stringEntity = new StringEntity(body.toString(), "UTF-8");
            params.setBodyEntity(stringEntity);
            MyHttpUtil.request(MyHttpUtil.POST, context, "JPush",
                    "https://api.service.example/wbl/v1/user/other-info?access_token=" + token,
                    params, new MyHttpUtil.SuccessResult() {
                        @Override
                        public void onSuccess(JSONObject result, String statusText, int status) {
                            if (StatusUtil.handleStatus(status, context, statusText)) {
                                try {
                                    JSONObject userInfo = result.getJSONObject("user_info");
                                    // This uqid comes from the response and shadows the method
                                    // parameter, so the item is keyed by the value the server
                                    // returns.
                                    String uqid = userInfo.getString("uqid");
                                    String nickname = userInfo.getString("nickname");
                                    String avatar = userInfo.getString("avatar");
                                    String pinyin = PinYinUtils.toPinyin(nickname);
                                    int version = userInfo.getInt("version");
                                    ItemDao itemDao = new ItemDao(context);
                                    Item item = new Item();
                                    item.setContent(nickname);
                                    item.setAvatar(avatar);
                                    item.setUqid(uqid);
                                    item.setSelect(false);
                                    // The pinyin form of the nickname is stored in lower case.
                                    item.setPinyin(pinyin.toLowerCase());
                                    item.setVersion(version);
                                    item.setSign(userInfo.getString("about_me"));
                                    itemDao.saveItem(item);

                                    // Sent only after the item is saved and only when every field
                                    // above was present, since any missing key jumps to the catch.
                                    Intent intent = new Intent();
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
            // Either the body put or the UTF-8 entity can throw; in both cases this is reached
            // before the request is made, so nothing is sent.
            e.printStackTrace();
        }

    }

    /**
     * Fetches one activity by id, stores its full details locally, and, if a remind for that
     * activity already exists, re-arms its alarm with the fetched date and time. actId must be
     * numeric, since it is parsed as a long for the remind lookup.
     */
    private void fetchActivity(final String actId) {
        String url = "https://api.service.example/wbl/v1/activity/" + actId;
        MyHttpUtil.request(MyHttpUtil.GET, context, "JPush", url, new RequestParams(), new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject result, String statusText, int status) {
                boolean success = StatusUtil.handleStatus(status, context, statusText);

                try {
                    if (success) {

                        JSONObject activity = result.getJSONObject("activity");
                        JSONObject host = activity.getJSONObject("host");
                        String uqid = host.getString("uqid");
                        String avatar = host.getString("avatar");
                        String nickname = host.getString("nickname");
                        String actTime = activity.getString("act_time");
                        String actDate = activity.getString("act_date");
                        int repeatType = activity.getInt("repeat_type");
                        String title = activity.getString("title");
                        String voice = activity.getString("voice");
                        int voiceLength = activity.getInt("voice_length");
                        int payMethod = activity.getInt("pay_method");

                        // The payer fields stay empty strings when the response has no payer or a
                        // null one, so Details always receives non-null payer values.
                        String payerUqid = "";
                        String payerAvatar = "";
                        String payerNickname = "";

                        if (!activity.isNull("payer")) {
                            JSONObject payer = activity.getJSONObject("payer");
                            payerUqid = payer.getString("uqid");
                            payerAvatar = payer.getString("avatar");
                            payerNickname = payer.getString("nickname");
                        }

                        // The attendee list is kept as its JSON text rather than parsed into
                        // objects.
                        String attendees = activity.getJSONArray("attendees").toString();
                        String longitude = activity.getString("longitude");
                        String latitude = activity.getString("latitude");
                        String address = activity.getString("address");
                        String groupId = activity.getString("group_id");
                        String createdAt = activity.getString("created_at");

                        Details details = new Details(actId, uqid, avatar, nickname, actTime, actDate, repeatType, title, voice, voiceLength, payMethod, payerUqid, payerAvatar, payerNickname, attendees, longitude, latitude, address, groupId, createdAt, 0);
                        DetailsDao detailsDao = new DetailsDao(context);
                        detailsDao.saveDetails(details);

                        RemindDao remindDao = new RemindDao(context);
                        Remind remind = remindDao.queryRemind(Long.parseLong(actId));
                        long time;

                        // Without an existing remind the alarm is left alone; this method never
                        // creates a new remind.
                        if (remind != null) {
                            try {
                                // act_date and act_time are joined with a space and parsed with
                                // the pattern yyyy-MM-dd HH:mm in the device's default time zone;
                                // a parse failure leaves the stored remind unchanged. The remind
                                // keeps its own remind type and takes the fetched repeat type.
                                time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(activity.getString("act_date") + " " + activity.getString("act_time")).getTime();
                                // When setRemindAlarm returns false, this remind is deleted rather
                                // than kept with its old time.
                                if (Tools.setRemindAlarm(context, Long.parseLong(actId), time, repeatType, remind.getRemind_type())) {
                                    remind.setAct_time(time);
                                    remind.setRepeat_type(repeatType);
                                    remindDao.saveRemind(remind);
                                } else {
                                    remindDao.deleteRemind(Long.parseLong(actId));
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * An isDelete of 0 adds no is_delete extra; 1 and 2 come from the deleted and kicked flags of
     * an opened notification. Adding the two flags equals OR-ing them because they are distinct
     * bits.
     */
    private void openActivityDetail(String actId, int isDelete) {
        Intent i = new Intent(context, ActivityDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("act_id", actId);
        if (isDelete != 0) {
            i.putExtra("is_delete", isDelete);
        }
        context.startActivity(i);
    }

    /**
     * When the keyguard is in restricted input mode, as on a locked screen, the reminder opens
     * NotifyActivity; otherwise it opens the activity detail screen directly. Both intents carry
     * remind_type and act_id.
     */
    private void showRemindAlert(int remindType, String actId) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (km.inKeyguardRestrictedInputMode()) {
            Intent i = new Intent(context, NotifyActivity.class);
            i.putExtra("remind_type", remindType);
            i.putExtra("act_id", actId);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Intent i = new Intent(context, ActivityDetailActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("remind_type", remindType);
            i.putExtra("act_id", actId);
            context.startActivity(i);
        }
    }

    /**
     * Removes an activity's stored details. Only if a remind exists for it, it also deletes that
     * remind and the local notification whose id is the activity id parsed as a long. A
     * non-numeric actId throws NumberFormatException after the details have already been deleted.
     */
    private void deleteActivity(String actId) {
        DetailsDao detailsDao = new DetailsDao(context);
        detailsDao.deleteDetails(actId);

        RemindDao remindDao = new RemindDao(context);
        if (remindDao.queryRemind(Long.parseLong(actId)) != null) {
            remindDao.deleteRemind(Long.parseLong(actId));
            JPushInterface.removeLocalNotification(context, Long.parseLong(actId));
        }
    }

    /**
     * Opens a chat with the user whose uqid came in the friend_accept extras; NEW_TASK is required
     * because the context is not an Activity.
     */
    private void openChatRoom(String otherUqid) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", otherUqid);
        bundle.putInt("chatType", 1);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Deletes a contact locally in a fixed order: first the stored item, then a contact broadcast
     * carrying a "delete" extra, then the chat conversation with that user through EMChatManager,
     * and finally a separate delete broadcast.
     */
    private void removeContact(String friendUqid) {
        ItemDao itemDao = new ItemDao(context);
        itemDao.deleteItem(friendUqid);

        Intent intent = new Intent();
        intent.setAction("com.mt.wbl.receiver.contact");
        intent.putExtra("delete", "delete");
        context.sendBroadcast(intent);

        EMChatManager.getInstance().clearConversation(friendUqid);

        Intent delete = new Intent();
        delete.setAction("com.mt.wbl.receiver.delete");
        context.sendBroadcast(delete);
    }

    /**
     * Replaces the stored default tags with the list returned by the server. removeAll runs only
     * after the array has been read, so a response without "default_tags" leaves the old tags in
     * place, while an empty array leaves none. Each tag gets its array index as id; for example,
     * ["a","b"] saves Tags(0,"a") and Tags(1,"b").
     */
    private void fetchDefaultTags() {
        RequestParams params = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.GET, context, "JPush",
                "https://api.service.example/wbl/v1/activity/default-tags",
                params, new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject result, String statusText, int status) {
                        if (StatusUtil.handleStatus(status, context, statusText)) {
                            try {
                                JSONArray tagsJson = result.getJSONArray("default_tags");
                                TagDao tagDao = new TagDao(context);
                                tagDao.removeAll();
                                for (int i = 0; i < tagsJson.length(); i ++) {
                                    String tagName = tagsJson.getString(i);
                                    tagDao.saveTag(new Tags(i, tagName));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Opens the web page screen for an official activity, passing only its id.
     */
    private void openWebView(String actId) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("act_id", actId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
