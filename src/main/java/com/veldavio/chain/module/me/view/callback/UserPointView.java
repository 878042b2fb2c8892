package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;

/**
 * Combines user loading, a generic action result, the result of unbinding a third-party account,
 * and points gained.
 */
public interface UserPointView extends ToastView {

    void onActionResult(boolean success, String errorCode, String message);

    void showUser(User user);

    void onUnbindResult(boolean success, String errorCode, String message);

    void showPointGain(GetPointResult result);
}
