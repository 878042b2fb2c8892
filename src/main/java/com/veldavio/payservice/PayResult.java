/*
 * Keeps the raw pay-result map and reads resultStatus from it only when parseResult is called;
 * before that call, or for a null map, getResultStatus returns null.
 */
package com.veldavio.payservice;

import java.util.Map;

/**
 * 支付宝支付结果 (the map PayTask.payV2 returns: resultStatus, result, memo)
 */
public class PayResult {

    private Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
