/*
 * Contacts screen that places TabContactFragment in fl_contact_container and closes when the title
 * bar's back area is tapped.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;

import com.mt.wbl.android.R;

/**
 * 通讯录: hosts TabContactFragment under the title bar.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setStatusBarTint("#4ace7e");
        setTitle("通讯录", true, false);
        titleLeftLayout.setOnClickListener(this);
        // Only a fresh start creates the fragment. After recreation, the fragment manager has
        // already restored the existing one with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_contact_container, new TabContactFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlelay_back_layout) {
            finish();
        }
    }
}
