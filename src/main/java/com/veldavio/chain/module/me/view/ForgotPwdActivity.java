/*
 * Implements the password-reset screen: the user types a phone number, asks for a verification
 * code, then submits the code with a new password entered twice. Both buttons go through onClick,
 * which checks the phone number before branching to AccountPresenter.sendValidateCode with the
 * "RESET_PWD" purpose or to AccountPresenter.resetPassword. The presenter answers through the
 * UserOperationView callbacks. Only onVerifyResult and onCancelResult act; the other callbacks are
 * left empty. The get-code button stays disabled from the request until the verify callback either
 * starts the countdown timer or re-enables it after a failure.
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
import com.veldavio.chain.util.ValidateCodeTimer;
import com.veldavio.common.util.StringUtils;

/**
 * 忘记密码：输入手机号，获取验证码（"RESET_PWD"）后设置新密码。
 */
public class ForgotPwdActivity extends BaseActivity implements UserOperationView {

    private EditText phoneNumberEdit;
    private EditText validateCodeEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView getCodeView;

    /**
     * Created in initView around getCodeView, started only after a code is sent successfully, and
     * cancelled in onDestroy.
     */
    private ValidateCodeTimer countDownHelper;

    @Override
    protected BasePresenter createPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initView() {
        phoneNumberEdit = findViewById(R.id.etPhoneNumber);
        validateCodeEdit = findViewById(R.id.etValidateCode);
        newPwdEdit = findViewById(R.id.etNewPwd);
        confirmPwdEdit = findViewById(R.id.etAffirmPwd);
        getCodeView = findViewById(R.id.tvGetValidateCode);
        // The timer is given the same TextView that onClick disables, so the view is driven both
        // by this activity and by the timer.
        countDownHelper = new ValidateCodeTimer(this, getCodeView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_forgot_pwd));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The phone check runs before the switch, so both the get-code and confirm buttons need a
        // non-empty, exactly 11-character number. A 10-character entry stops here with the invalid
        // toast.
        String phoneNumber = phoneNumberEdit.getText().toString();
        if (StringUtils.isEmpty(phoneNumber)) {
            showStatusRes(R.string.toast_phone_number_empty);
            return;
        }
        if (phoneNumber.length() != 11) {
            showStatusRes(R.string.toast_phone_number_invalid);
            return;
        }
        switch (v.getId()) {
            case R.id.tvGetValidateCode:
                showError("");
                //获取验证码
                ((AccountPresenter) presenter).sendValidateCode(phoneNumber, "RESET_PWD");
                // Disabling here prevents a second code request while the first is pending;
                // onVerifyResult decides when the button becomes usable again.
                getCodeView.setEnabled(false);
                break;

            case R.id.tvConfirm:
                String validateCode = validateCodeEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();
                if (StringUtils.isEmpty(validateCode)) {
                    showStatusRes(R.string.toast_validate_code_empty);
                    return;
                }
                if (StringUtils.isEmpty(newPwd)) {
                    showStatusRes(R.string.toast_pwd_empty);
                    return;
                }
                // Only the new password and its confirmation are compared; a blank confirmation
                // fails this check because newPwd was already required to be non-empty.
                if (!newPwd.equals(confirmPwd)) {
                    showStatusRes(R.string.toast_pwd_not_match);
                    return;
                }
                showError("");
                ((AccountPresenter) presenter).resetPassword(phoneNumber, newPwd, validateCode);
                break;
        }
    }

    @Override
    public void onUserResult(boolean actionDone, User user, String errorMsg) {
    }

    @Override
    public void onStatusResult(boolean actionDone, String errorCode, String errorMsg) {
    }

    /*获取验证码回调*/
    @Override
    public void onVerifyResult(boolean actionDone, String errorCode, String errorMsg) {
        hideLoading();
        if (actionDone) {
            showStatusRes(R.string.toast_sended_validate_code);
            // The early return leaves getCodeView disabled while the countdown runs, so only the
            // failure path reaches the re-enable below.
            countDownHelper.start();
            return;
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
        getCodeView.setEnabled(true);
    }

    /*重置密码回调*/
    @Override
    public void onCancelResult(boolean actionDone, String errorCode, String errorMsg) {
        hideLoading();
        if (actionDone) {
            showStatusRes(R.string.toast_modify_pwd_succ);
            // Closing the screen after a successful reset returns the user to the previous page;
            // on failure the screen stays so the inputs can be corrected.
            finish();
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

    @Override
    public void onBindResult(boolean actionDone, String errorCode, String errorMsg) {
    }

    @Override
    public void onUnbindResult(boolean actionDone, String errorCode, String errorMsg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initView never assigned the timer before the
        // activity is destroyed.
        if (countDownHelper != null)
            countDownHelper.cancel();
    }
}
