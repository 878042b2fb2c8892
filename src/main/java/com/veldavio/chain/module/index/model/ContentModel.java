/*
 * Calls the content endpoints for the index screen. One GET returns the index detail, and three
 * POSTs share an article, an audio item or a video and return the points result. Each request
 * carries a small JSON map built for that call. Replies are parsed with JsonUtils, either from the
 * resultData field or from the whole reply.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.IndexModel;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentModel {
	public IndexModel getIndexDetail(String accountId) throws IOException, ApiException, JSONException {
		String requestUrl=String.format("http://api.example/v1/index/detail?userId=%s",accountId);
		Log.e("requestUrl","query new version:"+requestUrl);
		String stringResult = HttpClient.get(requestUrl);
		JSONObject json=new JSONObject(stringResult);
		// A false resultStatus yields null rather than an exception, so callers must null-check
		// the IndexModel.
		if (!json.getBoolean("resultStatus")) {
			return  null;
		}
		return JsonUtils.fromJson(json.getString("resultData"),IndexModel.class);
	}

	//分享文章到web，返回积分
	public GetPointResult shareArticle(String userId,int articleId)
			throws IOException, ApiException, JSONException {
		// When StringUtils.isEmpty reports userId as empty, it is replaced by "" so the body still
		// carries the userId key.
		if (StringUtils.isEmpty(userId)) {
			userId = "";
		}
		Map<String, Object> paramater = new HashMap<>();
		paramater.put("userId", userId);
		paramater.put("articleId", articleId);
		String jparam=JsonUtils.toJson(paramater);
		String stringResult = HttpClient.postJson("http://api.example/v2/user/article/share", jparam);
		Log.e("stringResult", stringResult);
		// The whole reply, not resultData, is mapped onto GetPointResult. resultStatus is never
		// checked here, so a failure reply still returns an object.
		return JsonUtils.fromJson(stringResult,GetPointResult.class);
	}
	//分享音频到web
	public GetPointResult shareAudio(String userId,int audioId)
			throws IOException, ApiException, JSONException {
		if (StringUtils.isEmpty(userId)) {
			userId = "";
		}
		Map<String, Object> paramater = new HashMap<>();
		paramater.put("userId", userId);
		paramater.put("audioId", audioId);
		String jparam=JsonUtils.toJson(paramater);
		String stringResult = HttpClient.postJson("http://api.example/v2/user/audio/share", jparam);
		Log.e("stringResult", stringResult);
		return JsonUtils.fromJson(stringResult,GetPointResult.class);
	}
	//分享视频到web
	public GetPointResult shareVideo(String userId,int videoId)
			throws IOException, ApiException, JSONException {

		// Unlike the article and audio calls, userId is sent as given, and a false resultStatus
		// throws IOException carrying the server's errorMessage.
		Map<String, Object> paramater = new HashMap<>();
		paramater.put("userId", userId);
		paramater.put("videoId", videoId);
		String jparam=JsonUtils.toJson(paramater);
		String stringResult = HttpClient.postJson("http://api.example/v2/user/video/share", jparam);
		JSONObject jsonObject = new JSONObject(stringResult);
		if (!jsonObject.getBoolean("resultStatus")) {
			throw new IOException(jsonObject.getString("errorMessage"));
		}
		// throws when resultData is missing
		jsonObject.getString("resultData");
		return JsonUtils.fromJson(stringResult,GetPointResult.class);
	}

}
