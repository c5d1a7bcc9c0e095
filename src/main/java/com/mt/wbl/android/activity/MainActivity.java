package com.mt.wbl.android.activity;

import android.os.Bundle;

import com.mt.wbl.android.R;

/**
 * 主页面: the tab host that the sign-in, chat, create and reminder screens return to.
 */
public class MainActivity extends BaseActivity {

    /** The running main screen; the password screen finishes it when signing out. */
    public static MainActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        setStatusBarTint("#4ace7e");
    }
}
