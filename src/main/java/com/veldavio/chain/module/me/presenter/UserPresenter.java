/*
 * Verifies a user's identity through UserService and reports a success flag, a numeric code and an
 * error code to a CodeResultView. Failures are not turned into results. The task rethrows them
 * wrapped in IOException, so the NextStep only handles results the service actually returned.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.view.callback.CodeResultView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

public class UserPresenter extends BasePresenter<CodeResultView> {
    private UserService userService;

    public UserPresenter(CodeResultView view){
        this.attach(view);
        userService = new UserService();
    }

    public void verifyIdentity(final User user){
        TaskManager.AsyncTask verifyTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    return userService.verifyIdentity(user);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    // Both coded errors and other ApiExceptions are wrapped in IOException, which
                    // execute declares, leaving error handling to TaskManager.
                    throw new IOException(e);
                } catch (ApiException e) {
                    throw new IOException(e);
                }
            }
        };
        // Expects the task's return value to be a CommonResult.
        TaskManager.NextStep<CommonResult> nextVerifyTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                if (view != null){
                    int code = 0;
                    // on success the message field carries a numeric code
                    if (commonResult.isSuccess()){
                        try {
                            // Example: a message of "42" gives code 42. A non-numeric or null
                            // message throws NumberFormatException, which is ignored and leaves 0.
                            // A failed result also gives 0.
                            code = Integer.parseInt(commonResult.getErrorMessage());
                        } catch (NumberFormatException e) {
                        }
                    }
                    // The third argument is the result's error code string, passed whether or not
                    // the call succeeded.
                    view.onCodeResult(commonResult.isSuccess(), code, commonResult.getErrorCode());
                }
                return null;
            }
        };
        new TaskManager().addTask(verifyTask).addTask(nextVerifyTask).start();
    }
}
