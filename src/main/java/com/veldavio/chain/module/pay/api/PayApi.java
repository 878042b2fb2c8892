/*
 * Sends a membership-permission purchase request as a JSON POST and returns the server's raw
 * response body, leaving all parsing to the caller.
 */
package com.veldavio.chain.module.pay.api;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员权限购买接口
 */

public class PayApi {

    /**
     * 购买会员权限
     */
    public String buyPermission(String userId, String payType, String elecUseNum) throws ApiException, IOException {
        // A null or empty user id or usage count becomes an empty string, so the JSON body always
        // carries these keys with string values; payType is sent exactly as given.
        if (StringUtils.isEmpty(userId))
            userId = "";

        if (StringUtils.isEmpty(elecUseNum))
            elecUseNum = "";

        Map params = new HashMap();
        params.put("userId", userId);
        params.put("payType", payType);
        params.put("elecUseNum", elecUseNum);
        return HttpClient.postJson("http://api.example/v2/member/permission/buy", JsonUtils.toJson(params));
    }
}
