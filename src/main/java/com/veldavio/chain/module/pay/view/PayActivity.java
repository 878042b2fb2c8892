/*
 * Lets the user buy a membership level by choosing WeChat Pay or Alipay, placing an order through
 * PayPresenter and then launching the matching payment SDK. Row clicks only change payType, while
 * the pay button checks that the matching app is installed and asks the presenter to purchase. The
 * server reply comes back through showResult, which reads resultData.payType to send WeChat orders
 * to wxApi and Alipay orders to a background thread. The Alipay outcome returns to the main thread
 * through handler, where success upgrades the cached user level and closes this screen.
 */
package com.veldavio.chain.module.pay.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.AppManager;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.pay.presenter.PayPresenter;
import com.veldavio.chain.module.pay.view.contract.PayView;
import com.veldavio.chain.util.SystemInfo;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.ObjectUtils;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.util.ToastUtils;
import com.veldavio.payservice.AuthResult;
import com.veldavio.payservice.PayResult;
import com.veldavio.payservice.WxPayBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements PayView {
    /**
     * 支付宝
     */
    private static final String ALIPAY_TYPE = "alipay";
    /**
     * 微信
     */
    private static final String WECHATPAY_TYPE = "wechatpay";

    /**
     * Message codes shared by the senders and handler; handler switches on msg.what to choose
     * which result parser to use.
     */
    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_AUTH = 2;


    @BindView(R.id.cbWechatpay)
    CheckBox cbWechatpay;
    @BindView(R.id.cbAlipay)
    CheckBox cbAlipay;

    /**
     * Created in onCreate; payWithWechat relies on it being set and registered first.
     */
    private IWXAPI wxApi;
    /**
     * Defaults to WeChat Pay, so that option is checked when the screen opens.
     */
    private String payType = WECHATPAY_TYPE;

    @Override
    protected BasePresenter createPresenter() {
        // The returned instance must be a PayPresenter, because startPay casts presenter to that
        // type.
        return newPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Registration must happen before payWithWechat sends a request through this API object.
        wxApi = WXAPIFactory.createWXAPI(this,null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        setBackVisible(true);
        setStatusBarColor(R.color.white);
        setHeaderTitle("成为白金节点");
        // Runs after setContentView so the bound check boxes exist when their state is set from
        // payType.
        refreshCheckBoxes();
    }

    protected PayPresenter newPresenter() {
        return new PayPresenter(this);
    }

    @OnClick({R.id.ll_wechatpay, R.id.ll_alipay, R.id.tvToPay})
    public void onViewClicked(View view) {
        // The two row clicks only change the selected channel and sync the boxes; payment starts
        // only from the pay button.
        switch (view.getId()) {
            case R.id.ll_wechatpay:
                payType = WECHATPAY_TYPE;
                refreshCheckBoxes();
                break;
            case R.id.ll_alipay:
                payType = ALIPAY_TYPE;
                refreshCheckBoxes();
                break;
            case R.id.tvToPay:
                startPay();
                break;
        }
    }

    /**
     * 刷新选择支付的状态
     */
    private void refreshCheckBoxes() {
        // Keeps the two boxes mutually exclusive; a payType matching neither constant would leave
        // both boxes unchanged.
        if (payType.equals(ALIPAY_TYPE)) {
            cbAlipay.setChecked(true);
            cbWechatpay.setChecked(false);
        } else if (payType.equals(WECHATPAY_TYPE)) {
            cbWechatpay.setChecked(true);
            cbAlipay.setChecked(false);
        }
    }

    /**
     * 开始付款
     */
    private void startPay() {
        String payTypeStr;
        // The UI channel names map to the server codes "WX" and "ALI", the same codes showResult
        // compares; any value other than the WeChat one falls into the Alipay branch.
        if (payType.equals(WECHATPAY_TYPE)) {
            payTypeStr = "WX";
            // The order is requested only when the matching app is present; otherwise a centred
            // toast is shown and nothing is sent.
            if (!SystemInfo.isWeChatInstalled(this)) {
                Toast toast = Toast.makeText(this, "请先安装微信", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        } else {
            payTypeStr = "ALI";
            if (!SystemInfo.isAlipayInstalled(this)) {
                Toast toast = Toast.makeText(this, "请先安装支付宝", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

        }
        // The user id comes from the current session and the usage count is sent empty; the reply
        // arrives later in showResult.
        showError( "支付中");
        ((PayPresenter) presenter).purchase(UserSession.getInstance().getUserId(), payTypeStr, "");
    }


    /**
     * 处理下单结果，按渠道类型调起微信或支付宝支付
     */
    @Override
    public void showResult(String result) {
        LogUtil.log("" + result);
        // An empty reply is ignored without any feedback to the user.
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expected shape: a top-level resultData object whose payType field names the
                // channel.
                JSONObject resultData = jsonObject.optJSONObject("resultData");
                // When resultData is absent, the whole raw reply is shown to the user as a toast.
                if (ObjectUtils.isNotEmpty(resultData)) {
                    String payType = resultData.optString("payType");
                    // A payType other than "WX" or "ALI" does nothing.
                    if (ObjectUtils.isNotEmpty(payType)) {
                        if ("WX".equals(payType)) {
                            // Gson parses resultData again from its string form into WxPayBean, so
                            // the bean's fields must match the keys inside resultData.
                            WxPayBean bean = new Gson().fromJson( jsonObject.optString("resultData"), WxPayBean.class);
                            if(bean != null){
                                payWithWechat(bean);
                            }
                        } else if ("ALI".equals(payType)) {
                            // For Alipay only the orderInfo string is taken, and it is passed
                            // unchanged to the SDK.
                            String orderInfo = resultData.optString("orderInfo");
                            payWithAlipay(orderInfo);
                        }
                    }
                    //渠道类型	WX：微信 ALI：支付宝
                } else {
                    ToastUtils.showMessage(PayActivity.this, "" + result);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the user gets no message.
                e.printStackTrace();
            }

        }
    }


    /**
     * @explain : 支付宝支付
     */
    private void payWithAlipay(String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the UI
        // thread.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map cannot update views from this worker thread, so it is posted to
                // handler with the REQUEST_PAY code.
                Message msg = new Message();
                msg.what = REQUEST_PAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity, which is the main thread for activities.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_PAY:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast toast = Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // On success the cached session user is marked VIP both locally and as
                        // member level, then any open AdvertisementActivity screens and this one
                        // are closed.
                        UserSession.getInstance().getUser().getDetail().setLocalMemberLevel("VIP");
                        UserSession.getInstance().getUser().getDetail().setMemberLevel("VIP");
                        AppManager.getInstance().finishActivitiesByClass(AdvertisementActivity.class);
                        finish();
                    } else {
                        // Any other status shows a failure toast and leaves the screen open, so
                        // the user can retry.
                        Toast toast = Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Builds AuthResult from the map; the auth code is included in both the success
                // and the failure toast.
                case REQUEST_AUTH:
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus2 = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
            }
            // Returning false lets the Handler also pass the message to its own handleMessage,
            // which does nothing for a plain Handler.
            return false;
        }
    });

    /**
     * @explain : 微信支付
     */
    private void payWithWechat(WxPayBean payBean) {
        LogUtil.log(payBean.toString());
        // Copies the server-provided fields one to one into the SDK request, then hands the
        // request to the WeChat app.
        PayReq payReq = new PayReq();
        payReq.appId = payBean.getAppId();
        payReq.partnerId = payBean.getPartnerid();
        payReq.prepayId = payBean.getPrepayid();
        payReq.nonceStr = payBean.getNoncestr();
        // Converted to text, because PayReq stores the timestamp as a String.
        payReq.timeStamp = (payBean.getTimestamp()+"");
        payReq.packageValue = payBean.getPackageValue();
        payReq.sign = payBean.getSign();
        wxApi.sendReq(payReq);
    }
}
