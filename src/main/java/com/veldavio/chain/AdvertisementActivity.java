/*
 * Shows one web page in a CommonX5WebView, either the page at the "adH5" URL or the HTML passed in
 * "rich_content", under a title taken from the extras. The page's script reaches the app in two
 * ways: through the OperateListener callbacks, which open login, open a further page in a new copy
 * of this screen or close it, and through the injected jsInterface object, whose toPay starts the
 * payment screen. onDestroy tears the web view down.
 */
package com.veldavio.chain;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebSettings;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.pay.view.PayActivity;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.widget.CommonX5WebView;
import com.veldavio.common.util.StringUtils;

/**
 * 活动、H5页面
 * Extras: "title", "adH5" (page url) and "rich_content" (html shown instead of the page when not empty).
 */
public class AdvertisementActivity extends BaseActivity {

    private CommonX5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen is driven only by its intent extras and the web view.
        return null;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setBackVisible(true);
        String title = getIntent().getStringExtra("title");
        // A missing title shows as an empty header rather than null.
        setHeaderTitle(StringUtils.isEmpty(title) ? "" : title);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network, so a changed page is never served stale
        // from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Added before the load below so that the page's script finds jsInterface when it runs.
        webView.addJavascriptInterface(new PayInterface(), "jsInterface");
        webView.setOnOperateListener(new CommonX5WebView.OperateListener() {
            @Override
            public void onLogin() {
                UserSession.getInstance().openLogin(AdvertisementActivity.this);
            }

            @Override
            public void onRegisterNavBtn(String name) {
            }

            @Override
            public void onOpenUrl(String url, String title) {
                // Each link the page opens stacks another AdvertisementActivity, and back returns
                // to this page as it was.
                Intent intent = new Intent(AdvertisementActivity.this, AdvertisementActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("adH5", url);
                startActivity(intent);
            }

            @Override
            public void onShare(String text, String title, String url) {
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
        String richContent = getIntent().getStringExtra("rich_content");
        String h5Url = getIntent().getStringExtra("adH5");
        // Rich content wins whenever it is non-empty, and adH5 is then ignored.
        if (!StringUtils.isEmpty(richContent)) {
            // The HTML string is rendered directly, with no base URL for relative links.
            webView.loadDataWithBaseURL(null, richContent, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(h5Url);
        }
    }

    @Override
    protected void initListener() {
    }

    /**
     * The membership page's bridge, as on InvitationUserActivity: its buy button opens the payment
     * screen, which closes this page once paid.
     */
    public class PayInterface {
        /**
         * Only methods carrying this annotation are reachable from the page's script, which calls
         * this one as jsInterface.toPay() with no arguments.
         */
        @JavascriptInterface
        public void toPay() {
            startActivity(new Intent(AdvertisementActivity.this, PayActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if initView never ran; the page is stopped and its child views removed before
        // destroy, and the field is cleared so nothing touches the destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
