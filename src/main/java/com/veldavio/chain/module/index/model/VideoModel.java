/*
 * Wraps the server calls behind the video detail screen: loading details and comment pages, adding
 * and liking comments, collecting and uncollecting a video, and sharing it. Each method builds a
 * query string or JSON body, calls HttpClient synchronously and reads resultStatus from the reply.
 * Most methods turn a false status into an IOException carrying errorMessage. likeComment and
 * cancelCollect report the status as a value, and collectVideo returns the parsed reply without
 * checking it. No state is shared between calls.
 */
package com.veldavio.chain.module.index.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoInfo;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoModel {
    public Object getVideoDetail(int videoId, int pageSize, int pageNo,String userId) throws IOException, ApiException, JSONException {
        // %s is used for the int arguments too; for example videoId 7, pageSize 20, pageNo 1 and
        // userId "u1" give pageSize=20&pageNo=1&userId=u1&videoId=7.
        String stringResult = HttpClient.get(String.format("http://api.example/v2/user/video/detail?pageSize=%s&pageNo=%s&userId=%s&videoId=%s",
                pageSize,pageNo,userId,videoId));
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        // A server-side failure becomes an IOException with the reply's errorMessage, so callers
        // handle it like a network error.
        if (!json.getBoolean("resultStatus")) {
            throw new IOException(json.getString("errorMessage"));
        }
        return JsonUtils.fromJson(json.getString("resultData"),VideoInfo.class);
    }

    public CommentResponse addComment(CommentRequest commentRequest) throws IOException, ApiException, JSONException {

        Map<String, Object> paramater = new HashMap<>();
        // commentType 1 sends no target: toUserId is "0" and both reply ids are 0. Any other type
        // copies the target user and the reply chain from the request.
        if (commentRequest.getCommentType() == 1) {
            paramater.put("userId", commentRequest.getAccountId());
            paramater.put("toUserId", "0");
            paramater.put("videoId", commentRequest.getDetailId());
            paramater.put("content", commentRequest.getContent());
            paramater.put("replyId", 0);
            paramater.put("lastReplyId", 0);
        } else {
            paramater.put("userId", commentRequest.getAccountId());
            paramater.put("toUserId", commentRequest.getAtAccountId());
            paramater.put("videoId", commentRequest.getDetailId());
            paramater.put("content", commentRequest.getContent());
            paramater.put("replyId", commentRequest.getReplyTo());
            paramater.put("lastReplyId", commentRequest.getLastReplyTo());
        }
        Log.e("评论", commentRequest.toString());
        Log.e("评论", JsonUtils.toJson(paramater));
        String stringResult = HttpClient.postJson("http://api.example/v2/user/video/comment/add", JsonUtils.toJson(paramater));
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        if (!json.getBoolean("resultStatus")) {
            Log.e("评论","失败");
            throw new IOException(json.getString("errorMessage"));
        }
        Log.e("评论","成功");
        return JsonUtils.fromJson(json.getString("resultData"),CommentResponse.class);
    }
    public CommonResult likeComment(String userId, int commentId, boolean addLike)
            throws IOException, ApiException, JSONException {
        Map<String, Object> paramater = new HashMap<>();
        paramater.put("userId", userId);
        paramater.put("commentId", commentId);
        // addLike goes out as a JSON boolean, so liking and unliking use the same endpoint and
        // differ only by this flag.
        paramater.put("status", addLike);
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(paramater));
        String stringResult = HttpClient.postJson("http://api.example/v2/user/video/comment/like", JsonUtils.toJson(paramater));
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        // Failures come back inside CommonResult rather than as an exception. success mirrors
        // resultStatus, and errorMessage is read only when the status is false, so a successful
        // reply need not carry that field.
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(json.getBoolean("resultStatus"));
        if (!json.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(json.getString("errorMessage"));
        }
        return commonResult;
    }

    //收藏视频
    public GetPointResult collectVideo(String userId, int videoId,boolean addCollect)
            throws IOException, ApiException, JSONException {
        Map<String, Object> paramater = new HashMap<>();
        paramater.put("userId", userId);
        paramater.put("videoId", videoId);
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(paramater));
        String stringResult = HttpClient.postJson("http://api.example/v1/user/video/collect", JsonUtils.toJson(paramater));
        Log.e("stringResult", stringResult);
        // The whole reply is mapped to GetPointResult with no resultStatus check, so failure
        // replies are not raised as exceptions here.
        return JsonUtils.fromJson(stringResult,GetPointResult.class);
    }

    public boolean cancelCollect(String accountId, int videoId)
            throws IOException, ApiException, JSONException {
        // The cancel endpoint takes a list of ids, so the single videoId is wrapped in a
        // one-element array, giving {"userId":...,"videoIdList":[videoId]}.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(videoId);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", accountId);
        jsonObject.put("videoIdList", jsonArray);
        String stringResult = HttpClient.postJson("http://api.example/v1/user/video/collect/cancel", jsonObject.toString());
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        // resultStatus is returned directly; getBoolean throws JSONException if the field is
        // missing.
        return json.getBoolean("resultStatus");
    }

    /**
     * Sends the same request and does the same parsing as the shareVideo methods in ContentModel
     * and VideoListModel. The declared return type is Object, and it holds a GetPointResult.
     */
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
        return JsonUtils.fromJson(stringResult,GetPointResult.class);
    }

    public List<Comment> getCommentList(int videoId,int pageNo) throws IOException, ApiException, JSONException {
        // Comments come one page at a time; pageNo is passed through unchanged, and no page size
        // is sent.
        String url = String.format("http://api.example/v2/user/video/comment/list?videoId=%s&pageNo=%s",videoId,pageNo);
        Log.e("url", url);
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        JSONObject json = new JSONObject(stringResult);
        if (!json.getBoolean("resultStatus")) {
            throw new IOException(json.getString("errorMessage"));
        }
        return JsonUtils.parseJsonList(json.getString("resultData"), Comment.class);
    }
}
