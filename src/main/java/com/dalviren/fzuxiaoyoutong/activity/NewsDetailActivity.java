/*
 * Shows the page whose address is passed in the intent extra "url" in a WebView, with a toolbar
 * back button that closes the screen.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 新闻详情：在WebView中打开传入的新闻页面地址（extra "url"）
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Toolbar mToolbar = this.findViewById(R.id.news_detail_title);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);  // 添加返回键按钮
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView mWebView = this.findViewById(R.id.news_detail_web);
        // Setting a WebViewClient keeps links loading inside this WebView instead of handing them
        // to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
