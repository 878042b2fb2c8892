/*
 * Loads pages of videos filtered by type and posts video shares. Both methods call HttpClient and
 * treat a false resultStatus as an IOException carrying errorMessage. Both return plain Object, so
 * callers cast the result to a list of VideoItem or to GetPointResult.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListModel {

    public Object getVideoList(int pageSize, int pageNo,int typeId) throws IOException, ApiException, JSONException {
        // All three ints use %d; for example pageSize 10, pageNo 2 and typeId 3 give
        // pageSize=10&pageNo=2&typeId=3.
        String stringResult = HttpClient.get(String.format("http://api.example/v2/user/video/list?pageSize=%d&pageNo=%d&typeId=%d",
                pageSize, pageNo,typeId));
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        if (!json.getBoolean("resultStatus")) {
            throw new IOException(json.getString("errorMessage"));
        }

        return JsonUtils.parseJsonList(json.getString("resultData"),VideoItem.class);

    }
    public Object shareVideo(String userId, int videoId) throws IOException, ApiException, JSONException {
        Map<String, Object> paramater = new HashMap<>();
        paramater.put("userId", userId);
        paramater.put("videoId", videoId);
        String jparam = JsonUtils.toJson(paramater);
        String stringResult = HttpClient.postJson("http://api.example/v2/user/video/share", jparam);
        JSONObject jsonObject = new JSONObject(stringResult);
        if (!jsonObject.getBoolean("resultStatus")) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        // throws when resultData is missing
        jsonObject.getString("resultData");
        // Once the status check and the resultData probe pass, the whole reply, not resultData, is
        // mapped onto GetPointResult.
        return JsonUtils.fromJson(stringResult,GetPointResult.class);
    }
}
