/*
 * Lists the phone's contacts and marks which of them have accounts. onCreate loads the rows,
 * collects the numbers of the non-title rows, and either shows the list at once or asks the server
 * which numbers are registered. Every path ends in showList, which builds a new
 * LocalContactAdapter from the same items and a list of registered maps.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.GetContactMember;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.LocalContactAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录: the phone's contacts. Numbers of registered users come from one
 * POST /v1/user/contacts {mobiles:[...]} → contacts[{mobile, uqid, nickname, avatar}]; the adapter
 * then offers 添加 / 已添加 for them and an SMS 邀请 for the others.
 */
public class LocalContactActivity extends BaseActivity implements View.OnClickListener {

    ListView contactList;
    TextView emptyText;
    /**
     * Rows from GetContactMember with title rows mixed in; kept so the server's answer is paired
     * with the same rows.
     */
    private List<Item> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contact);
        setStatusBarTint("#4ace7e");
        setTitle("手机通讯录", true, false);
        titleLeftLayout.setOnClickListener(this);

        contactList = (ListView) findViewById(R.id.lv_local_contact);
        emptyText = (TextView) findViewById(R.id.tv_local_contact_empty);
        contactList.setEmptyView(emptyText);

        // Each contact row holds the phone number in uqid until the adapter matches it.
        items = GetContactMember.loadContacts(this);
        JSONArray mobiles = new JSONArray();
        for (Item item : items) {
            // Title rows and rows without a number are left out of the request.
            if (!item.isTitle() && item.getUqid() != null) {
                mobiles.put(item.getUqid());
            }
        }
        // No request is made when no number was collected; the adapter then gets an empty
        // registered list.
        if (mobiles.length() == 0) {
            emptyText.setText("通讯录中没有联系人");
            showList(new ArrayList<Map<String, String>>());
        } else {
            emptyText.setText("正在加载...");
            loadRegistered(mobiles);
        }
    }

    private void showList(List<Map<String, String>> registered) {
        contactList.setAdapter(new LocalContactAdapter(this, items, registered));
    }

    private void loadRegistered(JSONArray mobiles) {
        try {
            // The body goes into the inherited jsonBody field and through setRequestBody before
            // requestParams is sent below.
            jsonBody = new JSONObject();
            jsonBody.put("mobiles", mobiles);
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The access token goes in the query string, not in the body.
        String token = WBLApplication.getInstance().getToken();
        MyHttpUtil.request(MyHttpUtil.POST, this, "LocalContactActivity",
                "https://api.example/v1/user/contacts?access_token=" + token, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        List<Map<String, String>> registered = new ArrayList<>();
                        // When handleStatus rejects the status the list is still shown, with no
                        // one marked as registered.
                        if (StatusUtil.handleStatus(status, LocalContactActivity.this, msg)) {
                            JSONArray contacts = json.optJSONArray("contacts");
                            // A missing contacts array ends the loop at once and leaves registered
                            // empty.
                            for (int i = 0; contacts != null && i < contacts.length(); i++) {
                                JSONObject contact = contacts.optJSONObject(i);
                                // Entries that are not objects or have an empty mobile are
                                // skipped.
                                if (contact == null || contact.optString("mobile", "").length() == 0) {
                                    continue;
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("mobile", contact.optString("mobile"));
                                map.put("uqid", contact.optString("uqid"));
                                map.put("nickname", contact.optString("nickname"));
                                // A missing avatar becomes the text "null", not an empty string.
                                map.put("avatar", contact.optString("avatar", "null"));
                                registered.add(map);
                            }
                        }
                        showList(registered);
                    }

                    @Override
                    public void onFailure() {
                        // Without the server's answer every contact gets the SMS invite.
                        showList(new ArrayList<Map<String, String>>());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlelay_back_layout) {
            finish();
        }
    }
}
