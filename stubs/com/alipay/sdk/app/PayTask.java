/*
 * Answers every payment at once from the status set for tests, with no payment screen.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing): payV2 answers unpaid, a result map with resultStatus
 * "4000" (order not paid). Only a test's own call to {@link #setResultStatus(String)} changes the answer.
 */
public class PayTask {

    public static final String STATUS_NOT_PAID = "4000";

    private static volatile String resultStatus = STATUS_NOT_PAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus the next payments answer with ("9000" is paid).
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Returns at once, where the SDK's payV2 blocks while its payment flow runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = resultStatus;
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "订单支付失败");
        return result;
    }
}
