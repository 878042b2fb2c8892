/*
 * Runs login, third-party login and two kinds of device-token report as TaskManager chains and
 * passes the outcomes to an OperationResultView. Login, third-party login and the two-argument
 * report each turn failures into a CommonResult. An ErrorCodeException keeps its message and code,
 * while any other ApiException becomes the no-network message with code "000003". A NextStep then
 * calls the matching view method if a view is attached. The three-argument report goes through
 * AppModel instead, catches every exception and has no next step, so the view hears nothing from
 * it.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.AppModel;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.view.callback.OperationResultView;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

/**
 * Handles account login, third-party login and device-token reporting, reporting
 * each outcome to an OperationResultView.
 */
public class LoginPresenter extends BasePresenter<OperationResultView> {

    /**
     * Serves login, third-party login and the two-argument token report.
     */
    private UserService userService;
    /**
     * Used only by the three-argument reportDeviceToken.
     */
    private AppModel appModel;

    public LoginPresenter(OperationResultView view){
        this.attach(view);
        userService = new UserService();
        appModel = new AppModel();
    }

    /**
     * Logs in with username and password; the outcome goes to onLoginResult.
     */
    public void login(final String username, final String password){
        TaskManager.AsyncTask loginTask = new TaskManager.AsyncTask() {
            // One result per task; each login call builds a new task, so results are never shared
            // between calls.
            CommonResult commonResult = new CommonResult();
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    // An IOException from the service is not caught and leaves the task for
                    // TaskManager to handle.
                    userService.login(username, password);
                    commonResult.setSuccess(true);
                } catch (ErrorCodeException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(e.getMessage());
                    commonResult.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    // Failures other than ErrorCodeException are shown as no network, with code
                    // "000003".
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    commonResult.setErrorCode("000003");
                }
                return commonResult;
            }
        };
        TaskManager.NextStep<CommonResult> nextLoginTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                // Checked at delivery because the view may detach while the request runs; on
                // success the code and message are whatever the new CommonResult holds.
                if (view != null) {
                    view.onLoginResult(commonResult.isSuccess(), commonResult.getErrorCode(), commonResult.getErrorMessage());
                }
                return null;
            }
        };
        // The NextStep receives the CommonResult that loginTask returns.
        new TaskManager().addTask(loginTask).addTask(nextLoginTask).start();
    }

    /**
     * Same flow as login, except that the LoginData goes to UserService.thirdPartyLogin and the
     * outcome goes to onThirdPartyLoginResult.
     */
    public void thirdPartyLogin(final LoginData loginData){
        TaskManager.AsyncTask thirdPartyLoginTask = new TaskManager.AsyncTask() {
            CommonResult commonResult = new CommonResult();
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    userService.thirdPartyLogin(loginData);
                    commonResult.setSuccess(true);
                } catch (ErrorCodeException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(e.getMessage());
                    commonResult.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    commonResult.setErrorCode("000003");
                }
                return commonResult;
            }
        };
        TaskManager.NextStep<CommonResult> nextThirdPartyLoginTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                if (view != null) {
                    view.onThirdPartyLoginResult(commonResult.isSuccess(), commonResult.getErrorCode(), commonResult.getErrorMessage());
                }
                return null;
            }
        };
        new TaskManager().addTask(thirdPartyLoginTask).addTask(nextThirdPartyLoginTask).start();
    }

    /**
     * Three-argument overload that reports through AppModel rather than UserService and gives the
     * view no callback.
     */
    public void reportDeviceToken(final String accountId, final String deviceType, final String token){
        TaskManager.AsyncTask reportTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                Boolean reported;
                try {
                    reported = appModel.reportDeviceToken(accountId, deviceType, token);
                } catch (Exception e) {
                    hideLoading();
                    reported = false;
                }
                return reported;
            }
        };
        // No NextStep follows, so the Boolean result is not passed on to the view.
        new TaskManager().addTask(reportTask).start();
    }

    /**
     * The outcome goes to onDeviceTokenResult with the same error-code rules as login.
     */
    public void reportDeviceToken(final String userId, final String deviceToken){
        // Builds its CommonResult the same way login does, but the service call is
        // UserService.reportDeviceToken with the user id and token.
        TaskManager.AsyncTask reportTask = new TaskManager.AsyncTask() {
            CommonResult commonResult = new CommonResult();
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    userService.reportDeviceToken(userId, deviceToken);
                    commonResult.setSuccess(true);
                } catch (ErrorCodeException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(e.getMessage());
                    commonResult.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    commonResult.setErrorCode("000003");
                }
                return commonResult;
            }
        };
        TaskManager.NextStep<CommonResult> nextReportTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                if (view != null) {
                    view.onDeviceTokenResult(commonResult.isSuccess(), commonResult.getErrorCode(), commonResult.getErrorMessage());
                }
                return null;
            }
        };
        // The NextStep receives the CommonResult from reportTask and passes it to
        // onDeviceTokenResult.
        new TaskManager().addTask(reportTask).addTask(nextReportTask).start();
    }
}
