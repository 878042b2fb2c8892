/*
 * Shows one web page in a WebView under a header with a back button; the header string resource
 * and the page address come from the constructor. onCreate builds the WebView with JavaScript on
 * and caching off, installs clients that keep every navigation inside this view and hide the
 * loading indicator when a page finishes, then loads the address. onDestroy detaches and destroys
 * the view.
 */
package com.veldavio.chain.module.me.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;

/**
 * 用户协议
 */
public class UserProtocolActivity extends BaseActivity {

    private WebView webView;
    /**
     * Read through getString in onCreate, so it must be a string resource id.
     */
    private final int titleRes;
    private final String pageUrl;

    /**
     * Android creates activities through a public no-argument constructor, so this one supplies
     * the default title and address.
     */
    public UserProtocolActivity() {
        this(R.string.title_user_protocol, "https://h5.app.example/#/protocol");
    }

    /** A page of the same form as this one, with its own title and address. */
    protected UserProtocolActivity(int titleRes, String pageUrl) {
        this.titleRes = titleRes;
        this.pageUrl = pageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setBackVisible(true);
        setHeaderTitle(getString(titleRes));
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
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

            // Every link followed in the page is loaded into this same WebView, and returning true
            // tells the WebView the navigation was handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

        webView.loadUrl(pageUrl);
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
        // After the base teardown, the WebView is removed from its parent layout, then stopped,
        // emptied and destroyed. Setting the field to null lets a repeated call skip the whole
        // block.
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
