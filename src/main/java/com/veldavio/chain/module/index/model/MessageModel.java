/*
 * Fetches one page of system messages by GET and maps the resultData array to MessageInform
 * objects.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.MessageInform;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {

	public List<MessageInform> getSystemMessages(int pageNo)
			throws IOException, ApiException, JSONException {
		// pageNo is formatted with %d straight into the query string.
		String requestUrl=String.format("http://api.example/v2/account/messages/system?pageNo=%d",pageNo);
		Log.e("requestUrl","query new version:"+requestUrl);
		String stringResult = HttpClient.get(requestUrl);
		Log.e("stringResult", stringResult);
		JSONObject json=new JSONObject(stringResult);
		// A false resultStatus returns null, not an empty list, so callers must tell the two
		// apart.
		if (!json.getBoolean("resultStatus")) {
			return  null;
		}
		return  JsonUtils.parseJsonList(json.getString("resultData"),MessageInform.class);
	}

}
