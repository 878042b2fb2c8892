/*
 * Account requests for one attached view, each run as a two-step TaskManager chain. Every public
 * method first builds an AsyncTask that calls the shared UserService and turns an
 * ErrorCodeException or other ApiException into a CommonResult. It then builds a NextStep that
 * receives what the AsyncTask returned and hands it to one UserOperationView callback, but only
 * while the inherited view field is non-null. Each call creates its own TaskManager and its own
 * task objects, so no state passes between requests except the model and the view.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

/**
 * Each method runs one UserService call in the background, then reports to one UserOperationView
 * callback. Failures become a CommonResult: an ErrorCodeException keeps the server's code and message,
 * and any other ApiException gets code 000003 and the no-network string.
 */
public class AccountPresenter extends BasePresenter<UserOperationView> {
    /**
     * One UserService, created in the constructor and reused by every request this presenter
     * starts.
     */
    private UserService model;

    public AccountPresenter(UserOperationView view) {
        // attach registers the view that every NextStep reads through the inherited view field.
        // The null checks in those steps skip reporting whenever that field is null.
        attach(view);
        model = new UserService();
    }

    /**
     * On success the view gets true, the returned User and an empty code. An ErrorCodeException
     * gives the server's code, any other ApiException gives 000003, and a null return from
     * register gives 000500.
     */
    public void signUp(final String phone, final String password, final String validateCode, final String inviteCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            // This holder only ever records a failure: the success path returns the User itself,
            // so setSuccess(true) is never called here.
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                Object outcome = null;

                try {
                    outcome = model.register(phone, password, validateCode, inviteCode);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                    // outcome is replaced by the failure CommonResult, so the next step sees an
                    // error object rather than null.
                    outcome = result;
                } catch (ApiException e) {
                    result.setSuccess(false);
                    // An ApiException not caught by the ErrorCodeException block lands here.
                    // IOException is not caught in any of these tasks and leaves execute as
                    // declared.
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                    outcome = result;
                }

                // The value here is one of three things: a User from register, the failure
                // CommonResult, or null if register returned null.
                return outcome;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<Object>() {
            @Override
            public Object execute(Object data) throws ApiException, IOException {
                if (view != null) {
                    // The null branch below covers register returning null without throwing, since
                    // both catch blocks replace outcome with the non-null result.
                    if (data != null) {
                        if (data instanceof User) {
                            User user = (User) data;
                            view.onUserResult(true, user, "");
                        } else {
                            // Any non-User value is cast to CommonResult. With the AsyncTask
                            // above, that is always the failure holder, so isSuccess() is false
                            // here. Only the error code reaches the view, and the message set
                            // above is dropped.
                            CommonResult result = (CommonResult) data;
                            view.onUserResult(result.isSuccess(), null, result.getErrorCode());
                        }
                    } else {
                        view.onUserResult(false, null, "000500");
                    }
                }

                return null;
            }
        };

        // The AsyncTask must be added before the NextStep, since the NextStep's input is what the
        // AsyncTask returns.
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Success means only that model.sendValidateCode returned without throwing; its return value,
     * if any, is not read.
     */
    public void sendValidateCode(final String phone, final String type) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    model.sendValidateCode(phone, type);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                    e.printStackTrace();
                } catch (ApiException e) {
                    result.setSuccess(false);
                    // Example: with no network, the view receives onVerifyResult(false, "000003",
                    // the no-network string).
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // Unlike signUp, this task always returns the non-null result, so the NextStep
                // reads it without a null check.
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // Unlike onUserResult in signUp, this callback also receives the error
                    // message, either the server's or the no-network string.
                    view.onVerifyResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * On success the view gets onCancelResult(true, …) with whatever code and message a fresh
     * CommonResult holds, since neither is set on that path.
     */
    public void resetPassword(final String phone, final String password, final String validateCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // Unlike signUp and sendValidateCode, an ErrorCodeException is not logged here.
                    model.resetPassword(phone, password, validateCode);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // Returns the same per-task holder that was filled in above, whether the reset
                // succeeded or failed.
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // resetPassword and resetPaymentPassword both report through onCancelResult, so that
                    // callback alone cannot tell which request finished.
                    view.onCancelResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Parameters run password, phone, validateCode, inviteCode, loginData, which differs from
     * signUp's phone-first order. Callers must match this order, because all four leading
     * arguments are Strings and a swap still compiles. loginData is passed to the model unchanged.
     */
    public void associatePhone(final String password, final String phone, final String validateCode, final String inviteCode, final LoginData loginData) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    model.associatePhone(password, phone, validateCode, inviteCode, loginData);
                    // Like the other CommonResult tasks, success is set only when the model call
                    // returns normally. Failures never log a stack trace here.
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // The NextStep depends on receiving this CommonResult; changing the return type
                // would break its typed execute parameter.
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // associatePhone and rebindPhone both report through onStatusResult. A view that
                    // starts both cannot tell which result arrived.
                    view.onStatusResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Same pattern as associatePhone but keyed by userId, without a password or invite code. Its
     * result also goes to onStatusResult.
     */
    public void rebindPhone(final String userId, final String phone, final String validateCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    // This sends userId, phone and validateCode to rebindPhone. The error mapping is the
                    // same as in the other methods.
                    model.rebindPhone(userId, phone, validateCode);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // Example: if the server rejects the code with an ErrorCodeException, the view
                // gets onStatusResult(false, that code, that message).
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // Shares onStatusResult with associatePhone, so both requests reach the view
                    // through this one callback.
                    view.onStatusResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Takes userId rather than phone and reports through onCancelResult, like resetPassword.
     */
    public void resetPaymentPassword(final String userId, final String password, final String validateCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // Errors map exactly as in resetPassword: the server's code and message, or
                    // 000003 with the no-network string. Nothing is logged.
                    model.resetPaymentPassword(userId, password, validateCode);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // The result object belongs to this task instance, so each call's outcome is kept
                // apart from any other request running at the same time.
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    view.onCancelResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Only checks the code on the server. Nothing is stored in the presenter, so a caller that
     * needs a later step must start it from onBindResult.
     */
    public void checkPaymentValidateCode(final String userId, final String validateCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // This calls checkPaymentValidateCode with userId and validateCode only. The outcome is
                    // reported through onBindResult.
                    model.checkPaymentValidateCode(userId, validateCode);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    // The no-network string is looked up through ResourceUtil when the failure
                    // happens, not when the task is built.
                    result.setErrorCode("000003");
                }

                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // onBindResult receives the success flag, code and message in the same order
                    // as the other three-argument callbacks.
                    view.onBindResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * The device token is sent as given; neither it nor userId is checked here before the model
     * call.
     */
    public void reportDeviceToken(final String userId, final String deviceToken) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // This sends userId and deviceToken to reportDeviceToken. The outcome is reported
                    // through onUnbindResult.
                    model.reportDeviceToken(userId, deviceToken);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }

                // As in the other tasks, returning the holder instead of throwing means the
                // NextStep still runs and reports on failure.
                return result;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                if (view != null) {
                    // onUnbindResult is used only by this method in the code shown, so its result
                    // is not confused with another request.
                    view.onUnbindResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        // Each call starts a new chain, so calling this twice sends two reports and produces two
        // callbacks.
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
