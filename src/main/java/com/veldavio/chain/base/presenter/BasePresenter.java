/*
 * Presenters hold their screen in view between attach and onDestory; once it is cleared,
 * hideLoading does nothing, so a task that ends after the screen is destroyed cannot reach it.
 */
package com.veldavio.chain.base.presenter;

import com.veldavio.chain.base.view.ToastView;

/**
 * Base of every presenter: holds the attached view, which is null once the screen is destroyed.
 */
public class BasePresenter<V extends ToastView> {

    protected V view;

    public void attach(V view) {
        this.view = view;
    }

    /**
     * Called from task callbacks, so the view may already be detached.
     */
    public void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void onDestory() {
        view = null;
    }
}
