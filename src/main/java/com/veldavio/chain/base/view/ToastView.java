/*
 * View contract for short and long toasts and for hiding the loading indicator.
 */
package com.veldavio.chain.base.view;

public interface ToastView {

    void showToast(final String note);

    void showToastLong(final String note);


    void hideLoading();
}
