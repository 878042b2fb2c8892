package com.veldavio.chain.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URI;

public class CommonX5WebView extends WebView {

    private static final String TAG = CommonX5WebView.class.getSimpleName();

    /**
     * Both layout constructors end in initWebView, so inflated and code-built instances share the
     * same settings and client.
     */
    public CommonX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public CommonX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    public CommonX5WebView(Context context, boolean isInsturment) {
        super(context);
        this.flag = isInsturment;
        initWebView(context);
    }

    private void initWebView(Context context) {
        getSettings().setJavaScriptEnabled(true);
        //编码
        getSettings().setDefaultTextEncodingName("UTF-8");
        // shouldOverrideUrlLoading returns true on every path, so the engine never loads a URL on
        // its own; this client either dispatches it or calls loadUrl itself.
        setWebViewClient(new WebViewClient() {

            //          最基础的拦截
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading" + url);

                // Custom scheme: the host picks the action and the query carries its arguments,
                // parsed by index arithmetic rather than by key name.
                if (url.startsWith("plugin://")) {
                    try {
                        URI pUrl = null;
                        try {
                            pUrl = new URI(url);
                            Log.e(TAG, "pUrl.getHost" + pUrl.getHost());

                            String query;
                            switch (pUrl.getHost()) {
                                case "openWeb":
                                    query = pUrl.getQuery();
                                    Log.e(TAG, "openWeb--------" + query);
                                    if (operateListener != null) {
                                        // First argument runs from the first '=' to the first '&',
                                        // second from the last '=' to the end; for a=x&b=y that
                                        // gives x and y. No '&' makes substring throw, and a
                                        // missing query gives null and a NullPointerException.
                                        operateListener.onOpenUrl(query.substring(query.indexOf("=") + 1, query.indexOf("&")), query.substring(query.lastIndexOf("=") + 1, query.length()));
                                    }
                                    break;
                                case "openLogin":
                                    Log.e(TAG, "openLogin--------");
                                    if (operateListener != null) {
                                        operateListener.onLogin();
                                    }
                                    break;
                                case "share":
                                    Log.e(TAG, "share--------");
                                    query = pUrl.getQuery();
                                    Log.e(TAG, "openWeb--------" + query);
                                    if (operateListener != null) {
                                        // First '=' to first '&', then six characters past the
                                        // last title= up to the last '&', then after the last '='.
                                        // For text=hi&title=T&url=u, title= starts at 8, so 14 to
                                        // 15 yields T; the result is hi, T, u.
                                        operateListener.onShare(query.substring(query.indexOf("=") + 1, query.indexOf("&")), query.substring(query.lastIndexOf("title=") + 6, query.lastIndexOf("&")), query.substring(query.lastIndexOf("=") + 1, query.length()));
                                    }
                                    break;
                                case "registerNavBtn":
                                    Log.e(TAG, "registerNavBtn--------");
                                    query = pUrl.getQuery();
                                    if (operateListener != null) {
                                        // Takes only the value between the first '=' and the first
                                        // '&', so the query needs at least two parameters.
                                        operateListener.onRegisterNavBtn(query.substring(query.indexOf("=") + 1, query.indexOf("&")));
                                    }
                                    break;
                                case "setCache":
                                    Log.e(TAG, "setCache--------");
                                    if (operateListener != null) {
                                        operateListener.onSetCache();
                                    }
                                    break;
                                case "getCache":
                                    Log.e(TAG, "getCache--------");
                                    if (operateListener != null) {
                                        operateListener.onGetCache();
                                    }
                                    break;
                                case "close":
                                    Log.e(TAG, "getCache--------");
                                    if (operateListener != null) {
                                        operateListener.onClose();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable ignored) {
                    }
                    //无论什么时候，只要是我们自定义的URL一定要在这里 return true
                    return true;
                }
                // These URLs go to the listener with an empty title and are not loaded here, so
                // with no listener nothing happens. URLs with the excluded prefix skip this
                // branch.
                if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) && !url.startsWith("http://express.example")) {
                    Log.e(TAG, "url" + url);
                    if (operateListener != null) {
                        operateListener.onOpenUrl(url, "");
                    }
                    return true;
                }
                // Any other scheme, plus the excluded prefix, loads inside this same view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                if (progressListener != null) {
                    progressListener.onProgressStart();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (progressListener != null) {
                    progressListener.onProgressFinish();
                }
            }

        });
    }

    private boolean flag = false;

    /**
     * Optional; when null, page start and finish go unreported.
     */
    private CommonX5WebView.ProgressListener progressListener;

    /**
     * Optional; when null, plugin actions and outbound web URLs are consumed without effect.
     */
    private CommonX5WebView.OperateListener operateListener;

    public ProgressListener getOnProgressListener() {
        return progressListener;
    }

    public CommonX5WebView.OperateListener getOnOperateListener() {
        return operateListener;
    }

    public void setOnProgressListener(CommonX5WebView.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnOperateListener(CommonX5WebView.OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface ProgressListener {
        void onProgressStart();

        void onProgressFinish();
    }

    public interface OperateListener {
        void onLogin();

        void onRegisterNavBtn(String name);

        void onOpenUrl(String url, String title);

        void onShare(String text, String title, String url);

        void onSetCache();

        void onGetCache();

        void onClose();
    }
}
