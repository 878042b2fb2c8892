/*
 * Runs the user-profile requests for a UserPointView: saving edited profile data for points,
 * loading a user, and binding or clearing a third-party account. Every public method builds a
 * fresh TaskManager chain in which an AsyncTask calls UserService and returns one value, and a
 * NextStep hands that value to a single view callback. ErrorCodeException and ApiException are
 * caught inside the task; the profile and user requests fall back to null, while the binding
 * requests fold the outcome into a CommonResult carrying a success flag, an error code and a
 * message.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.view.callback.UserPointView;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

/**
 * 用户相关功能
 *
 */
public class UserInfoPresenter extends BasePresenter<UserPointView> {
    /**
     * Each request runs its service call in an AsyncTask and passes the returned value to a
     * NextStep that updates the view. Every call builds its own TaskManager and task objects.
     */
    private UserService model;

    /**
     * The view is attached before the model is created. Each step still checks view for null
     * before using it.
     */
    public UserInfoPresenter(UserPointView view) {
        attach(view);
        // Each presenter owns one UserService, shared by all of its requests.
        model = new UserService();
    }

    /**
     * Saves the edited user and, when the service returns a points result, passes it to
     * showPointGain.
     */
    public void modifyUserInfo(final User user) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws ApiException, IOException {
                GetPointResult pointResult = null;
                try {
                    // Either exception leaves pointResult null. An ErrorCodeException is only logged, and
                    // the view gets no callback on failure.
                    pointResult = model.modifyUserInfo(user);
                } catch (ErrorCodeException e) {
                    // Only the stack trace is printed; the exception's error code and message
                    // reach no callback.
                    e.printStackTrace();
                } catch (ApiException e) {
                    // network failure: no points result
                }

                return pointResult;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) throws ApiException, IOException {
                // A null result means the request failed. In that case showPointGain is skipped,
                // so the view is never told about the failure.
                if (view != null && result != null) {
                    view.showPointGain(result);
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Loads the user with this id and hands the outcome to showUser whenever a view is attached.
     */
    public void loadUser(final String userId) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws ApiException, IOException {
                User result = null;
                try {
                    // On failure result stays null. Unlike modifyUserInfo, this null is still passed
                    // to showUser, so the view must accept a null user.
                    result = model.getUserInfo(userId);
                } catch (ErrorCodeException e) {
                    // As in modifyUserInfo, the error is printed but not returned.
                    e.printStackTrace();
                } catch (ApiException e) {
                    // network failure: no user
                }

                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<User>() {
            @Override
            public Object execute(User result) throws ApiException, IOException {
                if (view != null) {
                    // Unlike the binding steps, this passes the value through without wrapping, so
                    // the view sees the raw User or null.
                    view.showUser(result);
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Links the account described by loginData to userId and reports the outcome through
     * onActionResult, whether it succeeded or not.
     */
    public void bindThirdParty(final String userId, final LoginData loginData) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            // This CommonResult belongs to one task object. A new task is built on every call, so
            // results from separate calls never mix.
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    model.bindThirdParty(userId, loginData);
                    // Reached only when bindThirdParty returns without throwing; errorCode and
                    // errorMessage then keep whatever CommonResult holds by default.
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    // The code and message come from the exception itself, so the view receives
                    // them unchanged.
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                } catch (ApiException e) {
                    result.setSuccess(false);
                    // Any other ApiException is reported with the localized no-network string and
                    // the fixed code 000003, whatever its actual cause.
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // The task returns its CommonResult on every caught path, so the success flag
                    // read here is always set by it.
                    view.onActionResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * This calls clearThirdPartyBinding and reports through onUnbindResult. It uses the same error
     * mapping as bindThirdParty.
     */
    public void clearThirdPartyBinding(final String userId, final String type) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    // The type string is passed to the service unchanged.
                    model.clearThirdPartyBinding(userId, type);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // Only this callback differs from bindThirdParty's step, so the view can tell
                    // an unbind result from a bind result.
                    view.onUnbindResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
