/*
 * Opens a map route-planning page in a WebView, with the destination taken from the address,
 * longitude and latitude extras of the launching intent.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalviren.fzuxiaoyoutong.R;

public class NavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        Toolbar mToolbar = this.findViewById(R.id.navigation_title);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);  // 添加返回键按钮
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView mWebView = this.findViewById(R.id.navigation_map);
        // The map page needs JavaScript and may open windows on its own.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // links to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        Intent intent = getIntent();

        // The float extras fall back to the given defaults when the intent does not carry them, so
        // a route is always requested; the address is encoded, and left empty when it is missing.
        String address = intent.getStringExtra("address");
        mWebView.loadUrl("https://apis.map.qq.com/tools/routeplan/eword=" + (address == null ? "" : Uri.encode(address)) +
                "&epointx=" + intent.getFloatExtra("longitude", 116.3971f) + "&epointy=" + intent.getFloatExtra("latitude", 39.9172f) +
                "?referer=myapp&key=YOUR_QQ_MAP_KEY ");
    }
}
