package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;

/**
 * Combines user loading, a generic action result, a second result keyed by a string code, and
 * points gained.
 */
public interface UserPointView extends ToastView {

    void onActionResult(boolean success, String errorCodeg, String message);

    void showUser(User user);

    void onOtherResult(boolean stateFlag, String requestCode, String message);

    void showPointGain(GetPointResult result);
}
