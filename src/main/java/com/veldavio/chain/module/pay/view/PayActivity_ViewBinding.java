/*
 * Connects PayActivity's layout to its fields and click handler: the constructor fills the two
 * check-box fields and routes clicks on the WeChat row, the Alipay row and the pay button to
 * onViewClicked. unbind reverses all of this. The clicked views are kept in fields only so that
 * unbind can remove their listeners.
 */
package com.veldavio.chain.module.pay.view;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veldavio.chain.R;

public class PayActivity_ViewBinding<T extends PayActivity> implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    protected T target;

    private View wechatpayView;
    private View alipayView;
    private View toPayView;

    @UiThread
    public PayActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup throws at once if the id is missing or has the wrong type; the quoted text
        // names the field or method in that error.
        target.cbWechatpay = Utils.findRequiredViewAsType(source, R.id.cbWechatpay, "field 'cbWechatpay'", CheckBox.class);
        target.cbAlipay = Utils.findRequiredViewAsType(source, R.id.cbAlipay, "field 'cbAlipay'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.ll_wechatpay, "method 'onViewClicked'");
        wechatpayView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap on the pay button starts only one payment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_alipay, "method 'onViewClicked'");
        alipayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvToPay, "method 'onViewClicked'");
        toPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here, because target is cleared at the end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.cbWechatpay = null;
        target.cbAlipay = null;

        // Listeners are removed before the references are dropped, so the views no longer point
        // back to the activity through their anonymous listeners.
        wechatpayView.setOnClickListener(null);
        wechatpayView = null;
        alipayView.setOnClickListener(null);
        alipayView = null;
        toPayView.setOnClickListener(null);
        toPayView = null;

        this.target = null;
    }
}
