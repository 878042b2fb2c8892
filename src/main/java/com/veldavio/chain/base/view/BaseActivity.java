/*
 * Base screen that presenter-driven activities extend. onCreate builds the presenter through
 * createPresenter, runs initData, locks portrait, styles the status bar, registers with AppManager
 * and listens for local network-change broadcasts. The overridden setContentView binds ButterKnife
 * and then calls initHeader, initView and initListener in that order, so header setters do nothing
 * until a layout containing lyHeader has been set. Restart flags feed a delayed onDelayedResume
 * hook. The BaseView methods route toasts, dialogs and one shared loading dialog onto the UI
 * thread, and most of them skip the work once the activity is finishing.
 */
package com.veldavio.chain.base.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.AppManager;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.common.util.StatusBarUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.LoadingDialog;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity
        implements View.OnClickListener, BaseView {

    private static final String TAG = "BaseActivity";

    /**
     * Built by createPresenter at the start of onCreate; onDestroy calls its onDestory hook only
     * when it is non-null.
     */
    protected T presenter;

    private View headerView;
    private View backView;
    private TextView titleView;
    private TextView tipsView;
    protected TextView operatorView;

    protected View operatorLayout;

    private ImageView operatorImageView;

    private ImageView backImageView;

    /**
     * Set only when initHeader finds lyHeader; every header setter checks it, so screens without a
     * header can call them and nothing happens.
     */
    private boolean headerInited = false;
    /**
     * Read once in onCreate, so changing it through setStatusBarEnabled matters only if that
     * happens before BaseActivity.onCreate runs.
     */
    private boolean statusBarEnabled = true;
    protected Handler mainHandler;

    /**
     * Turns each local networkChanged broadcast into a short toast of the application's current
     * connection message; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("networkChanged")) {
                showMessageRes(ChainApplication.getInstance().getConnectionMessage());
            }
        }
    };

    /**
     * Created lazily by showStatus and reused for every later status; hideLoading dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * One long-duration Toast shared by showToast and showToastLong, so a new message replaces the
     * text of the shared toast instead of building another one.
     */
    private Toast toast;

    /**
     * needRefresh, resumed and restarting together decide when onDelayedResume fires; see
     * onRestart, onResume and setRestarting.
     */
    protected boolean needRefresh;
    protected boolean resumed;
    protected boolean restarting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before initData runs, so subclasses may use it there.
        presenter = createPresenter();

        initData(savedInstanceState);
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On API below 23 that is neither Flyme nor MIUI the bar is painted plain white; otherwise
        // setLightStatusIcon is applied and the bar takes title_bar_bg with 0.0F passed through.
        // The setStatusBarColor(R.color.white) call after this runs in both cases and sets the
        // final color.
        if (statusBarEnabled) {
            if (Build.VERSION.SDK_INT < 23 && !StatusBarUtil.isFlyme() && !StatusBarUtil.isMiui()) {
                StatusBarUtil.setStatusBarColor(this, Color.WHITE);
            } else {
                StatusBarUtil.setLightStatusIcon(this);
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.title_bar_bg), 0.0F);
            }
            setStatusBarColor(R.color.white);
        }

        // Paired with AppManager.finishActivity in onDestroy.
        AppManager.getInstance().addActivity(this);
        registerNetworkReceiver();

        // Created last in onCreate, so it is still null while initData runs.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lets a subclass choose the status-bar handling and run the whole onCreate sequence in one
     * call; the flag is stored first because onCreate reads it.
     */
    protected void create(Bundle savedInstanceState, boolean isStatusBarEnabled) {
        this.statusBarEnabled = isStatusBarEnabled;
        this.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
        initHeader();
        initView();
        initListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a restart flagged through setRestarting(true) is checked. If onResume has not set
        // resumed within 550 ms, needRefresh is raised. For example, a resume 600 ms after the
        // restart leaves needRefresh true, and that resume's own 500 ms check then calls
        // onDelayedResume.
        if (restarting) {
            restarting = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!resumed){
                        needRefresh=true;
                    }
                }
            }, 550);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears restarting so a later restart is not checked unless setRestarting is called
        // again, and marks the screen resumed for the onRestart check.
        restarting=false;
        resumed=true;
        // 500 ms after each resume a pending needRefresh is consumed and onDelayedResume runs
        // once; resetting the flag keeps it from firing again on later resumes.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(needRefresh){
                    needRefresh=false;
                    onDelayedResume();
                }
            }
        },500);
    }

    /**
     * Hook for subclasses, run on the main looper only when needRefresh was true at the delayed
     * check.
     */
    protected void onDelayedResume(){

    }

    /**
     * Passing false also drops a refresh that needRefresh has already queued.
     */
    protected void setRestarting(boolean restarting){
        this.restarting=restarting;
        if(!restarting) {
            needRefresh=false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so the delayed onRestart check can tell whether the screen came back in
        // time.
        resumed=false;
    }

    /**
     * Called first in onCreate; the result may be null, which onDestroy handles.
     */
    protected abstract T createPresenter();

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Looks up the shared header views by ID. If the layout has no lyHeader, the fields stay null
     * and headerInited stays false. The back area finishes the activity until setBackListener
     * replaces its listener.
     */
    protected void initHeader() {
        headerView = findViewById(R.id.lyHeader);
        if (headerView != null) {
            backView = headerView.findViewById(R.id.lyBack);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            titleView = headerView.findViewById(R.id.tvHeaderTitle);
            tipsView = headerView.findViewById(R.id.tvTips);
            operatorView = headerView.findViewById(R.id.tvOperator);
            operatorImageView = headerView.findViewById(R.id.ivOperator);
            backImageView = headerView.findViewById(R.id.ivBack);
            headerInited = true;
        }
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void setBackListener(View.OnClickListener listener) {
        if (headerInited) {
            backView.setOnClickListener(listener);
        }
    }

    protected void setBackVisible(boolean visibility) {
        if (headerInited) {
            backView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null or empty titles are ignored and the previous text stays; setTips and setOperatorText
     * follow the same rule.
     */
    protected void setHeaderTitle(String title) {
        if (headerInited && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    protected void setHeaderTitleColor(int color) {
        if (headerInited) {
            titleView.setTextColor(color);
        }
    }

    protected void setTips(String tips) {
        if (headerInited && !TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
    }

    protected void setTipsColor(int color) {
        if (headerInited) {
            tipsView.setTextColor(color);
        }
    }

    protected void setTipsVisible(boolean visibility) {
        if (headerInited) {
            tipsView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorText(String text) {
        if (headerInited && !TextUtils.isEmpty(text)) {
            operatorView.setText(text);
        }
    }

    protected void setOperatorColor(int color) {
        if (headerInited) {
            operatorView.setTextColor(color);
        }
    }

    /**
     * Toggles the underline flag on the operator view's Paint.
     */
    protected void setOperatorUnderline(boolean isUnderline) {
        if (headerInited) {
            if (isUnderline) {
                operatorView.getPaint().setUnderlineText(true);
            } else {
                operatorView.getPaint().setUnderlineText(false);
            }
        }
    }

    protected void setOperatorVisible(boolean visibility) {
        if (headerInited) {
            operatorView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorOnClickListener(View.OnClickListener listener) {
        if (headerInited) {
            operatorView.setOnClickListener(listener);
        }
    }

    protected void setOperatorImage(int resourcesId) {
        if (headerInited) {
            operatorImageView.setImageResource(resourcesId);
        }
    }

    protected void setOperatorImageVisible(boolean visibility) {
        if (headerInited) {
            operatorImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorImageOnClickListener(View.OnClickListener listener) {
        if (headerInited) {
            operatorImageView.setOnClickListener(listener);
        }
    }

    protected void setHeaderBackground(int color) {
        if (headerInited) {
            headerView.setBackgroundColor(color);
        }
    }

    protected void setBackImage(int resId) {
        if (headerInited) {
            backImageView.setImageResource(resId);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        if (presenter != null) {
            presenter.onDestory();
        }
        super.onDestroy();

        // In debug builds the application's RefWatcher is told to watch this activity after
        // destruction.
        if (ChainApplication.getInstance().isDebug()) {
            ChainApplication.getInstance().getRefWatcher().watch(this);
        }

        unregisterNetworkReceiver();
        // With the receiver nulled, any later unregister call skips the work.
        networkReceiver = null;

        AppManager.getInstance().finishActivity(this);

        // Any loading dialog that is still showing is dismissed.
        hideLoading();


    }

    @Override
    public void showToast(final String msg) {
        // isFinishing is checked before posting and again inside the runnable, because the
        // activity may start finishing between the two; runOnUiThread lets presenters call this
        // from background threads.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && !isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void showToastLong(final String msg) {
        // Follows the same path as showToast, so it shows the shared toast with the same long
        // duration.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && !isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void showAlert(String title, String msg) {
        // Passes no button text and no listener, so the positive button gets an empty label.
        showConfirmDialog(title, msg, null, null);
    }

    @Override
    public void showConfirmDialog(String title,
                                  String msg,
                                  String btnConfirmText,
                                  DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Only a null title is skipped here, so an empty string still sets an empty title;
        // showDismissableDialog also skips empty titles.
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);

        // Null or empty button text becomes an empty label; with a null listener, a click only
        // dismisses the dialog, which is the AlertDialog default.
        builder.setPositiveButton(StringUtils.isEmpty(btnConfirmText) ? "" : btnConfirmText, confirmListener);

        builder.show();
    }

    @Override
    public void showTwoButtonDialog(String title,
                                    String msg,
                                    String btnConfirmText,
                                    String btnCancelText, DialogInterface.OnClickListener confirmListener,
                                    DialogInterface.OnClickListener cancelListener) {
        // No dismiss listener is passed.
        showDismissableDialog(title, msg, btnConfirmText, btnCancelText, confirmListener, cancelListener, null);
    }

    @Override
    public void showDismissableDialog(String title,
                                      String msg,
                                      String btnConfirmText,
                                      String btnCancelText,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener,
                                      DialogInterface.OnDismissListener dismissListener) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);

        builder.setPositiveButton(StringUtils.isEmpty(btnConfirmText) ? "" : btnConfirmText, confirmListener);

        builder.setNegativeButton(StringUtils.isEmpty(btnCancelText) ? "" : btnCancelText, cancelListener);

        // The dismiss listener runs however the dialog closes, including after either button or a
        // cancel.
        builder.setOnDismissListener(dismissListener);

        builder.show();
    }

    @Override
    public void showCodeMessage(final String msg, final int length) {
        // Unlike showToast, this builds a fresh Toast each time, and length is passed straight to
        // Toast as its duration.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, msg, length).show();
                }
            }
        });
    }

    @Override
    public void showStatus(final String status, final boolean isCancelable, final boolean isCanceledOnTouchOutSide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any showing loading dialog is dismissed first, then the single instance is
                // reused with the new settings; because this already runs on the UI thread,
                // runOnUiThread runs hideLoading inline.
                hideLoading();
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }

                // A null, empty or whitespace-only status shows the dialog with its message
                // hidden.
                if (status != null && !status.trim().equals("")) {
                    loadingDialog.showMessage();
                    loadingDialog.setMessage(status);
                } else {
                    loadingDialog.hideMessage();
                }
                loadingDialog.setCancelable(isCancelable);
                loadingDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutSide);

                loadingDialog.show();
            }
        });
    }

    @Override
    public void showError(String error) {
        // Errors reuse the loading dialog as a status that can be cancelled but is not closed by
        // outside touches.
        showStatus(error, true, false);
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showMessageRes(int messageRes) {
        // Both resource-based variants end in a short toast of the resolved string.
        showStatusRes(messageRes);
    }

    @Override
    public void showStatusRes(final int messageRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, getString(messageRes), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showResult(final int messageRes, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, getString(messageRes), duration).show();
                }
            }
        });
    }

    @Override
    public void showNotice(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showViewTip(View view, String msg) {
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("networkChanged");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            //若未注册且注销网络接收广播时会出现异常
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                // The failure is reported through CrashReport as a caught exception, so teardown
                // does not crash.
                CrashReport.postCatchedException(new Exception("Receiver not register"));
            }
        }
    }

    /**
     * Takes effect only if called before BaseActivity.onCreate runs, since that is where the flag
     * is read.
     */
    protected void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    @ColorRes
    public void setStatusBarColor(int resourcesId) {
        if (Build.VERSION.SDK_INT < 23 && !StatusBarUtil.isFlyme() && !StatusBarUtil.isMiui()) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(resourcesId));
        } else {
            StatusBarUtil.setDarkStatusIcon(this);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(resourcesId), 0.0F);
        }
    }
}
