/*
 * Signs a user in either with a phone number and password or through one of the three social paths
 * of SocialLogin (loginWeixin, loginQq, loginWeibo). Each path hands its input to LoginPresenter,
 * and the outcome comes back through the OperationResultView callbacks onLoginResult and
 * onThirdPartyLoginResult. Two intent flags read in initData decide what happens after a
 * successful login: with isFromDetail the screen only finishes, otherwise it opens MainActivity,
 * on the Me tab when needToMeTab is set. Both success paths first report the JPush registration ID
 * for the session user. A failed social login with error code 200012 forwards the social data kept
 * in loginData to BindPhoneNumberActivity.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.presenter.LoginPresenter;
import com.veldavio.chain.module.me.view.callback.OperationResultView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.SocialLogin;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.StringUtils;
import com.umeng.socialize.UMShareAPI;

/**
 * @description: 登陆页面
 */
public class LoginActivity extends BaseActivity implements OperationResultView {

    /**
     * Result of the most recent successful social sign-in. It stays null after a password login
     * and is only read when a third-party login fails with code 200012.
     */
    public LoginData loginData;

    /**
     * Boolean intent extra; when true, a successful login opens MainActivity with showTabIndex set
     * to MainActivity.TAB_ME.
     */
    public static final String EXTRA_NEED_TO_ME_TAB = "needToMeTab";

    /*是否跳转到"我"的Tab*/
    private boolean needToMeTab = false;
    /**
     * True when the caller passed the isFromDetail extra. After a successful login the screen then
     * just finishes instead of starting MainActivity, and the flag is forwarded to
     * RegisterActivity.
     */
    private boolean isFromDetail = false;
    private final static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code for RegisterActivity, matched in onActivityResult so that only a successful
     * registration result can close this screen.
     */
    private static final int REQUEST_CODE_REGISTER = 666;
    private EditText phoneNumberEdit;
    private EditText passwordEdit;

    /**
     * Every presenter call in this class casts presenter to LoginPresenter, so newPresenter must
     * keep returning one; subclasses can override newPresenter to supply another LoginPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both flags default to false when the starting intent omits them.
        needToMeTab = getIntent().getBooleanExtra(EXTRA_NEED_TO_ME_TAB, false);
        isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
    }

    @Override
    protected void initView() {
        phoneNumberEdit = findViewById(R.id.etPhoneNumber);
        passwordEdit = findViewById(R.id.etPassword);
    }

    @Override
    protected void initListener() {
        // Every listed view, plus the header operator button set in onCreate, is routed into the
        // single onClick switch below.
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        findViewById(R.id.weiboLoginButton).setOnClickListener(this);
        findViewById(R.id.weixinLoginButton).setOnClickListener(this);
        findViewById(R.id.qqLoginButton).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setBackVisible(true);
        setOperatorText(getResources().getString(R.string.str_register));
        setOperatorColor(getResources().getColor(R.color.color_more));
        setOperatorVisible(true);
        setOperatorOnClickListener(this);
        setStatusBarColor(R.color.white);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            //注册
            case R.id.tvOperator:
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("isFromDetail", isFromDetail);
                // Started for a result so onActivityResult can finish this screen too when
                // registration succeeds and the user came from a detail page.
                startActivityForResult (intent, REQUEST_CODE_REGISTER);
                break;

            //跳转到忘记密码页面
            case R.id.tvForgetPwd:
                startActivity(new Intent(this, ForgotPwdActivity.class));
                break;

            //登录
            case R.id.tvLogin:
                // Checks run in order and stop at the first failure: empty phone, phone not
                // exactly 11 characters (for example a 10-digit entry shows
                // toast_phone_number_invalid), empty password. Only input that passes all three
                // reaches LoginPresenter.login.
                String phoneNumber = phoneNumberEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (StringUtils.isEmpty(phoneNumber)) {
                    showStatusRes(R.string.toast_phone_number_empty);
                    return;
                }
                if (phoneNumber.length() != 11) {
                    showStatusRes(R.string.toast_phone_number_invalid);
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    showStatusRes(R.string.toast_pwd_empty);
                    return;
                }
                showError("");
                ((LoginPresenter) presenter).login(phoneNumber, password);

                break;

            case R.id.weixinLoginButton:
                // Each social callback logs the returned LoginData, stores it in loginData and
                // passes it to thirdPartyLogin; errors are shown as a notice, and onFinish does
                // nothing.
                SocialLogin.getInstance().loginWeixin(this, new SocialLogin.LoginCallback<LoginData>() {
                    @Override
                    public void onSuccess(LoginData data) {
                        Log.e(TAG, "weixin login result:" + JsonUtils.toJson(data));
                        showError("");
                        // Must be assigned before thirdPartyLogin so the bind-phone branch in
                        // onThirdPartyLoginResult can read it.
                        loginData = data;
                        ((LoginPresenter) presenter).thirdPartyLogin(data);
                    }

                    @Override
                    public void onError(String msg) {
                        showNotice(msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                });
                break;

            case R.id.qqLoginButton:
                SocialLogin.getInstance().loginQq(this, new SocialLogin.LoginCallback<LoginData>() {
                    @Override
                    public void onSuccess(LoginData data) {
                        Log.e(TAG, "qq login result:" + JsonUtils.toJson(data));
                        showError("");
                        loginData = data;
                        ((LoginPresenter) presenter).thirdPartyLogin(data);
                    }

                    @Override
                    public void onError(String msg) {
                        showNotice(msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                });
                break;

            case R.id.weiboLoginButton:
                SocialLogin.getInstance().loginWeibo(this, new SocialLogin.LoginCallback<LoginData>() {
                    @Override
                    public void onSuccess(LoginData data) {
                        Log.e(TAG, "weibo login result:" + JsonUtils.toJson(data));
                        showError("");
                        loginData = data;
                        ((LoginPresenter) presenter).thirdPartyLogin(data);
                    }

                    @Override
                    public void onError(String msg) {
                        showNotice(msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // The login screen closes only for the combination of a detail-page caller, the register
        // request code and RESULT_OK; a cancelled registration leaves the user here.
        if (isFromDetail && requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Result of the phone and password login. Success reports the device token, then leaves the
     * screen; failure maps errorCode to a message through ErrorCodeMessages and keeps the screen
     * open.
     */
    @Override
    public void onLoginResult(boolean actionDone, String errorCode, String errorMsg) {
        hideLoading();
        if (actionDone) {
            // On success the JPush registration ID is sent with the session user ID through
            // reportDeviceToken before leaving.
            String registrationId = JPushInterface.getRegistrationID(this);
            ((LoginPresenter) presenter).reportDeviceToken(UserSession.getInstance().getUserId(), registrationId);
            LogUtil.log(registrationId);
            //跳转到登录结束页面
            if (!isFromDetail) {
                // Only callers not coming from a detail page are sent to MainActivity; for
                // detail-page callers finish() alone returns to the previous screen.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                if (needToMeTab) {
                    Log.e(TAG, "set showTabIndex...");
                    intent.putExtra("showTabIndex", MainActivity.TAB_ME);
                }
                startActivity(intent);
            }
            finish();
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

    /**
     * Result of a social login. Success follows the same steps as onLoginResult, but a failure
     * with errorCode 200012 (compared ignoring case) opens the bind-phone screen instead of
     * showing an error.
     */
    @Override
    public void onThirdPartyLoginResult(boolean actionDone, String errorCode, String errorMsg) {
        hideLoading();
        if (actionDone) {
            //保存极光推送的registrationId
            String registrationId = JPushInterface.getRegistrationID(this);
            ((LoginPresenter) presenter).reportDeviceToken(UserSession.getInstance().getUserId(), registrationId);

            if (!isFromDetail) {
                //跳转到登录结束页面
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                if (needToMeTab) {
                    Log.e(TAG, "set showTabIndex...");
                    intent.putExtra("showTabIndex", MainActivity.TAB_ME);
                }
                startActivity(intent);
            }
            finish();
        } else {
            if ("200012".equalsIgnoreCase(errorCode)) {
                Intent intent = new Intent(this, BindPhoneNumberActivity.class);
                // Passes the LoginData stored by the social callback; the login screen finishes so
                // the flow continues from BindPhoneNumberActivity.
                intent.putExtra("loginData", loginData);
                startActivity(intent);
                finish();
            } else {
                showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
            }
        }
    }

    @Override
    public void onDeviceTokenResult(boolean actionDone, String errorCode, String errorMsg) {

    }
}
