/*
 * Fetches the list of video categories in one GET and maps resultData to VideoType objects. A
 * false resultStatus raises IOException with the server's errorMessage.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.VideoType;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTypeModel {

	public List<VideoType> getVideoTypes() throws IOException, ApiException, JSONException {
		// The format string has no placeholders, so the URL is used as written and the request
		// carries no parameters.
		String url = String.format("http://api.example/v2/user/video/type/list");
		String stringResult = HttpClient.get(url);
		Log.e("url", url);
		Log.e("stringResult", stringResult);
		JSONObject json = new JSONObject(stringResult);
		if (!json.getBoolean("resultStatus")) {
			throw new IOException(json.getString("errorMessage"));
		}
		return JsonUtils.parseJsonList(json.getString("resultData"), VideoType.class);
	}
}
