/*
 * Wraps the audio detail, favourite, upload, share, comment and listing endpoints, each method
 * making one blocking HttpClient call and returning a parsed entity. The methods returning
 * AudioDetail, a Comment list, CommentResponse or AudioIndex unwrap the resultStatus envelope and
 * throw IOException carrying errorMessage on failure. likeComment instead turns the envelope into
 * a CommonResult without throwing. The GetPointResult methods map the entire body and leave any
 * success check to the caller. The class keeps no state, so calls may come in any order.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.AudioDetail;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioService {
    /**
     * 获取音频详情
     *
     * @param audioId 音频id
     * @param userId  用户id
     * @return AudioDetail
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public AudioDetail getAudioDetail(int audioId, String userId) throws IOException,
            ApiException, JSONException {
        // userId is mapped to an empty string before encoding because URLEncoder.encode throws
        // NullPointerException on null; audioId 7 with no user gives audioId=7&userId= in the
        // query.
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        String requestUrl = String.format("http://api.example/v1/user/audio/detail?audioId=%s&userId=%s", audioId, URLEncoder.encode(userId, "UTF-8"));
        String stringResult = HttpClient.get(requestUrl);
        Log.e("url", requestUrl);
        Log.e("stringResult", stringResult);
        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            AudioDetail audio = JsonUtils.fromJson(data, AudioDetail.class);
            return audio;
        }
    }

    /**
     * 收藏音频
     *
     * @param userId  用户id
     * @param audioId 音频id
     * @param status  状态 true 收藏 false 取消收藏
     * @return GetPointResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public GetPointResult collectAudio(String userId, int audioId, boolean status) throws IOException,
            ApiException, JSONException {
        // userId is added as given; this method does not normalise a null or empty id as the
        // others do.
        Map<String, Object> request = new HashMap<>();
        String requestUrl = "http://api.example/v2/user/audio/collect";
        request.put("userId", userId);
        // status picks both endpoint and body shape: true posts audioId and status to the collect
        // URL, while false switches to the cancel URL and sends the id inside a one-element
        // audioIdList, so collectAudio("u1", 9, false) posts userId u1 with audioIdList [9].
        if (status) {
            request.put("audioId", audioId);
            request.put("status", status);
        } else {
            requestUrl = "http://api.example/v2/user/audio/collect/cancel";
            List<Integer> list = new ArrayList<>();
            list.add(audioId);
            request.put("audioIdList", list);
        }


        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(request));
        String stringResult = HttpClient.postJson(requestUrl, JsonUtils.toJson(request));
        Log.e("stringResult", stringResult);

        // 收藏结果
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }

    /**
     * 上传服务器 获取收藏音频标签
     *
     * @param userId  用户id
     * @param audioId 音频id
     * @return GetPointResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public GetPointResult uploadAudio(String userId, int audioId) throws IOException,
            ApiException, JSONException {
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        // The upload goes out as a GET with both values in the query string, the userId
        // URL-encoded after a null or empty value has been turned into an empty string.
        String requestUrl = String.format("http://api.example/v2/manager/audio/upload?userId=%s&audioId=%s", URLEncoder.encode(userId, "UTF-8"), audioId);
        Log.e("url", requestUrl);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("stringResult", stringResult);

        //获取音频收藏标签
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);

        return result;
    }

    /**
     * 分享音频 获取积分
     *
     * @param userId  用户id
     * @param audioId 音频id
     * @return GetPointResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public GetPointResult shareAudio(String userId, int audioId) throws IOException,
            ApiException, JSONException {
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        // Posts the same userId and audioId body to the same share URL as
        // AudioListService.shareAudio; the two differ only in how the response is logged.
        String requestUrl = "http://api.example/v2/user/audio/share";

        Map<String, Object> request = new HashMap<>();
        request.put("userId", userId);
        request.put("audioId", audioId);
        String stringResult = HttpClient.postJson(requestUrl, JsonUtils.toJson(request));
        Log.e("stringResult", stringResult);
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }

    /**
     * 点赞评论
     *
     * @param userId    用户id
     * @param commentId 评论id
     * @param status    true 点赞 false 取消点赞
     * @return CommonResult
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public CommonResult likeComment(String userId, int commentId, boolean status) throws IOException, ApiException, JSONException {

        // userId is sent as given, and both values of status go to this one URL, with the flag
        // carried in the body rather than choosing a different endpoint as collectAudio does.
        String requestUrl = "http://api.example/v2/user/audio/comment/like";

        Map<String, Object> request = new HashMap<>();
        request.put("userId", userId);
        request.put("commentId", commentId);
        request.put("status", status);
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(request));
        String stringResult = HttpClient.postJson(requestUrl, JsonUtils.toJson(request));
        Log.e("stringResult", stringResult);

        // Failure is reported through the returned CommonResult rather than an exception: success
        // mirrors resultStatus, and errorMessage is copied only when resultStatus is false.
        JSONObject object = new JSONObject(stringResult);
        CommonResult result = new CommonResult();
        result.setSuccess(object.getBoolean("resultStatus"));
        if (!object.getBoolean("resultStatus")) {
            result.setErrorMessage(object.getString("errorMessage"));
        }
        return result;
    }

    /**
     * 获取音频评论
     *
     * @param audioId  音频id
     * @param pageNo 页码
     * @return List<Comment>
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public List<Comment> getCommentList(int audioId, int pageNo) throws IOException, ApiException, JSONException {
        // pageNo is passed through unchecked and no pageSize is sent, so page length is left to
        // the server; resultData is passed to JsonUtils.parseJsonList as a string to build the
        // Comment list.
        String requestUrl = String.format("http://api.example/v2/user/audio/comment/list?audioId=%s&pageNo=%s", audioId, pageNo);
        Log.e("url", requestUrl);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("url", requestUrl);
        Log.e("stringResult", stringResult);
        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            List<Comment> list = JsonUtils.parseJsonList(object.getString("resultData"), Comment.class);
            return list;
        }
    }


    /**
     * 发送评论
     *
     * @param request 评论请求对象
     * @return CommentResponse
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public CommentResponse addComment(CommentRequest request) throws IOException,
            ApiException, JSONException {
        String requestUrl = "http://api.example/v2/user/audio/comment/add";

        Map<String, Object> map = new HashMap<>();
        // commentType 1 is treated as a top-level comment: toUserId is the string "0" and replyId
        // and lastReplyId are 0, whatever reply fields the request holds. Every other type copies
        // atAccountId, replyTo and lastReplyTo into toUserId, replyId and lastReplyId, so a reply
        // keeps the thread links the caller set.
        if (request.getCommentType() == 1) {
            map.put("userId", request.getAccountId());
            map.put("toUserId", "0");
            map.put("audioId", request.getDetailId());
            map.put("content", request.getContent());
            map.put("replyId", 0);
            map.put("lastReplyId", 0);
        } else {
            map.put("userId", request.getAccountId());
            map.put("toUserId", request.getAtAccountId());
            map.put("audioId", request.getDetailId());
            map.put("content", request.getContent());
            map.put("replyId", request.getReplyTo());
            map.put("lastReplyId", request.getLastReplyTo());
        }

        Log.e("评论", request.toString());
        Log.e("评论", JsonUtils.toJson(map));

        String stringResult = HttpClient.postJson(requestUrl, JsonUtils.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject object = new JSONObject(stringResult);
        // On failure the IOException carries the server's errorMessage; on success resultData is
        // mapped to CommentResponse.
        if (!object.getBoolean("resultStatus")) {
            Log.e("评论", "失败");
            throw new IOException(object.getString("errorMessage"));
        } else {
            Log.e("评论", "成功");
            String data = object.getString("resultData");
            CommentResponse response = JsonUtils.fromJson(data, CommentResponse.class);
            return response;
        }
    }

    /**
     * 获取音频标签分类
     *
     * @param typeId 类型id
     * @return AudioIndex
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public AudioIndex getAudioList(int typeId) throws IOException, ApiException, JSONException {
        // Asks for one page of up to 3000 entries and sends no pageNo, so which page returns is
        // left to the server; AudioListService.getAudioPage pages with a fixed size of 1000
        // instead.
        int pageSize = 3000;
        String requestUrl = String.format("http://api.example/v2/user/audio/list?typeId=%s&pageSize=%s", typeId, pageSize);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            AudioIndex indexResponse = JsonUtils.fromJson(data, AudioIndex.class);
            return indexResponse;
        }
    }


}
