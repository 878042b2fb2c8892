/*
 * Fetches audio listings and reports shares of single audios or whole categories through
 * HttpClient, one stateless request per method. The list call unwraps a JSON envelope: it throws
 * IOException with the server's errorMessage when resultStatus is false, and otherwise maps
 * resultData to AudioIndex. The share calls post a JSON map and map the whole response body to
 * GetPointResult without checking the envelope, so a server-side failure comes back inside that
 * result rather than as an exception.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListService {


    /**
     * Both numbers go into the query through %s, so getAudioPage(2, 5) asks for pageNo=2&typeId=5,
     * with pageSize fixed at 1000 in the URL.
     */
    public AudioIndex getAudioPage(int pageNo, int typeId) throws IOException, ApiException, JSONException {
        String requestUrl = String.format("http://api.example/v2/user/audio/list?pageNo=%s&typeId=%s&pageSize=1000", pageNo, typeId);
        Log.e("url", requestUrl);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("stringResult", stringResult);
        JSONObject object = new JSONObject(stringResult);
        // getBoolean throws JSONException when resultStatus is absent, before any errorMessage is
        // read.
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            AudioIndex indexResponse = JsonUtils.fromJson(data, AudioIndex.class);
            return indexResponse;
        }
    }

    /**
     * 分享分类
     *
     * @param userId 用户id
     * @param typeid 种类id
     * @return GetPointResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public GetPointResult shareAudioType(String userId, int typeid) throws IOException, ApiException, JSONException {
        // A null or empty userId becomes an empty string, so the body always carries a userId key;
        // userId null with typeid 3 posts userId "" and typeId 3.
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        Map<String, Object> request = new HashMap<>();
        String requestUrl = "http://api.example/v2/user/audio/type/share";

        request.put("userId", userId);
        request.put("typeId", typeid);
        String stringResult = HttpClient.postJson(requestUrl,  JsonUtils.toJson(request));
        Log.e("stringResult", stringResult);
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }

    /**
     * 分享音频
     *
     * @param userId  用户id
     * @param audioId 音频id
     * @return GetPointResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public GetPointResult shareAudio(String userId, int audioId) throws IOException, ApiException, JSONException {
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        Map<String, Object> request = new HashMap<>();
        String requestUrl = "http://api.example/v2/user/audio/share";

        request.put("userId", userId);
        request.put("audioId", audioId);
        String stringResult = HttpClient.postJson(requestUrl, JsonUtils.toJson(request));
        LogUtil.log(stringResult);
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }

}
