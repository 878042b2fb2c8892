/*
 * Shows an H5 page in a web view whose address and starting header title come from the launching
 * Intent's "adH5" and "title" extras. Once the page loads, each title it reports replaces the
 * header text. The finish button asks the page to run its done() script, and the page itself can
 * close the activity through the web view's close callback, while the back icon simply finishes.
 * With no address, the activity shows a notice and finishes instead of loading anything.
 */
package com.veldavio.chain.module.newretail.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.widget.CommonX5WebView;
import com.veldavio.common.util.StringUtils;

/**
 * 添加行情的H5页面
 */

public class AddMarketActivity extends BaseActivity {

    private RelativeLayout headerLayout;
    private static final String TAG = AddMarketActivity.class.getSimpleName();

    private CommonX5WebView webView;

    private String h5Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_market);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setBackVisible(true);
        // A missing title extra becomes an empty header rather than null.
        String title = getIntent().getStringExtra("title");
        setHeaderTitle(StringUtils.isEmpty(title) ? "" : title);
        findViewById(R.id.tvFinish).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        headerLayout = findViewById(R.id.lyHeader);
        webView = (CommonX5WebView) findViewById(R.id.webView);
        // Of the page's operate callbacks, only onClose acts here, by finishing the activity; the
        // rest do nothing.
        webView.setOnOperateListener(new CommonX5WebView.OperateListener() {
            @Override
            public void onOpenUrl(String url, String title) {

            }

            @Override
            public void onLogin() {

            }

            @Override
            public void onShare(String shareUrl, String title, String shareContent) {

            }

            @Override
            public void onRegisterNavBtn(String typeNo) {

            }

            @Override
            public void onSetCache() {

            }

            @Override
            public void onGetCache() {

            }

            @Override
            public void onClose() {
                finish();
            }
        });

        webView.setOnProgressListener(new CommonX5WebView.ProgressListener() {
            @Override
            public void onProgressStart() {

            }

            @Override
            public void onProgressFinish() {

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setHeaderTitle(title);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the done() call in onClick to run, and LOAD_NO_CACHE makes
        // every load fetch the page anew instead of serving a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        h5Url = getIntent().getStringExtra("adH5");
        if (!StringUtils.isEmpty(h5Url)) {
            webView.loadUrl(h5Url);
        } else {
            showNotice("内容不存在");
            finish();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvFinish:
                // Runs the page's global done() function inside the web view; what it does is
                // decided by the page.
                webView.loadUrl("javascript:done()");//完成
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run even if initView never assigned the view. Stopping the
        // load, clearing child views and dropping the reference let the page be released with the
        // activity.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView = null;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
