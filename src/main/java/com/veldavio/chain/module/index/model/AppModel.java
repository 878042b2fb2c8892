/*
 * Wraps three app-level HTTP calls: a version check, a device-token report and a review-status
 * query. Each one builds a URL or a JSON body and calls HttpClient synchronously. The first two
 * then read the boolean resultStatus from the JSON reply. The class has no fields, so nothing is
 * shared between calls.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {
	//检查是否有新版本
	public AppVersionInfo checkVersion(String packageName, String versionCode)
			throws IOException, ApiException, JSONException {
		String requestUrl=String.format("http://api.example/v1/app/version/check?packageName=%s&versionCode=%s&osType=%s",packageName,versionCode,"ANDROID");
		Log.e("requestUrl","query new version:"+requestUrl);
		String stringResult = HttpClient.get(requestUrl);
		Log.e("stringResult", stringResult);
		JSONObject json=new JSONObject(stringResult);
		// getBoolean throws JSONException when resultStatus is missing or not a boolean, so a
		// false status is the only way this method returns null.
		if (!json.getBoolean("resultStatus")) {
			return  null;
		}
		return JsonUtils.fromJson(json.getString("resultData"),AppVersionInfo.class);
	}

	//推送设备token
	//上报后台
	public boolean reportDeviceToken(String accountId, String deviceType, String token)
			throws Exception {

		// The body is a two-key JSON object such as {"clientType":"...","deviceToken":"..."}; the
		// account id goes into the URL path instead.
		Map<String, Object> paramater = new HashMap<>();
		paramater.put("clientType", deviceType);
		paramater.put("deviceToken", token);
		String jparam = JsonUtils.toJson(paramater);
		String url = String.format("http://api.example/v2/users/%s/devicetoken/report", accountId);
		String sResult = HttpClient.postJson(url, jparam);
		JSONObject json = new JSONObject(sResult);
		return json.getBoolean("resultStatus");
	}


	//获取评审结果
	public String getReviewStatus(String versionCode) throws ApiException, IOException {
		String requestUrl  = "http://api.example/v2/review/status?versionCode="+versionCode+"&client=Android";
		String result = HttpClient.get(requestUrl);
		// The raw response body comes back unparsed, so callers must read the status themselves.
		return result;
	}
}
