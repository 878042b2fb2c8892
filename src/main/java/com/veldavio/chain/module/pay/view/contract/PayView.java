/*
 * View contract for the payment screen, adding delivery of the raw purchase response.
 */
package com.veldavio.chain.module.pay.view.contract;

import com.veldavio.chain.base.view.ToastView;

public interface PayView extends ToastView {
    void showResult(String result);
}
