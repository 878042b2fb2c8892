/*
 * Resets the signed-in user's password with an SMS verification code through AccountPresenter.
 * initData takes the phone number from the session user, and the screen finishes at once when
 * there is no user or no phone. The get-code button stays disabled from the request until the
 * response: a failure re-enables it, and a success hands it to ValidateCodeTimer for the
 * countdown. The reset outcome arrives in onCancelResult, and onDestroy cancels the timer.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.umeng.socialize.UMShareAPI;

public class ModifyPwdActivity extends BaseActivity implements UserOperationView {

    private static final String TAG = ModifyPwdActivity.class.getSimpleName();
    private TextView getCodeView;

    private EditText validateCodeEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private String phoneNumber;
    /**
     * Session user read once in initData; its phone number is the only target for both the code
     * request and the reset.
     */
    private User currentUser;
    /**
     * Created in initView with the get-code view it drives; it is started in onVerifyResult and
     * cancelled in onDestroy.
     */
    private ValidateCodeTimer countDownHelper;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected AccountPresenter newPresenter() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        currentUser = UserSession.getInstance().getUser();
        if (currentUser == null || StringUtils.isEmpty(currentUser.getDetail().getPhone())) {
            Log.e(TAG, "User info is null or phone number is null");
            finish();
        } else {
            phoneNumber = currentUser.getDetail().getPhone();
        }
    }

    @Override
    protected void initView() {
        validateCodeEdit = findViewById(R.id.etValidateCode);
        newPwdEdit = findViewById(R.id.etNewPwd);
        confirmPwdEdit = findViewById(R.id.etAffirmPwd);
        getCodeView = findViewById(R.id.tvGetValidateCode);
        countDownHelper = new ValidateCodeTimer(this, getCodeView);

        TextView tvChangeTips = findViewById(R.id.tvChangeTips);
        // Shows only the first three and the last characters from index 7, so "13812345678"
        // becomes "138****5678"; the phone needs at least 7 characters for this to work.
        String hidePhoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
        tvChangeTips.setText(String.format(getString(R.string.str_modify_pwd_tips), hidePhoneNumber));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvGetValidateCode:
                // The phone comes from the session, not from user input, so the same length-11
                // check guards both the code request and the reset.
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    showStatusRes(R.string.toast_phone_number_invalid);
                    return;
                }
                showError("");
                //获取验证码
                ((AccountPresenter) presenter).sendValidateCode(phoneNumber, "RESET_PWD");
                getCodeView.setEnabled(false);
                break;

            case R.id.tvConfirm:
                String validateCode = validateCodeEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();
                // Checks stop at the first failure: phone, empty code, empty new password,
                // mismatch. An empty confirmation with a non-empty new password therefore fails as
                // a mismatch.
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    showStatusRes(R.string.toast_phone_number_invalid);
                    return;
                }
                if (StringUtils.isEmpty(validateCode)) {
                    showStatusRes(R.string.toast_validate_code_empty);
                    return;
                }
                if (StringUtils.isEmpty(newPwd)) {
                    showStatusRes(R.string.toast_pwd_empty);
                    return;
                }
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_modify_pwd));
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
        // The early return on success skips the re-enable below, leaving the button to the
        // countdown; only a failed request re-enables it right away.
        hideLoading();
        if (actionDone) {
            showStatusRes(R.string.toast_sended_validate_code);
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
        // Success shows a toast and closes the screen; a failure maps errorCode to a message and
        // keeps the entered fields for another try.
        hideLoading();
        if (actionDone) {
            showStatusRes(R.string.toast_modify_pwd_succ);
            finish();
            return;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //attention to this below ,must add this
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created in initView and cancelled here, so its countdown ends with the
        // activity.
        if (countDownHelper != null)
            countDownHelper.cancel();
    }
}
