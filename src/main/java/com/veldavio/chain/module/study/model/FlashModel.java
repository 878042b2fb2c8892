/*
 * Loads the paged flash news list, reports flash shares, and fetches message data keyed by the
 * last flash pull time. Each method blocks on HttpClient; the two GET calls check the
 * "resultStatus" envelope and either unwrap "resultData" or throw IOException with "errorMessage",
 * while shareFlash maps the raw reply to GetPointResult and returns it typed as Object. No state
 * is shared between calls.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.SystemTime;
import com.veldavio.chain.module.study.model.entity.AlertsResultData;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载晚间推送
 */
public class FlashModel {

    public AlertsResultData getFlashList(String keyword, int pageNo, int pageSize, int userId) throws IOException, ApiException, JSONException {
        // Only the keyword needs encoding; the three ints are written as decimal text, e.g. pageNo
        // 2 and pageSize 20 give "pageNo=2&pageSize=20".
        String url = String.format("http://api.example/v2/user/flash/list?keyword=%s&pageNo=%d&pageSize=%d&userId=%s", encodeQuery(keyword), pageNo, pageSize, userId);
        //从网络接口获取的json字符串
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象
            AlertsResultData result = JsonUtils.fromJson(object.getString("resultData"), AlertsResultData.class);
            // A rejected request throws IOException with the server's message instead of returning
            // null.
            return result;
        } else {
            //如果不成功则抛出错误
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * 晚间推送分享之后获取额外的节操
     */
    public Object shareFlash(String userId, int flashId) throws ApiException, IOException, JSONException {
        // If StringUtils.isEmpty reports the id empty, an empty string is posted instead.
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }

        String url = "http://api.example/v2/user/flash/share";

        Map<String, Object> keyValues = new HashMap();
        keyValues.put("userId", userId);
        keyValues.put("flashId", flashId);
        String data = JsonUtils.toJson(keyValues);
        String stringResult = HttpClient.postJson(url, data);
        Log.e("stringResult", stringResult);
        // The reply is parsed as GetPointResult but returned as Object, so callers must cast it to
        // read the points.
        Object result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }



    /**
     * 加载通知消息，拿到晚报最后时间
     */
    public SystemTime fetchSystemTime(String flashLastPullTime) throws IOException, ApiException, JSONException {
        // The pull time is encoded, so a timestamp with spaces or colons survives the query; a
        // null value is sent as the text "null".
        String url = String.format("http://api.example/v2/account/messages?flashLastPullTime=%s", encodeQuery(flashLastPullTime));
        Log.e("url", url);
        //从网络接口获取的json字符串
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象
            SystemTime result = JsonUtils.fromJson(object.getString("resultData"), SystemTime.class);
            // Only "resultData" becomes the SystemTime entity; the envelope is dropped.
            return result;
        } else {
            //如果不成功则抛出错误
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * String.valueOf turns null into "null" before encoding with UTF-8.
     */
    private static String encodeQuery(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
