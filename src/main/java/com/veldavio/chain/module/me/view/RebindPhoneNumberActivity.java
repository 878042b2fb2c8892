/*
 * Rebinds the user's phone to a new number, confirmed with a validation code. initData reads
 * userId and closes the screen if it is missing. The get-code click checks the number, asks
 * AccountPresenter for a REBIND_PHONE code and disables the button until onVerifyResult either
 * starts the ValidateCodeTimer or re-enables it. The confirm click sends userId, the number and
 * the code to rebindPhone. On success, onStatusResult writes the number into the cached User held
 * by UserSession and closes the screen.
 */
package com.veldavio.chain.module.me.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.AccountPresenter;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.util.ValidateCodeTimer;
import com.veldavio.common.util.StringUtils;

public class RebindPhoneNumberActivity extends BaseActivity implements UserOperationView {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private String userId;
    private String phoneNumber;
    private ValidateCodeTimer validateCodeCountdown;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter. That method is protected, so a subclass can supply a
        // different AccountPresenter.
        return newPresenter();
    }
    protected AccountPresenter newPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        if (StringUtils.isEmpty(userId)) {
            // finish only asks for the screen to close. This method returns normally and the rest
            // of setup still runs.
            finish();
        }
    }

    @Override
    protected void initView() {
        phoneInput = findViewById(R.id.etPhoneNumber);
        codeInput = findViewById(R.id.etValidateCode);
        getCodeView = findViewById(R.id.tvGetValidateCode);

        // The timer is bound to the get-code view and is started only after a successful send.
        validateCodeCountdown = new ValidateCodeTimer(this, getCodeView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_phone_number);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_rebind_phone_number));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvGetValidateCode: //获取验证码
                phoneNumber = phoneInput.getText().toString();
                if (StringUtils.isEmpty(phoneNumber)) {
                    showMessageRes(R.string.toast_phone_number_empty);
                } else if (phoneNumber.length() != 11) {
                    showMessageRes(R.string.toast_phone_number_invalid);
                } else {
                    showError("");
                    ((AccountPresenter)presenter).sendValidateCode(phoneNumber, "REBIND_PHONE");
                    // Disabled so that a second request cannot be sent while one is pending. The
                    // failure branch of onVerifyResult turns it back on.
                    getCodeView.setEnabled(false);
                }
                break;

            case R.id.tvConfirm: //确认
                // Read again here, so the number saved in onStatusResult is the one sent to
                // rebindPhone, even if the field changed after the code was requested.
                phoneNumber = phoneInput.getText().toString();
                String code = codeInput.getText().toString();

                if (StringUtils.isEmpty(phoneNumber)) {
                    showMessageRes(R.string.toast_phone_number_empty);
                } else if (phoneNumber.length() != 11) {
                    showMessageRes(R.string.toast_phone_number_invalid);
                } else if (StringUtils.isEmpty(code)) {
                    showMessageRes(R.string.toast_validate_code_empty);
                } else {
                    showError("");
                    ((AccountPresenter)presenter).rebindPhone(userId, phoneNumber, code);
                }
                break;
        }
    }

    /**
     * 注册、登录结果返回
     * @param success
     * @param user
     */
    @Override
    public void onUserResult(boolean success, User user, String msg) {

    }

    /**
     * 获取验证码
     * @param success
     */
    @Override
    public void onVerifyResult(boolean success, String code, String msg) {
        hideLoading();
        if (success) {
            showMessageRes(R.string.toast_sended_validate_code);

            // On success the button stays disabled here. Only the failure branch re-enables it
            // directly.
            validateCodeCountdown.start();

        } else {
            // The error code is turned into text through ErrorCodeMessages.
            showNotice(ErrorCodeMessages.getErrorMessage(code));
            getCodeView.setEnabled(true);
        }
    }

    @Override
    public void onCancelResult(boolean success, String code, String msg) {

    }

    /**
     * 绑定结果返回
     * @param success
     */
    @Override
    public void onStatusResult(boolean success, String code, String msg) {
        hideLoading();
        if (success) {
            showMessageRes(R.string.toast_bind_phone_succ);

            User user = UserSession.getInstance().getUser();
            // Updates the locally cached user so that other screens see the new number without a
            // reload. getDetail must not be null.
            user.getDetail().setPhone(phoneNumber);
            UserSession.getInstance().saveUser(user);

            finish();

        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(code));
        }
    }

    @Override
    public void onBindResult(boolean success, String code, String msg) {

    }

    @Override
    public void onUnbindResult(boolean success, String code, String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (validateCodeCountdown != null) {
            // Stops the countdown so that it does not keep ticking against this destroyed screen's
            // view.
            validateCodeCountdown.cancel();
        }
    }
}
