/*
 * Backs search with two GET calls: getSearchItem maps the result of one keyword query to a
 * SearchItem, and getSearchKeywords fetches a list of SearchKeyword entities. Both unwrap the
 * resultStatus envelope and throw IOException with errorMessage on failure, and neither keeps
 * state between calls.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.study.model.entity.SearchItem;
import com.veldavio.chain.module.study.model.entity.SearchKeyword;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchService {
    public SearchItem getSearchItem(String keyword) throws IOException, ApiException, JSONException {
        // URLEncoder.encode needs a non-null keyword and form-encodes it, so spaces become + and
        // non-ASCII text is sent as UTF-8 percent escapes.
        String requestUrl = String.format("http://api.example/v2/user/integer/search?keyword=%s",URLEncoder.encode(keyword, "UTF-8"));
        String stringResult = HttpClient.get(requestUrl);
        Log.e("url", requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            SearchItem searchItem = JsonUtils.fromJson(data,SearchItem.class);
            return searchItem;
        }

    }

    public List<SearchKeyword> getSearchKeywords() throws IOException, ApiException, JSONException {
        // String.format has no arguments here, so the constant URL is used as written.
        String requestUrl = String.format("http://api.example/v1/search/keyword/list");
        String stringResult = HttpClient.get(requestUrl);
        Log.e("url", requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            List<SearchKeyword> keywordList = JsonUtils.parseJsonList(data, SearchKeyword.class);
            return keywordList;
        }
    }
}
