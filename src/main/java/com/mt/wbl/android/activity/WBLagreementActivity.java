/*
 * Displays the agreement page from a bundled asset file in a WebView, under a title bar whose back
 * control closes the screen. onCreate must inflate the layout before ButterKnife binds webView.
 * Binding must come before initView, which loads the page into it.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mt.wbl.android.R;

public class WBLagreementActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.wv_info)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_webview);
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");
        initView();
        initListeners();
    }

    public void initView()
    {
        setTitle("忘不了协议",true,false);
        webView.loadUrl("file:///android_asset/wbl_agreement.htm");
    }

    public void initListeners()
    {
        // titleLeftLayout is inherited from BaseActivity, and onClick finishes the activity for
        // the view with id titlelay_back_layout.
        titleLeftLayout.setOnClickListener(this);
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
    protected void onDestroy() {
        super.onDestroy();
        // The WebView's child views are removed and the WebView is destroyed when the activity
        // ends. Nulling the field marks it as released, and the null check keeps this teardown
        // from running twice.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
