/*
 * Runs a paged search for further results of one type, mapping resultData to a Search list and
 * throwing IOException with errorMessage when resultStatus is false.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreService {
    public List<Search> searchMore(String keyword, String type, int pageSize, int pageNo) throws IOException, ApiException, JSONException {
        // keyword is encoded directly, so a null keyword makes URLEncoder.encode throw
        // NullPointerException, while a null type is first turned into the text null; keyword "a
        // b" is sent as keyword=a+b.
        String requestUrl = String.format("http://api.example/v2/user/integer/search/more?type=%s&keyword=%s&pageSize=%s&pageNo=%s",URLEncoder.encode(String.valueOf(type), "UTF-8"),URLEncoder.encode(keyword, "UTF-8"),pageSize,pageNo);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("url", requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            List<Search> searchResponseList = JsonUtils.parseJsonList(data, Search.class);
            return searchResponseList;
        }
    }
}
