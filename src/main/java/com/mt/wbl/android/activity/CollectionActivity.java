/*
 * Shows the user's favourite activities as a paged list, fetched with the app token, and opens an
 * activity's detail screen on tap. onCreate reads the token, asks for the first page, then builds
 * the adapter over the shared details list and wires the list callbacks. Pages come in through
 * CollectionPageResult, which appends to details. Pulling up asks for the next page after a 1.5
 * second delay through CollectionLoadMoreRunnable. A Player shared with the adapter plays voice
 * content and is stopped when the screen pauses or is destroyed.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.entity.Details;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.Player;
import com.mt.wbl.android.widget.CollectionListViewAdapter;
import com.mt.wbl.android.widget.VoicePlayClickListener;
import com.mt.wbl.android.widget.XListView.XListView;
import com.mt.wbl.android.widget.XListView.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements OnClickListener, OnItemClickListener, IXListViewListener {

    XListView lvCollection;
    LinearLayout llCollection;
    CollectionListViewAdapter adapter;
    /**
     * Backing list of the adapter; an item's index is its list position minus one, because the
     * list puts a header at position 0.
     */
    List<Details> details = new ArrayList<Details>();
    /**
     * An empty string means the first page, and loadList then leaves out the last_id parameter.
     */
    String lastId = "";
    private Handler mHandler = new Handler();
    private Intent intent;
    private String source = "collection";
    public Player player;
    private String token;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collection);
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        token = WBLApplication.getInstance().getToken();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在刷新...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadList(lastId);
        initView();
        setListeners();
    }

    public void initView() {
        setTitle("收藏", true, false);
        player = new Player(this);
        adapter = new CollectionListViewAdapter(this, details, player);
        lvCollection.setAdapter(adapter);
        lvCollection.setXListViewListener(this);
        lvCollection.setOnItemClickListener(this);
        // Only pulling up is enabled, so new data arrives through onLoadMore and onRefresh is left
        // empty.
        lvCollection.setPullRefreshEnable(false);
        lvCollection.setPullLoadEnable(true);
        lvCollection.setVisibility(View.GONE);
        llCollection.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳过列表头和加载更多的底部
        if (position != details.size() + 1 && position != 0) {
            // With three items, positions 1 to 3 map to details indexes 0 to 2, while position 4
            // is the footer and is skipped.
            openDetail(details.get(position - 1));
        }
    }


    private void openDetail(Details detail) {
        intent = new Intent(this, ActivityDetailActivity.class);
        intent.putExtra("act_id", detail.getAct_id());
        // Tells the detail screen it was opened from the favourites list; the value is the fixed
        // string collection.
        intent.putExtra("collection", source);
        startActivity(intent);
    }

    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
    }


    /**
     * 加载收藏列表
     *
     * @param lastId 上一页最后一条的act_id，为空时加载第一页
     */
    final void loadList(String lastId) {
        // For example, a lastId of 42 adds last_id=42 after the token; an empty lastId drops that
        // parameter, so the first page is requested.
        String url = "https://api.wangbuliao.me/wbl/v1/activity/favorite-list?access_token=" + token + "&last_id=" + lastId;
        if (lastId.equals("")) {
            url = "https://api.wangbuliao.me/wbl/v1/activity/favorite-list?access_token=" + token;
        }
        requestParams = new RequestParams();

        // CollectionPageResult appends the returned page to details.
        MyHttpUtil.request(MyHttpUtil.GET, this, "CollectionActivity", url, requestParams, new CollectionPageResult(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Waits 1.5 seconds, then CollectionLoadMoreRunnable requests the page after the last visible
        // item.
        mHandler.postDelayed(new CollectionLoadMoreRunnable(this), 1500);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Voice playback started from a list item is tracked in static fields of
        // VoicePlayClickListener, so it is stopped here as well as the local player.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        player.stop();
    }

    @Override
    protected void onDestroy() {
        // A load-more still waiting must not run for a closed screen.
        mHandler.removeCallbacksAndMessages(null);
        player.stop();
        super.onDestroy();
    }

}
