package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) WXCallbackActivity, the screen WeChat calls back into after a
 * share or sign-in: there is no WeChat client here, so it has nothing to hand on and closes.
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response is dropped here; Umeng's activity passes it on to the share or sign-in
        // handler before finishing.
        finish();
    }
}
