/*
 * Fetches the cart count through a two-step TaskManager chain and hands it to the attached
 * RetailView: the first step calls CartCountService, and the second takes the Integer it produces
 * and calls showCartCount.
 */
package com.veldavio.chain.module.newretail.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.newretail.api.CartCountService;
import com.veldavio.chain.module.newretail.view.ui.RetailView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;

import org.json.JSONException;

public class CartCountPresenter extends BasePresenter<RetailView> {

    boolean loading = false;

    private CartCountService cartService;

    public CartCountPresenter(RetailView view) {
        attach(view);
        cartService = new CartCountService();
    }

    /**
     * Builds and starts a fresh TaskManager chain on every call, with the token captured by the
     * first step.
     */
    public void loadCartCount(final String token) {
        TaskManager.AsyncTask countTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws IOException, ApiException {
                Integer result = null;
                try {
                    result = cartService.fetchCartCount(token);
                } catch (JSONException e) {
                    hideLoading();
                    // JSON parse failures are wrapped in IOException because execute may throw
                    // only IOException and ApiException.
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;

            }
        };

        TaskManager.NextStep<Integer> nextTask = new TaskManager.NextStep<Integer>() {
            @Override
            public Object execute(Integer count) {
                // The view field comes from BasePresenter, and the update is skipped when no view
                // is attached.
                if (view != null) {
                    view.showCartCount(count);
                }
                return null;
            }
        };
        new TaskManager().addTask(countTask).addTask(nextTask).start();
    }

}
