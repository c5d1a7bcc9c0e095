/*
 * Builds the payer list from the stored contact items and drops the letter heading rows. It shows
 * the friends through ContactAdapter, with an empty view for no friends. On a tap it sends the
 * chosen friend back to the caller and closes.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.entity.UserInfo;
import com.mt.wbl.android.widget.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择付款人: lists the friends (no letter rows) and returns the one tapped as extra "userInfo"
 * (a UserInfo) with RESULT_OK.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView friendList;
    TextView emptyText;
    /**
     * Holds exactly the rows the adapter shows, in the same order, so a tapped position indexes it
     * directly.
     */
    private List<Item> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setStatusBarTint("#4ace7e");
        setTitle("选择付款人", true, false);
        titleLeftLayout.setOnClickListener(this);

        friendList = (ListView) findViewById(R.id.lv_payment_friends);
        emptyText = (TextView) findViewById(R.id.tv_payment_empty);

        // getSortedItems mixes heading rows with friend rows, and isTitle() marks the headings,
        // which are skipped. For example, [heading, friend1, heading, friend2] becomes [friend1,
        // friend2].
        for (Item item : new ItemDao(this).getSortedItems()) {
            if (!item.isTitle()) {
                // The adapter compares avatar and sign with the text "null"; a real null would throw.
                if (item.getAvatar() == null) {
                    item.setAvatar("null");
                }
                if (item.getSign() == null) {
                    item.setSign("null");
                }
                friends.add(item);
            }
        }
        friendList.setEmptyView(emptyText);
        friendList.setAdapter(new ContactAdapter(this, friends));
        friendList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = friends.get(position);
        // The avatar comes from the item after the substitution above, so a friend without an
        // avatar is returned with the text "null", not a null reference.
        UserInfo payer = new UserInfo(item.getUqid(), item.getContent(), item.getAvatar());
        Intent data = new Intent();
        data.putExtra("userInfo", payer);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlelay_back_layout) {
            finish();
        }
    }
}
