/*
 * Verifies the signed-in user's phone with an SMS code before opening SettingPasswordActivity to
 * set a payment password. initData reads the user from UserSession and keeps the phone, and
 * initView shows that phone masked. The get-code button asks AccountPresenter to send a code for
 * purpose "PAYMENT_PASSWORD" while ValidateCodeTimer runs on that button. The next button submits
 * the typed code with the user's id, and onBindResult, the only callback here with a body, then
 * opens the password screen or shows the returned message. When that screen reports
 * REQUEST_PAY_SUCCESS, this activity finishes with result REQUEST_CODE so its caller can close
 * too.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.util.ValidateCodeTimer;
import com.veldavio.common.util.StringUtils;

public class SettingPayPhoneActivity extends BaseActivity implements UserOperationView {
	private static final String TAG = "SettingPayPhoneActivity";
	private TextView nextButton;
	private TextView getCodeButton;
	private EditText passwordInput;
	private TextView phoneHint;
	private ValidateCodeTimer codeTimer;
	private String phone;
	private User user;
	
    /**
     * Used both as the request code for SettingPasswordActivity and as the result code this
     * activity hands back; SettingsActivity closes when it receives 35.
     */
    public static final int REQUEST_CODE = 35; 

	@Override
	protected BasePresenter createPresenter() {
		return createAccountPresenter();
	}
	
	/**
	 * onClick casts presenter to AccountPresenter, so createPresenter must keep returning this
	 * type.
	 */
	protected AccountPresenter createAccountPresenter() {
        return new AccountPresenter(this);
    }

	@Override
	protected void initView() {
		setStatusBarColor(R.color.white);
		
		getCodeButton = findViewById(R.id.tvGetCode);
		passwordInput = findViewById(R.id.edPassword);
		// The timer is given the get-code button and is started again on each tap in onClick.
		codeTimer = new ValidateCodeTimer(this, this.getCodeButton);
		nextButton = findViewById(R.id.tvNext);
		phoneHint = findViewById(R.id.tvPhone);
		
		// phone is assigned only in initData, and only for a user with a phone; otherwise
		// initData has called finish(), which does not stop this, so there is no hint to build.
		// The masking below needs a phone of at least 7 characters: "12345678901" shows as
		// "123****8901".
		if (phone == null) {
			return;
		}
		// Hide the middle digits of the phone number in the hint
		String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		phoneHint.setText("修改密码需要先验证您的手机号" + maskedPhone);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.tvNext).setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvivty_setting_pay_phone);
		setHeaderTitle("设置支付密码");
		setBackVisible(true);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
		user = UserSession.getInstance().getUser();
		if (user == null || StringUtils.isEmpty(user.getDetail().getPhone())) {
			Log.e(TAG, "User info is null or phone number is null");
			finish();
		}else{
			phone = user.getDetail().getPhone();
		}
	}

	@Override
	public void onUserResult(boolean success, User data, String message) {
		
	}

	@Override
	public void onVerifyResult(boolean success, String data, String message) {
		
	}

	@Override
	public void onCancelResult(boolean success, String data, String message) {
		
	}

	@Override
	public void onStatusResult(boolean success, String data, String message) {
		
	}

	@Override
	public void onBindResult(boolean success, String data, String message) {
		// On success the trimmed code goes to SettingPasswordActivity under the key "honeCode"; on
		// failure message is shown as is, so it must not be null here.
		hideLoading();
		
		if (success) {
			Intent intent = new Intent(this,SettingPasswordActivity.class);
			intent.putExtra("honeCode", passwordInput.getText().toString().trim());
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			showAlert("温馨提示", message.toString());
		}
	}

	@Override
	public void onUnbindResult(boolean success, String data, String message) {
		
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.tvGetCode:
			((AccountPresenter) presenter).sendValidateCode(phone, "PAYMENT_PASSWORD");
			codeTimer.start();
			break;
		case R.id.tvNext:
			// An empty code sends nothing and gives no feedback; a non-empty one is checked with
			// its untrimmed text.
			if(passwordInput == null || TextUtils.isEmpty(passwordInput.getText().toString())){
				break;
			}
			showError("");
			((AccountPresenter) presenter).checkPaymentValidateCode(user.getDetail().getUserId(),passwordInput.getText().toString());
			break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any other result from the password screen leaves this screen open, so the user can
	    // request a new code.
	    if (requestCode == REQUEST_CODE&&resultCode==SettingPasswordActivity.REQUEST_PAY_SUCCESS) {
	    	setResult(REQUEST_CODE);
	    	finish();
	    }
	}
}
