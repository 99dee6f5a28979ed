/*
 * Shows a web page whose title and address come from the launching intent, which initIntent
 * builds. initView finds the WebView and configures it, then initData reads the extras and loads
 * the page. webViewDetail must therefore be set in initView before putContent uses it.
 */
package com.renrevia.renrevia.page.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.databinding.ActivityBaseWebViewBinding;

public class BaseWebViewActivity extends BaseRenreViaActivity {

    protected ActivityBaseWebViewBinding baseWebViewBinding;

    protected WebView webViewDetail;      // WebView

    private String title;       // 标题
    private String url;         // 网页链接

    /**
     * 页面跳转路由
     */
    public static Intent initIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        // The keys "title" and "url" must match the ones read back in putContent.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        webViewDetail = findViewById(R.id.web_view_detail);
        initWebView();
    }

    @Override
    protected void initData() {
        super.initData();
        putContent();
    }

    /**
     * 数据初始化
     */
    protected void putContent() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // An absent or empty title keeps the default title, and an absent or empty url loads
        // nothing.
        if (!TextUtils.isEmpty(title)) {
            setTitleContent(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webViewDetail.loadUrl(url);
        }
    }

    /**
     * WebView配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webViewDetail.setWebViewClient(new WebViewClient());
        webViewDetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webViewDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected int getContentViewId() {
        // The content view is set directly from the binding; the -1 returned is not a layout
        // resource id.
        baseWebViewBinding = ActivityBaseWebViewBinding.inflate(getLayoutInflater());
        setContentView(baseWebViewBinding.getRoot());
        return -1;
    }
}
