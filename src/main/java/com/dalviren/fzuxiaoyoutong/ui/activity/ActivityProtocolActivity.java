/*
 * Shows the activity publishing agreement: onCreate sets the layout, then initViews wires the
 * toolbar's back button and loads URLStr.protocolUrl into a WebView that allows JavaScript and
 * script-opened windows.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.macro.URLStr;

/**
 * 活动发布协议
 */
public class ActivityProtocolActivity extends AppCompatActivity {

    private void initViews() {
        // 初始化标题栏
        Toolbar toolbar = findViewById(R.id.activity_protocol_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new ProtocolBackListener(ActivityProtocolActivity.this));
        WebView webView = findViewById(R.id.protocol_webview);
        // 允许使用js
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许是用js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(URLStr.protocolUrl);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acitivity_protocol);
        initViews();
    }
}
