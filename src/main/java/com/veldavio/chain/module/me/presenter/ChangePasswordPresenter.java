/*
 * Resets a user's password through UserService with a phone number, the new password and a
 * validation code, then reports the outcome to the attached ResultView. The AsyncTask turns every
 * ApiException into a CommonResult. For those failures the NextStep therefore gets a result object
 * rather than an exception. The NextStep forwards the result's success flag, code and message to
 * onActionResult.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.callback.ResultView;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

public class ChangePasswordPresenter extends BasePresenter<ResultView> {
    private UserService userService;

    public ChangePasswordPresenter(ResultView view) {
        this.attach(view);
        userService = new UserService();
    }

    public void changePassword(final String phone, final String newPassword, final String validateCode){
        TaskManager.AsyncTask changePasswordTask = new TaskManager.AsyncTask() {
            // Held by the task instance; each changePassword call builds a new task and so a new
            // result.
            CommonResult commonResult = new CommonResult();
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    // An IOException from the service is not caught here and leaves the task for
                    // TaskManager to handle.
                    userService.resetPassword(phone, newPassword, validateCode);
                    commonResult.setSuccess(true);
                } catch (ErrorCodeException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(e.getMessage());
                    commonResult.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    // any other failure is reported as a missing network connection
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    commonResult.setErrorCode("000003");
                }
                return commonResult;
            }
        };
        TaskManager.NextStep<CommonResult> nextChangePasswordTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                // On success no code or message is set, so the view gets whatever the CommonResult
                // held when it was constructed.
                if (view != null){
                    view.onActionResult(commonResult.isSuccess(), commonResult.getErrorCode(), commonResult.getErrorMessage());
                }
                return null;
            }
        };
        new TaskManager().addTask(changePasswordTask).addTask(nextChangePasswordTask).start();
    }
}
