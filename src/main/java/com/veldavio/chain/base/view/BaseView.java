/*
 * Declares the dialogs, loading status, notices and resource-id messages a view must be able to
 * show, on top of the toast and hide-loading calls of ToastView. BaseFragment implements each
 * method by forwarding to its host BaseActivity, except showViewTip, which it leaves empty.
 */
package com.veldavio.chain.base.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * A common view interface.
 */
public interface BaseView extends ToastView {

    void showAlert(final String dialogTitle, final String message);

    void showConfirmDialog(final String dialogTitle, final String message, final String buttonText, DialogInterface.OnClickListener confirmListener);

    void showTwoButtonDialog(final String dialogTitle, final String message, final String confirmText,
                             final String cancelText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener);

    void showDismissableDialog(final String dialogTitle, final String message, final String confirmText,
                               final String cancelText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener);

    void showError(final String message);

    void showStatus(String status, boolean cancelable, boolean canceledOnTouchOutside);

    /**
     * Redeclared from ToastView with the same signature, so an implementer still writes a single
     * hideLoading.
     */
    @Override
    void hideLoading();

    void showNotice(String note);

    void showCodeMessage(final String note, int duration);

    /**
     * Takes a string resource id rather than text, as showMessageRes does.
     */
    void showStatusRes(int messageRes);

    void showViewTip(View view, final String msg);

    /**
     * messageRes is a string resource id, shown for duration.
     */
    void showResult(int messageRes, int duration);

    void showMessageRes(int stringRes);

}
