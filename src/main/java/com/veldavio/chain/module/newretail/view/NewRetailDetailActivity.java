/*
 * Shows a retail H5 page in a web view, taking its address from the "adH5" extra and its first
 * header title from "title", then replacing the header text with each title the page reports.
 * Product detail pages hide the native header, and any other page keeps it visible. Without an
 * address, the activity shows a notice and finishes.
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
 * 新零售详情
 */

public class NewRetailDetailActivity extends BaseActivity {

    private static final String TAG = NewRetailDetailActivity.class.getSimpleName();

    private RelativeLayout headerLayout;

    private CommonX5WebView webView;

    private String h5Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newretail_detail);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setBackVisible(true);
        String title = getIntent().getStringExtra("title");
        // A missing title gives an empty header until the page reports one.
        setHeaderTitle(StringUtils.isEmpty(title) ? "" : title);
        headerLayout = findViewById(R.id.lyHeader);
        webView = (CommonX5WebView) findViewById(R.id.webView);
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
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        h5Url = getIntent().getStringExtra("adH5");
        if (!StringUtils.isEmpty(h5Url)) {
            // Any address containing productDetails.html, including one with query parameters
            // after it, hides the native header bar; the cart page and all other pages keep it.
            if (h5Url.contains("productDetails.html")) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(h5Url);
        } else {
            showNotice("内容不存在");
            finish();
        }
    }

    @Override
    protected void initListener() {
        // The header's back button finishes the activity rather than stepping back through the
        // page's web history.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and drops the view only if initView assigned it, so the page can be
        // released along with the activity.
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
