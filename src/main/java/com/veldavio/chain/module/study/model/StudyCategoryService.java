/*
 * Fetches the study article category list and maps resultData to a list of StudyCategory entities.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyCategoryService {
    public List<StudyCategory> getStudyCategories() throws IOException,
            ApiException, JSONException {
        String requestUrl = String.format("http://api.example/v1/learn/article/type/list");
        Log.e("requestUrl", "query new version:" + requestUrl);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        // Unlike the other services here, a false resultStatus returns null instead of throwing,
        // so callers must check for null, and errorMessage is never read. A missing resultStatus
        // key still throws JSONException.
        if (!object.getBoolean("resultStatus")) {
            return null;
        } else {
            String data = object.getString("resultData");
            List<StudyCategory> responseList = JsonUtils.parseJsonList(data, StudyCategory.class);
            return responseList;
        }
    }

}
