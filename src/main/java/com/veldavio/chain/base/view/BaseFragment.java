/*
 * Base fragment that ties a presenter, an optional shared header bar and feedback delegated to the
 * host activity to the fragment lifecycle. onCreate builds the presenter, a reusable toast and a
 * main-thread handler, and onDestroy releases the presenter. Data loading is lazy:
 * onActivityCreated and setUserVisibleHint each set a flag and call tryLazyLoad, which runs
 * loadData only when both flags are set. A second, timer-based path lets scheduleLazyLoad and
 * onResume combine to call onLazyLoad after a later resume. Every BaseView call except showViewTip
 * is forwarded to the host BaseActivity, and the header setters act only after inflateView has
 * found a header.
 */
package com.veldavio.chain.base.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;

/**
 * @desc：基类fragment
 */

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements View.OnClickListener, BaseView {


    private static final String TAG = "BaseFragment";
    protected BaseActivity host;
    /**
     * Built by createPresenter in onCreate and released in onDestroy, which null-checks it, so
     * createPresenter may return null.
     */
    protected T presenter;
    protected Handler handler;
    /**
     * Set once in onActivityCreated; together with userVisible it gates tryLazyLoad.
     */
    protected boolean activityCreated;
    protected boolean userVisible;
    /**
     * Set by tryLazyLoad after each load and cleared only through setLoaded; it only changes the
     * outcome while forceReload is true.
     */
    protected boolean loaded;
    protected boolean forceReload = false;
    /**
     * Set by bindHeader when the root contains a header; every header setter silently does nothing
     * while it is false.
     */
    private boolean hasHeader = false;
    /**
     * Header Views
     */
    private View headerView;
    private View backButton;
    private TextView titleView;
    private TextView tipsView;
    private TextView operatorView;
    private ImageView operatorImageView;
    /**
     * Set by the 550 ms timer in scheduleLazyLoad when the fragment is not resumed, and consumed
     * by the 500 ms check posted in onResume.
     */
    protected boolean lazyLoadReady;
    /**
     * Armed by setPendingLazyLoad; scheduleLazyLoad acts only while it is set and clears it, and
     * onResume clears it too.
     */
    protected boolean pendingLazyLoad;
    /**
     * True between onResume and onPause.
     */
    protected boolean resumed;
    /**
     * 提示
     */
    private Toast toast;

    /**
     * Set by inflateView; stays null if a subclass builds its view another way.
     */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be attached to a BaseActivity; any other activity
        // throws ClassCastException here.
        host = (BaseActivity) getActivity();
        presenter = createPresenter();
        // One toast is made up front and reused, so a new message replaces the text of the current
        // toast instead of queuing another; it is long-duration for both showToast and
        // showToastLong.
        toast = Toast.makeText(host, "", Toast.LENGTH_LONG);
        // Runnables posted through it, as in onResume, run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default gives no view; inflateView is the path that records rootView and
        // binds the header, so a subclass that bypasses it gets no header support.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the layout, keeps it as rootView and looks for the shared header in it; the header
     * setters work only after this has run.
     */
    public View inflateView(LayoutInflater inflater, int id, ViewGroup container, boolean attachToRoot) {
        rootView = inflater.inflate(id, container, attachToRoot);
        bindHeader(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "BaseFragment onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        // The activity-created event and the visibility hint can arrive in either order, so each
        // records its flag and retries; the load happens on whichever call completes the pair.
        activityCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "BaseFragment setUserVisibleHint : " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    /**
     * Returns true when it called loadData. With forceReload false the last clause is always true,
     * so every call while visible and created reloads, for example each time the page becomes
     * visible again. With forceReload true it loads while loaded is false, then returns false
     * until setLoaded(false).
     */
    public boolean tryLazyLoad() {
        if (userVisible && activityCreated && (!loaded || !forceReload)) {
            loadData();
            // Records that loadData was called, not that its data arrived; loadData that throws
            // leaves it unset.
            loaded = true;
            return true;
        } else {
            return false;
        }
    }


    /**
     * create presenter
     */
    protected abstract T createPresenter();

    /**
     * Loads the data; called from tryLazyLoad() once the activity is created and the fragment is visible.
     */
    public abstract void loadData();

    /**
     * When set, tryLazyLoad() only loads the data until it has been loaded once.
     *
     * @param forceReload
     */
    protected void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }


    @Override
    public void onDestroy() {
        if (null != presenter) {
            presenter.onDestory();
        }
        super.onDestroy();
        // When the application reports debug mode, the destroyed fragment is handed to its ref
        // watcher so a retained reference can be detected.
        if (ChainApplication.getInstance().isDebug()) {
            ChainApplication.getInstance().getRefWatcher().watch(this);
        }

    }

    protected void bindHeader(View root) {
        // The header is optional: a layout without lyHeader leaves hasHeader false and makes every
        // header setter a no-op.
        headerView = root.findViewById(R.id.lyHeader);
        if (headerView != null) {
            backButton = headerView.findViewById(R.id.lyBack);
            // The default back action closes the host activity; setBackListener replaces it.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            titleView = headerView.findViewById(R.id.tvHeaderTitle);
            tipsView = headerView.findViewById(R.id.tvTips);
            operatorView = headerView.findViewById(R.id.tvOperator);
            operatorImageView = headerView.findViewById(R.id.ivOperator);
            hasHeader = true;
        }
    }

    protected void setBackListener(View.OnClickListener backListener) {
        Log.e(TAG, "***** setBackListener hasHead:" + hasHeader + "*****");
        if (hasHeader) {
            backButton.setOnClickListener(backListener);
        }
    }

    protected void setBackVisible(boolean visible) {
        if (hasHeader) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setTitle(String title) {
        // Null or empty text is ignored and the previous text stays, here and in setTips and
        // setOperatorText, so these setters cannot blank a field.
        if (hasHeader && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    protected void setTitleColor(int color) {
        if (hasHeader) {
            titleView.setTextColor(color);
        }
    }


    protected void setTips(String tips) {
        if (hasHeader && !TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
        }
    }

    protected void setTipsColor(int color) {
        if (hasHeader) {
            tipsView.setTextColor(color);
        }
    }

    protected void setTipsVisible(boolean visible) {
        if (hasHeader) {
            tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    protected void setOperatorText(String text) {
        if (hasHeader && !TextUtils.isEmpty(text)) {
            operatorView.setText(text);
        }
    }

    protected void setOperatorTextColor(int color) {
        if (hasHeader) {
            operatorView.setTextColor(color);
        }
    }

    protected void setOperatorVisible(boolean visible) {
        if (hasHeader) {
            operatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorOnClickListener(View.OnClickListener operatorListener) {
        Log.e(TAG, "setOperatorOnClickListener,  hasHead: " + hasHeader);
        if (hasHeader) {
            operatorView.setOnClickListener(operatorListener);
        }
    }

    protected void setOperatorImageResource(int resId) {
        if (hasHeader) {
            operatorImageView.setImageResource(resId);
        }
    }

    protected void setOperatorImageVisible(boolean visible) {
        if (hasHeader) {
            operatorImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorImageOnClickListener(View.OnClickListener operatorListener) {
        if (hasHeader) {
            operatorImageView.setOnClickListener(operatorListener);
        }
    }

    protected void setHeaderBackgroundColor(int bgColor) {
        if (hasHeader) {
            headerView.setBackgroundColor(bgColor);
        }
    }


    @Override
    public void showAlert(String title, String message) {
        // Each forwarding call below needs host, which onCreate sets, so a call made before then
        // is dropped silently.
        if (host != null) {
            host.showAlert(title, message);
        }

    }

    @Override
    public void showConfirmDialog(String title, String message, String buttonText, DialogInterface.OnClickListener confirmListener) {
        if (host != null) {
            host.showConfirmDialog(title, message, buttonText, confirmListener);
        }

    }

    @Override
    public void showTwoButtonDialog(String title, String message, String confirmButtonText, String cancelButtonText,
                                    DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        if (host != null) {
            host.showTwoButtonDialog(title, message, confirmButtonText, cancelButtonText, confirmListener, cancelListener);
        }
    }

    @Override
    public void showDismissableDialog(String title, String message, String confirmButtonText,
                                      String cancelButtonText, DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        if (host != null) {
            host.showDismissableDialog(title, message, confirmButtonText, cancelButtonText, confirmListener, cancelListener, dismissListener);
        }
    }

    @Override
    public void showError(String message) {
        if (host != null) {
            host.showError(message);
        }
    }

    @Override
    public void showStatus(String status, boolean cancelable, boolean canceledOnTouchOutside) {
        if (host != null) {
            host.showStatus(status, cancelable, canceledOnTouchOutside);
        }
    }

    @Override
    public void hideLoading() {
        if (host != null) {
            host.hideLoading();
        }
    }


    @Override
    public void showNotice(String message) {
        if (host != null) {
            host.showNotice(message);
        }
    }

    @Override
    public void showCodeMessage(String message, int duration) {
        if (host != null) {
            host.showCodeMessage(message, duration);
        }
    }

    @Override
    public void showStatusRes(int messageRes) {
        if (host != null) {
            host.showStatusRes(messageRes);
        }
    }

    /**
     * Left empty, so a view tip requested on a fragment shows nothing.
     */
    @Override
    public void showViewTip(View view, String tip) {
    }

    @Override
    public void showResult(int messageRes, int duration) {
        if (host != null) {
            host.showResult(messageRes, duration);
        }
    }

    @Override
    public void showMessageRes(int messageRes) {
        if (host != null) {
            host.showMessageRes(messageRes);
        }
    }

    /**
     * Clearing it lets tryLazyLoad load again while forceReload is true.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void onIntent(Intent intent) {

    }

    @Override
    public void showToast(final String msg) {
        if (host != null) {
            // Posted to the UI thread so callers may be on any thread; host and finishing are
            // checked again inside because the activity may start finishing before the runnable
            // runs.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Showing a toast always dismisses the loading indicator first.
                    hideLoading();
                    if (toast != null && host != null && !host.isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }

    @Override
    public void showToastLong(final String msg) {
        if (host != null) {
            // Same as showToast: the shared toast was made with LENGTH_LONG, so both methods give
            // the same duration.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (toast != null && host != null && !host.isFinishing()) {
                        toast.setText(msg);
                        toast.show();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * When armed by setPendingLazyLoad(true), waits 550 ms and marks lazyLoadReady only if the
     * fragment is not resumed by then; the next onResume then calls onLazyLoad 500 ms later.
     * Example: armed and called while paused, readiness is set at 550 ms, and a later resume runs
     * onLazyLoad half a second after it. If the fragment is resumed when the timer fires, nothing
     * is marked.
     */
    public void scheduleLazyLoad() {
        if (this.pendingLazyLoad) {
            this.pendingLazyLoad = false;
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    if (!BaseFragment.this.resumed) {
                        BaseFragment.this.lazyLoadReady = true;
                    }

                }
            }, 550L);
        }

    }

    /**
     * Empty hook run by the delayed check in onResume.
     */
    protected void onLazyLoad() {
    }

    /**
     * Disarming also drops readiness already recorded, which cancels an onLazyLoad that would have
     * run on the next resume.
     */
    protected void setPendingLazyLoad(boolean pending) {
        this.pendingLazyLoad = pending;
        if (!pending) {
            this.lazyLoadReady = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resuming disarms a schedule not yet started; a timer already posted still fires but sees
        // resumed true and marks nothing.
        this.pendingLazyLoad = false;
        this.resumed = true;
        // The readiness is consumed once: lazyLoadReady is cleared before onLazyLoad, so repeated
        // resumes do not call it twice.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (BaseFragment.this.lazyLoadReady) {
                    BaseFragment.this.lazyLoadReady = false;
                    BaseFragment.this.onLazyLoad();
                }

            }
        }, 500L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a scheduleLazyLoad timer firing while paused records readiness.
        this.resumed = false;
    }


}
