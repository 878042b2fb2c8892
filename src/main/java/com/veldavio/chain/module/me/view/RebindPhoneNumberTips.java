/*
 * Shows the user's current phone number with its middle digits hidden and leads on to
 * RebindPhoneNumberActivity. A userId extra is required, and the screen closes without one. The
 * phone number must be exactly 11 characters, both to be shown and to allow going on.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.common.util.StringUtils;

public class RebindPhoneNumberTips extends BaseActivity {

    private TextView phoneView;
    private String phoneNumber;
    private String userId;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        userId = getIntent().getStringExtra("userId");

        if (StringUtils.isEmpty(userId)) {
            finish();
        }
    }

    @Override
    protected void initView() {
        phoneView = findViewById(R.id.tvPhone);

        if (!StringUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            // Keeps the first 3 and last 4 characters, so 12345678901 becomes 123****8901.
            String phone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
            phoneView.setText(phone);
        }
    }

    @Override
    protected void initListener() {
        /**
         * 去换绑手机号码
         */
        findViewById(R.id.tvChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //原手机号码无效
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    showMessageRes(R.string.toast_invalid_phone_number);
                } else {
                    //转到换绑手机号码界面
                    Intent intent = new Intent(RebindPhoneNumberTips.this, RebindPhoneNumberActivity.class);
                    // Only userId is passed on. The next screen closes if it arrives empty.
                    intent.putExtra("userId", userId);
                    startActivity(intent);

                    // Closes this screen, so Back from the rebind screen does not return here.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_phone_number_tips);
        setBackVisible(true);
        setHeaderTitle(getResources().getString(R.string.title_rebind_phone_number));
    }
}
