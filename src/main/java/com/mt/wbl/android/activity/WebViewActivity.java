/*
 * Shows an activity's web page inside the app by appending the "act_id" extra to a fixed page
 * address and loading it with JavaScript on. The back key first walks back through the page
 * history. onDestroy tears the WebView down.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mt.wbl.android.R;

/**
 * 官方活动: the web page of an official activity (extra "act_id"), opened from a push.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setStatusBarTint("#4ace7e");
        setTitle("活动详情", true, false);
        titleLeftLayout.setOnClickListener(this);

        String actId = getIntent().getStringExtra("act_id");
        if (actId == null) {
            // Without an id there is no page, so the screen closes before the WebView is looked
            // up; webView stays null, which onKeyDown and onDestroy check.
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.wv_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://www.app.example/activity/" + actId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the page has history; otherwise the normal key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlelay_back_layout) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
