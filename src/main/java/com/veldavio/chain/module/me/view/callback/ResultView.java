/*
 * Single generic action callback: success flag, code and message.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;

public interface ResultView extends ToastView {

    void onActionResult(boolean success, String code, String message);

}
