/*
 * Receives WeChat payment results. onCreate and onNewIntent pass each intent to an IWXAPI, and the
 * SDK answers through onResp. A pay response shows a centred success, cancel or failure toast.
 * Success also marks the session user as VIP and closes the advertisement and pay screens. The
 * activity finishes only after a pay response.
 */
package com.veldavio.chain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.base.AppManager;
import com.veldavio.chain.module.pay.view.PayActivity;
import com.veldavio.chain.util.UserSession;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            // Exceptions from handleIntent are printed and swallowed, leaving the activity open
            // with nothing shown.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; unlike onCreate, an exception
        // here is not caught.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is success and -2 a user cancel; any other code, including other
            // negatives, gets the failure toast.
            if (resp.errCode == 0) {
                Toast toast = Toast.makeText(this, "支付成功", Toast.LENGTH_LONG);
                //居中显示
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Sets both member-level fields on the cached user; getUser and getDetail must
                // return non-null or this throws.
                UserSession.getInstance().getUser().getDetail().setLocalMemberLevel("VIP");
                UserSession.getInstance().getUser().getDetail().setMemberLevel("VIP");
                AppManager.getInstance().finishActivitiesByClass(AdvertisementActivity.class);
                AppManager.getInstance().finishActivitiesByClass(PayActivity.class);
            } else if (resp.errCode == -2) {
                Toast toast = Toast.makeText(this, "取消支付", Toast.LENGTH_LONG);
                //居中显示
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this, "支付失败", Toast.LENGTH_LONG);
                //居中显示
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            finish();
        }
    }
}
