/*
 * Single callback reporting a state flag, request code and message.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;

public interface CodeResultView extends ToastView {

    void onCodeResult(boolean stateFlag, int requestCode, String message);

}
