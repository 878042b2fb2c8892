/*
 * Shows the contact page by passing its title resource and address to UserProtocolActivity.
 */
package com.veldavio.chain.module.me.view;

import com.veldavio.chain.R;

/**
 * 联系我们
 */
public class ContractUsActivity extends UserProtocolActivity {

    public ContractUsActivity() {
        super(R.string.title_contract_us, "https://h5.app.example/#/contact");
    }
}
