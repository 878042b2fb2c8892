package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;

/**
 * Separate result callbacks for login, third-party login and device-token report, each with a
 * success flag, code and message.
 */
public interface OperationResultView extends ToastView {

    void onLoginResult(boolean success, String code, String message);

    void onThirdPartyLoginResult(boolean success, String code, String message);

    void onDeviceTokenResult(boolean success, String code, String message);

}
