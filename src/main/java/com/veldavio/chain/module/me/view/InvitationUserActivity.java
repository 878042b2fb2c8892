/*
 * Shows the invitation web page for the session user in a WebView and exposes a JavaScript bridge
 * that the page calls to request a share poster. On that request, a background thread draws the
 * poster and then opens a bottom share dialog. The poster combines a template drawable, a QR code
 * of the register link carrying the user's invite code, the register reward and its approximate
 * value. The dialog's buttons send the shared bitmap through ShareHelper, and onDestroy releases
 * the share API and tears down the WebView.
 */
package com.veldavio.chain.module.me.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.ShareHelper;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.DensityUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Description: 邀请好友Activity
 */
public class InvitationUserActivity extends BaseActivity {
    private static final String TAG = InvitationUserActivity.class.getSimpleName();

    /**
     * Stays null when there is no session user, which is why onDestroy checks it.
     */
    private WebView webView;

    /**
     * Written by the drawing thread and read by shareTo. It is null until the page first requests
     * a poster.
     */
    private Bitmap shareBitmap;
    private Dialog shareDialog;
    private ImageView shareImageView;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_user);

        setBackVisible(true);
        setStatusBarColor(R.color.color_z13);
        setTitleColor(getResources().getColor(R.color.white));
        setBackImage(R.drawable.teacher_nav_back);
        setHeaderBackground(getResources().getColor(R.color.color_z13));
        setHeaderTitle(getString(R.string.title_invitation_user));

        User user = UserSession.getInstance().getUser();
        // Without a user the activity finishes; no page is loaded and the share dialog is never
        // built.
        if (user == null){
            finish();
        }else{
            String requestUrl = String.format("http://invite.example/#/invitation?userId=%s", UserSession.getInstance().getUserId());
            Log.e(TAG, "requestUrl:"+requestUrl);
            webView = findViewById(R.id.wvView);
            WebSettings webSettings = webView.getSettings();
            // LOAD_NO_CACHE makes every opening fetch the page fresh.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            // JavaScript must be enabled for the page to call onCreateShareImage through the
            // object registered as jsInterface.
            webView.addJavascriptInterface(new ShareImageInterface(), "jsInterface");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Page loads are bracketed by showError("") when a load starts and hideLoading
                    // when it finishes.
                    showError("");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // instead of handing links to another app.
                    webView.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(requestUrl);
            initShareDialog();
        }
    }

    /**
     * The dialog window is widened to the full screen width, and tapping outside it or pressing
     * back closes it.
     */
    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        lp.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(lp);

        shareImageView = shareDialog.findViewById(R.id.ivShareImg);
    }

    /**
     * 生成分享图片
     */
    private void drawShareImage(final Context context, final Bitmap srcBitmap, final String coinStr, final String codeStr) {
        // Decoding, QR encoding and drawing run on a new thread, and only the final view update is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //创建一个bitmap
                int mBitmapWidth = srcBitmap.getWidth();
                int mBitmapHeight = srcBitmap.getHeight();
                shareBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);
                canvas.drawBitmap(srcBitmap, 0, 0, null);

                // The invite code comes from the session user's detail, so the user and the detail
                // must both be present when the page asks for a poster.
                Bitmap qc = QRCodeEncoder.syncEncodeQRCode(String.format("http://invite.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dp2px(context, 140));
                // Centres the QR code horizontally and places it 55 dp below the vertical centre.
                // For example, a 1080 by 1920 template with a 420 px code puts its top-left corner
                // at x 330 and y 750 plus 55 dp.
                canvas.drawBitmap(qc, (mBitmapWidth - qc.getWidth()) / 2.0f, (mBitmapHeight - qc.getHeight()) / 2.0f + DensityUtil.dp2px(context, 55), null);

                TextPaint coinPaint = new TextPaint();
                TextPaint codePaint = new TextPaint();
                Rect coinRect = new Rect();
                Rect codeRect = new Rect();
                coinPaint.setTextSize(DensityUtil.dp2px(context, 50));
                coinPaint.setAntiAlias(true);
                coinPaint.getTextBounds(coinStr, 0, coinStr.length(), coinRect);
                coinPaint.setColor(getResources().getColor(R.color.color_z7));
                codePaint.setTextSize(DensityUtil.dp2px(context, 40));
                codePaint.setAntiAlias(true);
                codePaint.getTextBounds(codeStr, 0, codeStr.length(), codeRect);
                codePaint.setColor(getResources().getColor(R.color.color_z7));

                // Text is centred by halving the leftover width in integer arithmetic. For
                // example, a width of 1080 with text 401 wide gives x = 339.
                float coinX = (mBitmapWidth - coinRect.width()) / 2 + 0;
                float coinY = DensityUtil.dp2px(context, 100);
                canvas.drawText(coinStr, coinX, coinY, coinPaint);
                float codeX = (mBitmapWidth - codeRect.width()) / 2 + 0;
                // The code line's baseline sits 10 dp below the coin line's baseline position,
                // plus the measured height of the coin text.
                float codeY = DensityUtil.dp2px(context, 110) + coinRect.height();
                canvas.drawText(codeStr, codeX, codeY, codePaint);

                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the poster was being drawn.
                        if (isFinishing()) {
                            return;
                        }
                        // The same shareImageView and dialog are reused each time, so a later
                        // request replaces the previous poster.
                        shareImageView.setImageBitmap(shareBitmap);
                        shareDialog.show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.ivQQ:
                shareTo(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.ivCircle:
                shareTo(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivWeixin:
                shareTo(ShareHelper.PLATFORM_WEIXIN);
                break;
            case R.id.ivSina:
                shareTo(ShareHelper.PLATFORM_SINA);
                break;
            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
            case R.id.ivOperator:
                shareDialog.show();
                break;
        }
    }

    /**
     * Sends the current shareBitmap to the chosen platform. A successful share closes the dialog,
     * while an error or a cancel only shows a notice and leaves the dialog open for another try.
     */
    private void shareTo(String plaform) {
        ShareHelper.getInstance().shareImage(this, shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
            }
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                hideLoading();
                shareDialog.dismiss();
            }
            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                hideLoading();
                showNotice(getString(R.string.share_fail));
            }
            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideLoading();
                showNotice(getString(R.string.share_cancel));
            }
        }, plaform);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library receives activity results through this forward after the base class
        // has handled them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (webView != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public class ShareImageInterface{

        @JavascriptInterface
        public void onCreateShareImage(){
            // The first text is the register reward formatted to six decimals plus a coin suffix.
            // The second text is 约¥ followed by the reward multiplied by the user's exchange rate,
            // as formatted by DecimalUtil.
            drawShareImage(InvitationUserActivity.this.getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.invite), DecimalUtil.formatSixDecimals(UserSession.getInstance().getUser().getPointRule().getRegister()) + getString(R.string.dialog_show_coin_suffix),
                    "约¥"+DecimalUtil.formatScaledProduct(UserSession.getInstance().getUser().getPointRule().getRegister(), UserSession.getInstance().getUser().getDetail().getExchangeRate()));
        }
    }
}
