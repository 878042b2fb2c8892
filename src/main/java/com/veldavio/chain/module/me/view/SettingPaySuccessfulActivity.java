/*
 * Shows the confirmation after a payment password is set; it has no presenter, and its back-to-my
 * button closes the screen with result RESULT_CODE (101) for whichever activity started it.
 */
package com.veldavio.chain.module.me.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;

public class SettingPaySuccessfulActivity extends BaseActivity {

	private TextView backToMyButton;
	
    /**
     * Set only by the back-to-my button; other ways of leaving get no result from this class.
     */
    public static final int RESULT_CODE = 101; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pay_successful);
		setTitle("设置支付密码");
	}
	
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initView() {
		setBackVisible(true);
		setStatusBarColor(R.color.white);
		
		backToMyButton = findViewById(R.id.tvBackMy);
	}

	@Override
	protected void initListener() {
		backToMyButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(RESULT_CODE);
				finish();
			}
			
		});
	}

}
