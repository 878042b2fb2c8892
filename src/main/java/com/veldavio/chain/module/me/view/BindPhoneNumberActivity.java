/*
 * Binds a phone number to the account held in the LoginData extra, and a successful bind completes
 * sign-in. The user first asks for a validation code, then confirms with that code and an invite
 * code. Both actions go through AccountPresenter, which answers through onVerifyResult and
 * onStatusResult. On success the push registration id is reported for the session user and the app
 * moves on to MainActivity. The get-code countdown is cancelled when the screen is destroyed.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.AccountPresenter;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.util.ValidateCodeTimer;
import com.veldavio.common.util.StringUtils;

/**
 * 第三方登录的新账号绑定手机号（extra "loginData"），绑定成功即登录。
 */
public class BindPhoneNumberActivity extends BaseActivity implements UserOperationView {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText inviteCodeInput;
    private TextView getCodeView;
    /**
     * Read from the intent in initData and passed unchanged to associatePhone; it is null if the
     * extra is absent.
     */
    private LoginData loginData;
    /**
     * Runs the countdown on getCodeView, and is started only when onVerifyResult reports success.
     */
    private ValidateCodeTimer validateCodeCountdown;

    @Override
    protected BasePresenter createPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loginData = (LoginData) getIntent().getSerializableExtra("loginData");
    }

    @Override
    protected void initView() {
        phoneInput = findViewById(R.id.etPhoneNumber);
        codeInput = findViewById(R.id.etValidateCode);
        inviteCodeInput = findViewById(R.id.etInviteCode);
        getCodeView = findViewById(R.id.tvGetValidateCode);
        validateCodeCountdown = new ValidateCodeTimer(this, getCodeView);
    }

    @Override
    protected void initListener() {
        // Both buttons are routed to onClick, which tells them apart by view id.
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_bind_phone_number));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The phone checks run before the switch, so both sending a code and confirming need a
        // non-empty number of exactly 11 characters. A 10-character entry, for example, stops here
        // with the invalid-number message.
        String phoneNumber = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phoneNumber)) {
            showStatusRes(R.string.toast_phone_number_empty);
            return;
        }
        if (phoneNumber.length() != 11) {
            showStatusRes(R.string.toast_phone_number_invalid);
            return;
        }
        switch (v.getId()) {
            case R.id.tvGetValidateCode: //获取验证码
                showError("");
                ((AccountPresenter) presenter).sendValidateCode(phoneNumber, "BIND_PHONE");
                // Stays disabled until onVerifyResult; a failed send enables it again.
                getCodeView.setEnabled(false);
                break;

            case R.id.tvConfirm: //绑定
                String code = codeInput.getText().toString();
                // The invite code is passed even when empty; only the validation code is required.
                String inviteCode = inviteCodeInput.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    showStatusRes(R.string.toast_validate_code_empty);
                } else {
                    showError("");
                    // associatePhone hands its values on to UserService.associatePhone(password, phone, code,
                    // inviteCode, loginData); the password is not used.
                    ((AccountPresenter) presenter).associatePhone("", phoneNumber, code, inviteCode, loginData);
                }
                break;
        }
    }

    @Override
    public void onUserResult(boolean success, User user, String msg) {
    }

    @Override
    public void onVerifyResult(boolean success, String code, String msg) {
        // Ends the loading state that showError("") began in onClick.
        hideLoading();
        if (success) {
            showStatusRes(R.string.toast_sended_validate_code);
            validateCodeCountdown.start();
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(code));
            getCodeView.setEnabled(true);
        }
    }

    @Override
    public void onCancelResult(boolean success, String code, String msg) {
    }

    /**
     * 绑定结果返回，成功时用户已保存
     */
    @Override
    public void onStatusResult(boolean success, String code, String msg) {
        hideLoading();
        if (success) {
            showStatusRes(R.string.toast_bind_phone_succ);
            //上报极光推送的registrationId
            String registrationId = JPushInterface.getRegistrationID(this);
            ((AccountPresenter) presenter).reportDeviceToken(UserSession.getInstance().getUserId(), registrationId);

            // finish removes this screen, so pressing back from MainActivity does not return to
            // it.
            startActivity(new Intent(this, MainActivity.class));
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
        // The null check covers destruction before initView created the timer, and cancel stops
        // any countdown still running.
        if (validateCodeCountdown != null) {
            validateCodeCountdown.cancel();
        }
    }
}
