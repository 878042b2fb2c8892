/*
 * Wraps the user's favorites endpoints: three paged queries that return favorite audios, articles
 * and videos, and one call that removes favorites of a given kind. Each query puts the user id and
 * paging into the query string, fetches it with HttpClient.get and reads a common envelope: a
 * boolean resultStatus, then either errorCode and errorMessage or a resultData list that JsonUtils
 * maps to entities. Every failure reaches the caller as ErrorCodeException, whether the server
 * refused, the network failed or the reply was malformed.
 */
package com.veldavio.chain.module.me.model;

import android.util.Log;

import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteService {

    private static final String TAG = "FavoriteService";

    /**
     * 用户获取收藏的音频
     *
     * @param userId   用户id
     * @param pageNo   页码
     * @param pageSize 每页记录条数
     * @return 音频
     */
    public List<Audio> getFavoriteAudios(String userId, int pageNo, int pageSize) throws ErrorCodeException, ApiException {

        // userId is inserted as given, and the paging values print as decimals, so page 2 of size
        // 20 ends the query with pageNo=2&pageSize=20.
        String url = String.format("http://api.example/v2/user/audio/collect/my?userId=%s&pageNo=%d&pageSize=%d", userId, pageNo, pageSize);
        try {
            String stringResult = HttpClient.get(url);
            Log.d(TAG, "Query favorite audio result: " + stringResult);
            JSONObject jObj = new JSONObject(stringResult);
            // getBoolean throws JSONException when resultStatus is absent or not a boolean, so
            // such a reply takes the server-error branch below.
            final boolean resultStatus = jObj.getBoolean("resultStatus");

            if (!resultStatus) {
                String errorCode = jObj.getString("errorCode");
                String errorMessage = jObj.getString("errorMessage");

                // The server's own code and message are passed through; both keys must be present,
                // or the missing one raises JSONException and the generic server error is thrown
                // instead.
                throw new ErrorCodeException(errorCode, errorMessage);
            }

            // resultData is handed over as text, and JsonUtils turns it into a list of Audio.
            return JsonUtils.parseJsonList(jObj.getString("resultData"), Audio.class);
        } catch (IOException e) {
            // I/O failures map to code "000001" with the localized network-error text, keeping the
            // cause.
            throw new ErrorCodeException("000001", ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed or incomplete JSON maps to "000500" with the localized server-error text.
            throw new ErrorCodeException("000500", ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 用户获取收藏的文章
     *
     * @param userId   用户id
     * @param pageNo   页码
     * @param pageSize 每页记录条数
     * @return 文章
     */
    public List<Article> getFavoriteArticles(String userId, int pageNo, int pageSize) throws ErrorCodeException, ApiException {
        // Same envelope and error mapping as the audio query; only the path and the Article result
        // type differ.
        String url = String.format("http://api.example/v2/user/article/collect/my?userId=%s&pageNo=%d&pageSize=%d", userId, pageNo, pageSize);

        try {
            String stringResult = HttpClient.get(url);
            Log.d(TAG, "Query favorite article result: " + stringResult);
            JSONObject jObj = new JSONObject(stringResult);
            final boolean resultStatus = jObj.getBoolean("resultStatus");

            if (!resultStatus) {
                String errorCode = jObj.getString("errorCode");
                String errorMessage = jObj.getString("errorMessage");

                throw new ErrorCodeException(errorCode, errorMessage);
            }

            return JsonUtils.parseJsonList(jObj.getString("resultData"), Article.class);
        } catch (IOException e) {
            throw new ErrorCodeException("000001", ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500", ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 取消收藏
     *
     * @param userId 用户id
     * @param ids    收藏的id列表,可能是音频,文章,视频收藏的id
     * @param type   收藏类型, 1文章， 2音频， 3视频
     */
    public void cancelFavorites(String userId, List<Integer> ids, int type) throws ErrorCodeException, ApiException {
        // The body holds the user id and the id list under a key chosen by type: 1 uses
        // articleIdList, 2 audioIdList, 3 videoIdList. The same type picks the matching cancel
        // endpoint below, so key and endpoint agree; for example, type 2 with ids [5, 9] posts
        // userId plus "audioIdList":[5,9].
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (type == 1) {
            params.put("articleIdList", ids);
        } else if (type == 2) {
            params.put("audioIdList", ids);
        } else if (type == 3) {
            params.put("videoIdList", ids);
        }

        Log.d(TAG, "Cancel favourite article request:" + JsonUtils.toJson(params));

        try {
            String stringResult = "";
            if (type == 1) {
                stringResult = HttpClient.postJson("http://api.example/v2/user/article/collect/cancel", JsonUtils.toJson(params));
            } else if (type == 2) {
                stringResult = HttpClient.postJson("http://api.example/v2/user/audio/collect/cancel", JsonUtils.toJson(params));
            } else if (type == 3) {
                stringResult = HttpClient.postJson("http://api.example/v2/user/video/collect/cancel", JsonUtils.toJson(params));
            }
            Log.d(TAG, "Cancel favourite article result: " + stringResult);
            // Cancel returns no data: success is only a true resultStatus.
            JSONObject jObj = new JSONObject(stringResult);
            final boolean resultStatus = jObj.getBoolean("resultStatus");

            if (!resultStatus) {
                String errorCode = jObj.getString("errorCode");
                String errorMessage = jObj.getString("errorMessage");

                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001", ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500", ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * Favorite videos follow the same request, envelope and error mapping as the other queries and
     * yield VideoItem entries.
     */
    public List<VideoItem> getFavoriteVideos(String userId, int pageNo, int pageSize) throws ErrorCodeException, ApiException {

        String url = String.format("http://api.example/v2/user/video/collect/my?userId=%s&pageNo=%d&pageSize=%d", userId, pageNo, pageSize);
        try {
            String stringResult = HttpClient.get(url);
            Log.d(TAG, "Query favorite audio result: " + stringResult);
            JSONObject jObj = new JSONObject(stringResult);
            final boolean resultStatus = jObj.getBoolean("resultStatus");

            if (!resultStatus) {
                String errorCode = jObj.getString("errorCode");
                String errorMessage = jObj.getString("errorMessage");

                throw new ErrorCodeException(errorCode, errorMessage);
            }

            return JsonUtils.parseJsonList(jObj.getString("resultData"), VideoItem.class);
        } catch (IOException e) {
            throw new ErrorCodeException("000001", ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500", ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }
}
