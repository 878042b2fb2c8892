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
import com.veldavio.common.exception.ApiException2;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;

/**
 * Each method runs one UserService call in the background, then reports to one UserOperationView
 * callback. Failures become a CommonResult: an ApiException2 keeps the server's code and message,
 * and any other ApiException gets code 000003 and the no-network string.
 */
public class AccountPresenter extends BasePresenter<UserOperationView> {
    private UserService model;

    public AccountPresenter(UserOperationView view) {
        attach(view);
        model = new UserService();
    }

    /**
     * signUp returns a User on success, or a CommonResult filled from the exception on failure.
     * The next step tells them apart with instanceof.
     */
    public void signUp(final String phone, final String code, final String password, final String nickname) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                // This stays null only if register itself returns null. The next step reports that
                // case as code 000500.
                Object result2 = null;

                try {
                    result2 = model.register(phone, code, password, nickname);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                    // result2 is replaced by the failure CommonResult, so the next step sees an
                    // error object rather than null.
                    result2 = result;
                } catch (ApiException e) {
                    result.setSuccess(false);
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                    result2 = result;
                }

                return result2;
            }
        };

        TaskManager.NextStep nextStep = new TaskManager.NextStep<Object>() {
            @Override
            public Object execute(Object data) throws ApiException, IOException {
                if (view != null) {
                    if (data != null) {
                        // On success the third argument of onUserResult is an empty string.
                        if (data instanceof User) {
                            User user = (User) data;
                            view.onUserResult(true, user, "");
                        } else {
                            // Any non-null value that is not a User is cast to CommonResult here.
                            CommonResult result = (CommonResult) data;
                            // The third argument on this path is the error code, not the message.
                            // isSuccess is always false here, because both catch blocks set it
                            // that way.
                            view.onUserResult(result.isSuccess(), null, result.getErrorCode());
                        }
                    } else {
                        // A null value from register is reported as a failure with code 000500.
                        view.onUserResult(false, null, "000500");
                    }
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void verifyCode(final String phone, final String code) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    // Both outcomes return the same CommonResult instance. On success only the
                    // flag is set, so the code and message keep their initial values.
                    model.sendValidateCode(phone, code);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    view.onVerifyResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void resetPassword(final String phone, final String code, final String password) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // Unlike signUp and verifyCode, an ApiException2 is not logged here.
                    model.resetPassword(phone, code, password);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    // resetPassword and unbindAccount both report through onCancelResult, so that
                    // callback alone cannot tell which request finished.
                    view.onCancelResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void updateInfo(final String phone, final String code, final String password, final String nickname, final LoginData loginData) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    // All five values, including loginData, go to associatePhone in one call.
                    model.associatePhone(phone, code, password, nickname, loginData);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    // updateInfo and bindAccount both report through onStatusResult. A view that
                    // starts both cannot tell which result arrived.
                    view.onStatusResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void bindAccount(final String phone, final String code, final String password) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {

                try {
                    // This sends phone, code and password to rebindPhone. The error mapping is the
                    // same as in the other methods.
                    model.rebindPhone(phone, code, password);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    view.onStatusResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void unbindAccount(final String phone, final String code, final String password) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // This calls resetPaymentPassword, but its result goes to onCancelResult, the
                    // same callback resetPassword uses.
                    model.resetPaymentPassword(phone, code, password);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    view.onCancelResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void checkAccount(final String phone, final String code) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // This calls checkPaymentValidateCode with phone and code only. The outcome is
                    // reported through onBindResult.
                    model.checkPaymentValidateCode(phone, code);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    view.onBindResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void deleteAccount(final String userId, final String token) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            CommonResult result = new CommonResult();

            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    // This sends userId and token to reportDeviceToken. The outcome is reported
                    // through onUnbindResult.
                    model.reportDeviceToken(userId, token);
                    result.setSuccess(true);
                } catch (ApiException2 e) {
                    result.setSuccess(false);
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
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
                    view.onUnbindResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }

                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
