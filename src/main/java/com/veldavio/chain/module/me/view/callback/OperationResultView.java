package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;

/**
 * Separate result callbacks for submit, delete and update, each with a success flag, code and
 * message.
 */
public interface OperationResultView extends ToastView {

    void onSubmitResult(boolean success, String code, String message);

    void onDeleteResult(boolean success, String code, String message);

    void onUpdateResult(boolean success, String code, String message);

}
