/*
 * Loads a user's point records from a paged endpoint that uses the same envelope: resultStatus,
 * then errorMessage or resultData. Failures are not wrapped: a refused request becomes an
 * IOException carrying the server message, and parse errors propagate as JSONException.
 */
package com.veldavio.chain.module.me.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.me.model.entity.AssetModel;
import com.veldavio.chain.module.me.model.entity.AssetRecord;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointService {
    public List<AssetRecord> loadAssetRecords(String userId, int pageNo) throws IOException, ApiException, JSONException {
        // The user id forms a path segment, and %s prints pageNo as a decimal, so page 3 gives
        // pageNo=3; no pageSize is sent.
        String url =String.format("http://api.example/v2/users/%s/point/more?pageNo=%s", userId, pageNo);
        Log.e("url", url);
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        JSONObject jObj = new JSONObject(stringResult);
        final boolean resultStatus = jObj.getBoolean("resultStatus");

        if (!resultStatus) {
            // Server rejection and network failure both surface as IOException, so callers cannot
            // tell them apart by type.
            throw new IOException(jObj.getString("errorMessage"));
        }
        return JsonUtils.parseJsonList(jObj.getString("resultData"), AssetRecord.class);
    }

    /**
     * Same endpoint with an explicit pageSize, but resultData is parsed as one AssetModel instead
     * of a list.
     */
    public AssetModel loadAssetModel(String userId, int pageNo, int pageSize) throws IOException, ApiException, JSONException {
        String url =String.format("http://api.example/v2/users/%s/point/more?pageNo=%s&pageSize=%s", userId, pageNo, pageSize);
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        JSONObject jObj = new JSONObject(stringResult);
        final boolean resultStatus = jObj.getBoolean("resultStatus");

        if (!resultStatus) {
            throw new IOException(jObj.getString("errorMessage"));
        }
        return JsonUtils.fromJson(jObj.getString("resultData"), AssetModel.class);
    }
}
