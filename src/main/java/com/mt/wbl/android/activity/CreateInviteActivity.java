/*
 * Lets the user pick friends from the locally stored contact list, then returns or submits the
 * choice. onCreate loads the sorted items from ItemDao, normalises them, marks the people already
 * chosen as selected, and wires two views to the same state: the list shows every item with its
 * select flag, and the grid shows the selected list. toggle is the only place that changes the
 * selection. It keeps Item.select and selected in step before refresh redraws both views. confirm
 * merges the incoming list with the current selection and either returns it or, in invite mode,
 * first sends only the newcomers.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.UserInfo;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.widget.InviteContactAdapter;
import com.mt.wbl.android.widget.InviteGridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友: picks invitees among the friends. The selected names show in a grid above the list.
 * <p>
 * Extras: "userInfo_list" (the UserInfos already chosen), and from the detail screen "type" =
 * "invite", "act_id" and "host_uqid". Returns "userInfo_list" with RESULT_OK. In invite mode the
 * people already invited and the host can't be removed, and the new ones are sent to
 * POST /v1/activity/{act_id}/invite before returning.
 */
public class CreateInviteActivity extends BaseActivity implements View.OnClickListener {

    GridView selectedGrid;
    ListView friendList;
    Button confirmButton;

    /**
     * True only when type is exactly "invite"; a missing type means plain selection.
     */
    private boolean inviteMode;
    /**
     * Read only to build the invite request path.
     */
    private String actId;
    /** The list passed in; people who are not friends stay in it untouched. */
    private List<UserInfo> chosen;
    /** Friends plus letter rows, as ItemDao sorts them. */
    private List<Item> items;
    /** Selected friends in the order they were chosen. */
    private List<Item> selected = new ArrayList<>();
    /** uqids that can't be unselected (invite mode only). */
    private Set<String> locked = new HashSet<>();
    private InviteContactAdapter contactAdapter;
    private InviteGridViewAdapter gridAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invite);
        setStatusBarTint("#4ace7e");
        setTitle("邀请好友", true, false);

        selectedGrid = (GridView) findViewById(R.id.gv_create_invite_selected);
        friendList = (ListView) findViewById(R.id.lv_create_invite_friends);
        confirmButton = (Button) findViewById(R.id.btn_create_invite_confirm);

        Intent intent = getIntent();
        inviteMode = "invite".equals(intent.getStringExtra("type"));
        actId = intent.getStringExtra("act_id");
        chosen = (List<UserInfo>) intent.getSerializableExtra("userInfo_list");
        // A missing extra becomes an empty list, so the later loops need no null checks.
        if (chosen == null) {
            chosen = new ArrayList<>();
        }
        if (inviteMode) {
            // In invite mode everyone passed in is locked, including people who are not in the
            // friend list.
            for (UserInfo info : chosen) {
                locked.add(info.getUqid());
            }
            String hostUqid = intent.getStringExtra("host_uqid");
            if (hostUqid != null) {
                locked.add(hostUqid);
            }
        }

        // Items include letter title rows. The list view's click positions index straight into
        // this same list, which the adapter also shows.
        items = new ItemDao(this).getSortedItems();
        for (Item item : items) {
            // The adapter compares avatar and sign with the text "null"; a real null would throw.
            if (item.getAvatar() == null) {
                item.setAvatar("null");
            }
            if (item.getSign() == null) {
                item.setSign("null");
            }
            // Every item starts unselected, so only the incoming list decides the initial
            // selection.
            item.setSelect(false);
        }
        // Already chosen friends start selected, in the order they were chosen.
        for (UserInfo info : chosen) {
            Item item = findItem(info.getUqid());
            // The getSelect check skips a uqid that appears twice in chosen, so selected holds
            // each friend once.
            if (item != null && !item.getSelect()) {
                item.setSelect(true);
                selected.add(item);
            }
        }
        // The host is locked but not shown as chosen unless passed in the list.
        contactAdapter = new InviteContactAdapter(this, items);
        gridAdapter = new InviteGridViewAdapter(this, selected);
        friendList.setAdapter(contactAdapter);
        selectedGrid.setAdapter(gridAdapter);

        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                if (!item.isTitle()) {
                    toggle(item);
                }
            }
        });
        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the grid unselects it through the same path; a locked chip
                // only shows the toast.
                toggle(selected.get(position));
            }
        });
        titleLeftLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        refresh();
    }

    private Item findItem(String uqid) {
        // A null uqid matches nothing, so such an entry is treated like a non-friend in confirm.
        if (uqid == null) {
            return null;
        }
        for (Item item : items) {
            // Title rows are never matched, whatever their uqid.
            if (!item.isTitle() && uqid.equals(item.getUqid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Selects or unselects a friend; locked ones only get a toast.
     */
    private void toggle(Item item) {
        // The lock check comes first. A locked friend can't be unselected, and a locked one who
        // isn't selected, such as the host, can't be selected.
        if (locked.contains(item.getUqid())) {
            ToastUtil.showToastCompat(this, "已邀请");
            return;
        }
        if (item.getSelect()) {
            item.setSelect(false);
            selected.remove(item);
        } else {
            item.setSelect(true);
            selected.add(item);
        }
        refresh();
    }

    private void refresh() {
        contactAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        // The grid is hidden while empty, and the button shows the count; with three selected it
        // reads 确定(3).
        selectedGrid.setVisibility(selected.isEmpty() ? View.GONE : View.VISIBLE);
        confirmButton.setText("确定(" + selected.size() + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            case R.id.btn_create_invite_confirm:
                confirm();
                break;
        }
    }

    /**
     * Builds the result: the chosen people still selected (or not friends), then the new ones.
     */
    private void confirm() {
        final ArrayList<UserInfo> result = new ArrayList<>();
        Set<String> inResult = new HashSet<>();
        // Incoming people stay if they are not friends or are still selected, and a friend
        // unselected here is dropped. For example, with chosen = A (friend, unselected) and B (not
        // a friend), only B is kept.
        for (UserInfo info : chosen) {
            Item item = findItem(info.getUqid());
            if (item == null || item.getSelect()) {
                result.add(info);
                inResult.add(info.getUqid());
            }
        }
        List<String> newUqids = new ArrayList<>();
        // Friends selected here but not in the incoming list are appended in selection order, with
        // 0 as the last UserInfo argument, and only these count as new invitees.
        for (Item item : selected) {
            if (!inResult.contains(item.getUqid())) {
                result.add(new UserInfo(item.getUqid(), item.getContent(), item.getAvatar(), 0));
                inResult.add(item.getUqid());
                newUqids.add(item.getUqid());
            }
        }
        // Outside invite mode the list is returned at once, with no request.
        if (!inviteMode) {
            finishWith(result);
        } else if (newUqids.isEmpty()) {
            // Nothing new to invite: the screen closes without setting a result, so the caller
            // receives RESULT_CANCELED.
            finish();
        } else {
            invite(newUqids, result);
        }
    }

    /**
     * POST /v1/activity/{act_id}/invite {attendees:"u1,u2"}; returns the list once accepted.
     */
    private void invite(List<String> uqids, final ArrayList<UserInfo> result) {
        // Joins the uqids with commas and no spaces, so [u1, u2] gives "u1,u2".
        StringBuilder attendees = new StringBuilder();
        for (String uqid : uqids) {
            if (attendees.length() > 0) {
                attendees.append(",");
            }
            attendees.append(uqid);
        }
        try {
            jsonBody = new JSONObject();
            jsonBody.put("attendees", attendees.toString());
            setRequestBody(jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error stops here; nothing is sent and the screen stays open.
            return;
        }
        String token = WBLApplication.getInstance().getToken();
        MyHttpUtil.request(MyHttpUtil.POST, this, "CreateInviteActivity",
                "https://api.example/v1/activity/" + actId + "/invite?access_token=" + token, requestParams,
                new MyHttpUtil.SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject json, String msg, int status) {
                        // The list is returned only when handleStatus accepts the status;
                        // otherwise the screen stays open.
                        if (StatusUtil.handleStatus(status, CreateInviteActivity.this, msg)) {
                            ToastUtil.showToastCompat(CreateInviteActivity.this, "邀请成功");
                            finishWith(result);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    private void finishWith(ArrayList<UserInfo> result) {
        Intent data = new Intent();
        // ArrayList is Serializable, so the whole list travels in the intent as one extra.
        data.putExtra("userInfo_list", (Serializable) result);
        setResult(RESULT_OK, data);
        finish();
    }
}
