/*
 * Posts the user's token as JSON to the cart-count endpoint and turns the JSON reply into an item
 * count.
 */
package com.veldavio.chain.module.newretail.api;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车API接口
 */
public class CartCountService {
    public int fetchCartCount(String token) throws IOException, ApiException, JSONException {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("appToken", token);
        String stringResult = HttpClient.postText("http://192.168.2.26:8080/WebApi/shopCar/count", JsonUtils.toJson(requestMap));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        int resultStatus = jsonObject.getInt("status");
        // Any status except 200 yields 0, just as an empty cart does; with status 200, a missing
        // or non-numeric data field makes getInt throw JSONException.
        return resultStatus == 200 ? jsonObject.getInt("data") : 0;
    }
}
