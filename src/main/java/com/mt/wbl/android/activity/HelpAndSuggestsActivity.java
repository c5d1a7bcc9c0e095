/*
 * Shows a help page from the app's assets in a WebView under a title bar whose back area closes
 * the screen.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mt.wbl.android.R;

/**
 * 帮助: shows the bundled help page. The isGuide extra that About passes is not used.
 */
public class HelpAndSuggestsActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_suggests);
        setStatusBarTint("#4ace7e");
        setTitle("帮助", true, false);
        titleLeftLayout.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_help);
        // The asset scheme loads the page from the APK's own assets folder, so it shows without a
        // network.
        webView.loadUrl("file:///android_asset/wbl_help.htm");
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
            // Child views are removed and the WebView destroyed after the activity's own teardown,
            // and the field is nulled so a repeated call does nothing.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
