/*
 * Callbacks for user account operations: one delivers a User, and five others report bind, unbind,
 * status, verify and cancel outcomes with a code and message.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.me.model.entity.User;

public interface UserOperationView extends ToastView {

    /**
     * Carries a User in place of a code.
     */
    void onUserResult(boolean success, User user, String message);

    void onBindResult(boolean success, String code, String message);

    void onUnbindResult(boolean success, String code, String message);

    void onStatusResult(boolean success, String code, String message);

    void onVerifyResult(boolean success, String code, String message);

    void onCancelResult(boolean success, String code, String message);

}
