/*
 * Registers an account with a phone number, a validation code, an optional invite code and a
 * password entered twice. The get-code click requests a REGISTER code and disables the button.
 * onVerifyResult then starts a once-per-second countdown, run by countdownHandler, that decrements
 * countdownSeconds and restores the button at zero. The register click validates the fields in
 * order and calls signUp. onUserResult saves the user, stops the countdown, and then either opens
 * MainActivity with the registration points or returns RESULT_OK to its caller.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.AccountPresenter;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.StringUtils;

public class RegisterActivity extends BaseActivity implements UserOperationView {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText inviteCodeInput;
    private EditText pwdInput;
    private EditText confirmPwdInput;
    private TextView getCodeView;
    private String phoneNumber;
    /**
     * The seconds shown on the get-code button. Each successful send resets it to 59, and
     * countdownHandler counts it down to 0.
     */
    private int countdownSeconds = 60;
    /**
     * Set from the isFromDetail extra. It decides whether a successful registration returns a
     * result or opens MainActivity.
     */
    private boolean fromDetail;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
    protected AccountPresenter newPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initView() {
        fromDetail = getIntent().getBooleanExtra("isFromDetail", false);

        phoneInput = findViewById(R.id.etPhoneNumber);
        codeInput = findViewById(R.id.etValidateCode);
        inviteCodeInput = findViewById(R.id.etInviteCode);
        pwdInput = findViewById(R.id.etPwd);
        confirmPwdInput = findViewById(R.id.etAffirmPwd);
        getCodeView = findViewById(R.id.tvGetValidateCode);

        setBackVisible(true);
        setOperatorColor(getResources().getColor(R.color.main_color));
        // The operator is hidden, but its clicks still reach onClick.
        setOperatorVisible(false);
        setOperatorOnClickListener(this);

        setStatusBarColor(R.color.white);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tvLogin).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvGetValidateCode: //获取验证码
                phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showMessageRes(R.string.toast_phone_number_empty);
                } else if (phoneNumber.length() != 11) {
                    showMessageRes(R.string.toast_phone_number_invalid);
                } else {
                    showError("");
                    ((AccountPresenter)presenter).sendValidateCode(phoneNumber, "REGISTER");
                    // Disabled until onVerifyResult fails or the countdown reaches zero.
                    getCodeView.setEnabled(false);
                }

                break;

            case R.id.tvLogin: //注册
                phoneNumber = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                // The invite code is not checked and may be sent empty.
                String inviteCode = inviteCodeInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                String confirmPwd = confirmPwdInput.getText().toString();

                if (StringUtils.isEmpty(phoneNumber)) {
                    showMessageRes(R.string.toast_phone_number_empty);
                } else if (phoneNumber.length() != 11) {
                    showMessageRes(R.string.toast_phone_number_invalid);
                } else if (StringUtils.isEmpty(code)) {
                    showMessageRes(R.string.toast_validate_code_empty);
                } else if (StringUtils.isEmpty(pwd)) {
                    showMessageRes(R.string.toast_pwd_empty);
                } else if (StringUtils.isEmpty(confirmPwd)) {
                    showMessageRes(R.string.toast_confirm_pwd_empty);
                } else if (!pwd.equals(confirmPwd)) {
                    showMessageRes(R.string.toast_pwd_not_match);
                } else {
                    showError("");
                    ((AccountPresenter)presenter).signUp(phoneNumber, pwd, code, inviteCode);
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
        hideLoading();
        if (success) {
            showMessageRes(R.string.toast_register_succ);

            UserSession.getInstance().saveUser(user);
            // Drops any pending countdown tick before the screen closes.
            countdownHandler.removeCallbacksAndMessages(null);

            if (!fromDetail) {
                //显示注册成功积分
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("showRegisterDialog", true);
                // The points come from the returned user's point rule, which must not be null.
                intent.putExtra("getPoint", user.getPointRule().getRegister());
                startActivity(intent);
            } else {
                // A caller that started this screen for a result gets RESULT_OK and no new
                // MainActivity.
                setResult(RESULT_OK);
            }

            finish();

        } else {
            // The error text here is looked up from msg, the only text this callback receives.
            showNotice(ErrorCodeMessages.getErrorMessage(msg));
        }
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

            // A worked timeline: 59 is shown at once and again on the first tick, then 58 and so
            // on down to 1. The tick after that finds 0 and restores the button, 60 seconds after
            // the send.
            countdownSeconds = 59;
            String countdownText = String.format(getString(R.string.str_validate_code_sended), countdownSeconds);
            SpannableStringBuilder style = new SpannableStringBuilder(countdownText);
            style.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getCodeView.setText(style);
            // Starts the first tick one second from now.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);

            getCodeView.setTextColor(getResources().getColor(R.color.color_z2));
            getCodeView.setBackgroundResource(R.drawable.tv_bg_sended_validate_code);

        } else {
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

    }

    @Override
    public void onBindResult(boolean success, String code, String msg) {

    }

    @Override
    public void onUnbindResult(boolean success, String code, String msg) {

    }

    /**
     * Runs on the main looper, so the view updates happen on the UI thread. The anonymous handler
     * refers to this activity, so its pending messages are removed on success and in onDestroy.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // At zero no new message is posted, which ends the loop.
            if (countdownSeconds == 0) {
                // Re-enables the button that was disabled when the code was requested.
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.str_get_validate_code);
                getCodeView.setTextColor(getResources().getColor(R.color.main_color));
                getCodeView.setBackgroundResource(R.drawable.bg_border_green_14);

            } else {
                String countdownText = String.format(getString(R.string.str_validate_code_sended), countdownSeconds);
                SpannableStringBuilder style = new SpannableStringBuilder(countdownText);

                // The span end follows the digit count: 10 gives an end of 8, and 9 gives an end
                // of 7, so the colour stays on the same characters as the number shrinks.
                int end = countdownSeconds < 10 ? 7 : 8;
                style.setSpan(new ForegroundColorSpan(Color.RED), 5, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                getCodeView.setText(style);
                countdownSeconds--; //计数器减1
                // Schedules the next tick, which either shows the decremented value or, at zero,
                // restores the button.
                countdownHandler.sendEmptyMessageDelayed(0, 1000); //继续发送handler消息
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so that none runs after the screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
