/*
 * Displays the password entry layout as a BaseActivity with no presenter. Its only wiring is
 * looking up the InputCodeLayout view, and it attaches no listeners.
 */
package com.veldavio.chain.module.me.view;

import android.os.Bundle;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.common.widget.InputCodeLayout;

public class InputPasswordActivity extends BaseActivity {

    private InputCodeLayout passwordLayout;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // The id icl_passwrod must match the spelling used in activity_input_passwrod.
        passwordLayout = findViewById(R.id.icl_passwrod);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_passwrod);
    }

    @Override
    protected void initListener() {

    }
}
