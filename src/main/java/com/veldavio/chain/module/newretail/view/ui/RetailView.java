/*
 * View contract for a retail screen: toast support plus a cart-count display.
 */
package com.veldavio.chain.module.newretail.view.ui;

import com.veldavio.chain.base.view.ToastView;

public interface RetailView extends ToastView {
    void showCartCount(int count);
}
