/*
 * Handles the favorites-list reply requested by CollectionActivity. It closes the progress dialog,
 * turns each entry of activities into a Details, then updates the load-more footer, the empty view
 * and the adapter. The activity's details list is the shared state: the adapter displays it and
 * CollectionLoadMoreRunnable reads it to pick the next anchor. onFailure leaves the dialog and the
 * footer's loading state as they are.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of favorites into Details and appends it to activity.details. Pages accumulate
 * and are never replaced.
 */
class CollectionPageResult implements SuccessResult {

    CollectionPageResult(CollectionActivity activity) {
        this.activity = activity;
    }
    final CollectionActivity activity;


    @Override
    public void onSuccess(JSONObject jsonObject, String message, int status) {
        // The dialog is closed before parsing, so it is dismissed even when the body is malformed.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        try {
            // Every field except payer is required. A missing one throws JSONException, and the
            // remaining items and all view updates below are skipped.
            JSONArray jsonArray = jsonObject.getJSONArray("activities");
            // Entries parsed before a failing one stay in details, even though the view updates
            // below are then skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                String actId = jso.getString("act_id");
                String favAt = jso.getString("fav_at");
                JSONObject hostJson = jso.getJSONObject("host");
                String hostUqid = hostJson.getString("uqid");
                String hostAvatar = hostJson.getString("avatar");
                String hostNickname = hostJson.getString("nickname");
                String actTime = jso.getString("act_time");
                String actDate = jso.getString("act_date");
                // repeat_type, voice_length and pay_method must be JSON numbers or numeric
                // strings, which getInt also converts.
                int repeatType = jso.getInt("repeat_type");
                String title = jso.getString("title");
                String voice = jso.getString("voice");
                int voiceLength = jso.getInt("voice_length");
                int payMethod = jso.getInt("pay_method");

                // payer is optional. When it is absent or JSON null, the payer fields stay empty
                // strings.
                String payerUqid = "";
                String payerAvatar = "";
                String payerNickname = "";
                if (!jso.isNull("payer")) {
                    JSONObject payerJson = jso.getJSONObject("payer");
                    payerUqid = payerJson.getString("uqid");
                    payerAvatar = payerJson.getString("avatar");
                    payerNickname = payerJson.getString("nickname");
                }

                // attendees is kept as the raw JSON array text.
                String attendees = jso.getJSONArray("attendees").toString();
                String longitude = jso.getString("longitude");
                String latitude = jso.getString("latitude");
                String address = jso.getString("address");
                String groupId = jso.getString("group_id");
                String createAt = jso.getString("created_at");
                // The argument order must match the Details constructor, with fav_at last.
                Details detail = new Details(actId, hostUqid, hostAvatar, hostNickname, actTime, actDate, repeatType,
                        title, voice, voiceLength, payMethod, payerUqid, payerAvatar, payerNickname, attendees, longitude,
                        latitude, address, groupId, createAt, favAt);
                activity.details.add(detail);
            }
            // A page with fewer than 10 entries is taken as the last one. For example, count 7
            // turns load-more off, so no further requests are made.
            if (jsonObject.getInt("count") < 10) {
                // Once load-more is off, nothing in this class turns it back on.
                activity.lvCollection.setPullLoadEnable(false);
            }
            // The check covers all pages loaded so far, not just this one.
            if (activity.details.size() == 0) {
                activity.lvCollection.setVisibility(View.GONE);
                activity.llCollection.setVisibility(View.VISIBLE);
            } else {
                activity.lvCollection.setVisibility(View.VISIBLE);
                activity.llCollection.setVisibility(View.GONE);
            }
            activity.adapter.notifyDataSetChanged();
            // Ends the footer's loading state that onLoadMore started.
            activity.lvCollection.stopLoadMore();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }
}
