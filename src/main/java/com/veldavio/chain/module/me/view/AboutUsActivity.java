/*
 * Shows the about page by loading a remote web page into a WebView, passing the app's version name
 * as the versionId query parameter. The WebViewClient keeps every navigated link inside the same
 * WebView, calls showError with an empty message when a page starts and calls hideLoading when it
 * finishes. The activity has no presenter, and onDestroy detaches and destroys the WebView and
 * drops its reference.
 */
package com.veldavio.chain.module.me.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_about_us));
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached content, so
        // page edits show on the next open.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
        webSettings.setJavaScriptEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            //页面开始加载的时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showError("");
            }
            //页面结束时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps navigation inside
                // this WebView instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

        });

        Log.e("TAG", "version code:" + ChainApplication.getInstance().getVersionName());
        webView.loadUrl(String.format("https://h5.app.example/#/about?versionId=%s",
                ChainApplication.getInstance().getVersionName()));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除并销毁WebView
        if (webView != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

}
