/*
 * Sets a six-digit payment password in two steps driven by the next button. An empty firstCode
 * means the first step. A full code there is stored and the input is cleared for confirmation. In
 * the second step the entry is compared with firstCode: a mismatch resets firstCode to "" and
 * returns to the first step, and a match calls resetPaymentPassword. On success, onCancelResult
 * opens SettingPaySuccessfulActivity for a result, and onActivityResult then closes this screen in
 * every case.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.AccountPresenter;
import com.veldavio.chain.module.me.view.callback.UserOperationView;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.widget.InputCodeLayout;

/**
 * Two-step 6-digit pay password: enter, then repeat. On a match it calls resetPaymentPassword with the
 * user id, the password and honeCode. Of the result callbacks, only onCancelResult acts here.
 */
public class SettingPasswordActivity extends BaseActivity implements UserOperationView {
    private static final String TAG = "SettingPasswordActivity";
    private String honeCode;
    /**
     * 第一次输入的密码
     */
    private String firstCode;
    /**
     * 密码输入框控件
     */
    private InputCodeLayout codeLayout;
    /**
     * 提示输入密码文字
     */
    private TextView promptView;
    /**
     * 下一步按钮
     */
    private TextView nextButton;
    /**
     * Used both as the request code for the success screen and as this screen's own result code to
     * its caller (0x0011 is 17).
     */
    public static final int REQUEST_PAY_SUCCESS = 0x0011;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
    protected AccountPresenter newPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        setHeaderTitle("设置支付密码");
        setBackVisible(true);
        // Passed on unchanged to resetPaymentPassword, and null if the extra is absent.
        honeCode= getIntent().getStringExtra("honeCode");
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        promptView= findViewById(R.id.tvPrompt);
        nextButton = findViewById(R.id.tvConfirm);
        codeLayout = findViewById(R.id.icl_passwrod);
    }

    @Override
    protected void initListener() {
        // Only this button moves between steps. The input-complete listener below does nothing, so
        // filling in six digits does not advance on its own.
        nextButton.setOnClickListener(this);
        /**
         * 输入完成
         */
        codeLayout.setOnInputCompleteListener(new InputCodeLayout.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String code) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvConfirm:
                //首次输入密码
                if (firstCode == null ||TextUtils.isEmpty(firstCode)) {
                    // In the first step, a code shorter than 6 characters makes the click do
                    // nothing, with no message.
                    if (codeLayout.getCode().length() == 6) {
                        // Stored before showConfirmStep clears the input, which would otherwise
                        // lose it.
                        firstCode = codeLayout.getCode();
                        showConfirmStep();
                    }

                    //第一次输入密码不为空
                } else if (firstCode != null ||!TextUtils.isEmpty(firstCode)) {
                    //检测再次输入的密码的长度是否构不上6位
                    if (codeLayout.getCode().length() < 6) {
                        // A short second entry only shows an alert. firstCode is kept, so the user
                        // stays in the confirmation step.
                        showAlert("提示", "请设置六位密码");

                        //如果再次输入的密码跟第一次密码不相等
                    } else if (!firstCode.equals(codeLayout.getCode())) {
                        // "" counts as empty, so the next click is treated as the first step
                        // again.
                        firstCode = "";
                        showAlert("提示", getString(R.string.toast_pwd_not_match));
                        showFirstStep();

                        //两次密码相等
                    } else if (firstCode.equals(codeLayout.getCode())){
                        showError("");

                        ((AccountPresenter)presenter).resetPaymentPassword(UserSession.getInstance().getUserId(), firstCode,honeCode);
                    }
                }
                break;
        }
    }

    @Override
    public void onVerifyResult(boolean success, String code, String msg) {

    }
    @Override
    public void onUserResult(boolean success, User user, String msg) {

    }

    @Override
    public void onCancelResult(boolean success, String code, String msg) {
        hideLoading();
        if (success) {
            // Success opens the success screen; its result closes this one (onActivityResult).
            Intent intent = new Intent(SettingPasswordActivity.this, SettingPaySuccessfulActivity.class);
            // Waits for the success screen's result. onActivityResult closes this screen.
            startActivityForResult(intent, REQUEST_PAY_SUCCESS);
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(code));
        }
    }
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
     * 回到首次输入密码步骤
     */
    private void showFirstStep() {
        // Clears the input and restores the first-step text. firstCode is reset by the caller, not
        // here.
        codeLayout.clear();
        promptView.setText("请输入6位数字支付密码");
        nextButton.setText("下一步");
    }

    /**
     * 显示确认密码步骤相关界面
     */
    private void showConfirmStep() {
        // Clears the input so that the repeat entry starts empty, while firstCode keeps the first
        // entry.
        codeLayout.clear();
        promptView.setText("请再次填写以确认");
        nextButton.setText("确认");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code REQUEST_PAY_SUCCESS is passed to the caller only when the success screen
        // returns its RESULT_CODE.
        if (requestCode==REQUEST_PAY_SUCCESS&&resultCode==SettingPaySuccessfulActivity.RESULT_CODE){
            SettingPasswordActivity.this.setResult(REQUEST_PAY_SUCCESS);
            finish();
        } else {
            // Any other result also closes the screen, without setting a result. For example,
            // leaving the success screen with Back returns RESULT_CANCELED.
            finish();
        }
    }

}
