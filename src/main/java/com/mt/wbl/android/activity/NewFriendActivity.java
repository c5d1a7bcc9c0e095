/*
 * Shows friend requests kept in the local RequestDao and lets the user refresh them from the
 * server or delete them. A pull-to-refresh posts loadRequests after a short delay. Its reply is
 * saved request by request, then the whole list is reread from the DAO and handed to the adapter.
 * List rows are shifted by two: positions 0 and 1 are not requests, and position 1 opens
 * LocalContactActivity. A long press on a request opens a dialog. Its confirm button removes the
 * request locally and, for a request still in status 0, tells the server to deny it.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.entity.FriendRequest;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.NewFriendAdapter;
import com.mt.wbl.android.widget.XListView.XListView;
import com.mt.wbl.android.widget.XListView.XListView.IXListViewListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IXListViewListener {

    XListView listView;

    List<FriendRequest> requests;
    RequestDao requestDao;
    NewFriendAdapter adapter;
    /**
     * Guards against overlapping loads: onRefresh clears it when it posts a load, and both
     * callbacks of loadRequests set it back.
     */
    boolean refreshEnabled = true;

    /**
     * Delays loadRequestsTask on the main thread. onDestroy removes the task, so a pending load
     * does not run after the activity is gone.
     */
    private Handler mHandler = new Handler();
    private Runnable loadRequestsTask = new Runnable() {

        @Override
        public void run() {
            loadRequests();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        ButterKnife.inject(this);

        setStatusBarTint("#4ace7e");

        initView();
        setListeners();
    }

    public void initView() {
        setTitle("新的朋友", true, false);
        requestDao = new RequestDao(this);
        // Requests already stored locally show at once; the server is only asked on a pull.
        requests = requestDao.getAllRequests();
        adapter = new NewFriendAdapter(this, requests);
        listView.setAdapter(adapter);
    }

    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(this);
        // Load-more is off, so onLoadMore has nothing to do.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map to requests two places down: for example, position 4 opens the request at index
        // 2. Position 0 does nothing.
        if (position == 1) {
            startActivity(new Intent(NewFriendActivity.this, LocalContactActivity.class));
        } else if (position != 0 && requests.size() != 0) {
            openFriendInfo(requests.get(position - 2).getUqid());
        }
    }

    /**
     * Show Request Dialog
     */
    private void showRequestDialog(final int position) {
        final FriendRequest request = requests.get(position);

        // setContentView is called after show, because an AlertDialog installs its own content
        // when first shown and would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(
                this, R.style.NoTitleDialogStyle).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_request);

        final TextView negativeBtn = (TextView) dialog.findViewById(R.id.negative_btn);
        final TextView positiveBtn = (TextView) dialog.findViewById(R.id.positive_btn);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // request was read before the list changed, so its uqid and status can still be
                // used after requests.remove(position).
                requestDao.deleteRequest(request.getUqid());
                requests.remove(position);
                adapter.notifyDataSetChanged();

                // Only requests in status 0 are denied on the server; loadRequests gives that
                // status to every request it saves. Other requests are just deleted locally.
                if (request.getStatus() == 0) {
                    denyFriend(request.getUqid());
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deny Friend
     */
    final void denyFriend(String uqid) {
        try {
            final String accessToken = WBLApplication.getInstance().getToken();
            String url = String.format("https://api.app.example/wbl/v1/relation/deny-friend?access_token=%s", accessToken);
            // Sends {"friend_uqid": uqid} as the POST body. jsonBody and requestParams are fields
            // shared with loadRequests, not locals.
            jsonBody = new JSONObject();
            jsonBody.put("friend_uqid", uqid);
            setRequestBody(jsonBody);
            MyHttpUtil.request(MyHttpUtil.POST, NewFriendActivity.this, "NewFriendActivity", url, requestParams,
                    new SuccessResult() {
                        @Override
                        public void onSuccess(JSONObject response, String message, int code) {
                            // The result of handleStatus is not used and onFailure is empty, so
                            // the local deletion stands either way.
                            StatusUtil.handleStatus(code, NewFriendActivity.this, message);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not requests, so returning false leaves the press unhandled.
        // Otherwise position 3, for example, opens the dialog for index 1.
        if (position == 1 || position == 0) {
            return false;
        }

        showRequestDialog(position - 2);
        return true;
    }

    /**
     * Open Friend Info
     */
    private void openFriendInfo(String uqid) {
        Intent intent = new Intent(NewFriendActivity.this, FriendInfoActivity.class);
        intent.putExtra("uqid", uqid);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (refreshEnabled) {
            mHandler.postDelayed(loadRequestsTask, 500);
            refreshEnabled = false;
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(loadRequestsTask);
    }

    /**
     * Load Requests from Server
     */
    final void loadRequests() {
        final String accessToken = WBLApplication.getInstance().getToken();
        String url = "https://api.app.example/wbl/v1/relation/friend-requests?access_token=" + accessToken;
        // The GET uses a fresh, empty RequestParams, which replaces the shared field.
        requestParams = new RequestParams();
        MyHttpUtil.request(MyHttpUtil.GET, NewFriendActivity.this, "NewFriendActivity",
                url, requestParams,
                new SuccessResult() {
                    @Override
                    public void onSuccess(JSONObject response, String message, int code) {
                        // Parsing runs only when handleStatus accepts the code.
                        if (StatusUtil.handleStatus(code, NewFriendActivity.this, message)) {
                            try {
                                JSONArray requestArray = response
                                        .getJSONArray("friend_requests");
                                for (int i = 0; i < requestArray.length(); i++) {
                                    jsonBody = requestArray.getJSONObject(i);

                                    // Each request is stored with status 0, which makes it
                                    // deniable from the dialog. A JSONException stops the loop,
                                    // leaving earlier items saved and skipping the reload below.
                                    FriendRequest request = new FriendRequest(
                                            jsonBody.getString("uqid"),
                                            jsonBody.getString("nickname"),
                                            jsonBody.getLong("time"),
                                            jsonBody.getString("avatar"),
                                            0
                                    );
                                    requestDao.saveRequest(request);
                                }
                                // The list is reread from the DAO rather than built from the
                                // reply, so stored and new requests show together. An empty result
                                // leaves the adapter as it was.
                                requests = requestDao.getAllRequests();
                                if (requests.size() != 0) {
                                    adapter.updateRequests(requests);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Ends the refresh whatever the answer, so the next pull loads again.
                        refreshEnabled = true;
                        listView.stopRefresh();
                    }

                    @Override
                    public void onFailure() {
                        // Same reset as on success, so a failed pull does not lock out later
                        // refreshes.
                        refreshEnabled = true;
                        listView.stopRefresh();
                    }
                });
    }
}
