/*
 * Runs the membership purchase as a two-step task chain: the first step calls the purchase API,
 * and the second hands the response body to the attached view. The view then hides its loading
 * state and interprets the result. A failure in the first step hides loading and propagates the
 * error.
 */
package com.veldavio.chain.module.pay.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.pay.api.PayApi;
import com.veldavio.chain.module.pay.view.contract.PayView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;

/**
 * 会员权限购买的支付操作
 */

public class PayPresenter extends BasePresenter<PayView> {
    PayApi api;

    /**
     * The view is attached before any purchase can start, since the result step reads the
     * inherited view field.
     */
    public PayPresenter(PayView view) {
        attach(view);
        api = new PayApi();
    }

    public void purchase(String userId, String payType, String elecUseNum) {
        new TaskManager().addTask(new TaskManager.AsyncTask() {
                    @Override
                    public Object execute(Object input) throws IOException, ApiException {
                        // Both failure types hide the loading indicator and are then rethrown
                        // unchanged, so the error still reaches the task manager.
                        try {
                            return api.buyPermission(userId, payType, elecUseNum);
                        } catch (IOException e) {
                            hideLoading();
                            throw e;
                        } catch (ApiException e) {
                            hideLoading();
                            throw e;
                        }
                    }
                })
                .addTask(new TaskManager.NextStep<String>() {
                    @Override
                    public Object execute(String body) {
                        // The view may have been detached by the time the response arrives; in
                        // that case the body is dropped.
                        if (view != null) {
                            view.hideLoading();
                            view.showResult(body);
                        }
                        return null;
                    }
                }).start();
    }
}
