/*
 * Wraps the article screen's server calls: loading one article's detail and its paged comments,
 * collecting, liking, sharing, liking comments and posting comments or replies. Every method
 * builds a URL or a JSON body from a map, blocks on HttpClient, then either checks the
 * "resultStatus" envelope or maps the raw reply straight to an entity. Three reply styles coexist:
 * getArticleDetail, getCommentList and addComment throw IOException with "errorMessage" on
 * failure, likeComment folds the outcome into a CommonResult, and the collect, like and share
 * calls return GetPointResult parsed from the whole reply. No state is held between calls.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.ArticleDetail;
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

/**
 * 交易文章
 */
public class ArticleModel {

    /**
     * 根据detailId显示文章 评论的加载
     */
    public ArticleDetail getArticleDetail(int detailId, String userId) throws IOException, ApiException, JSONException {
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        // userId was normalised above, so the query gets an encoded id or an empty value; detailId
        // is sent as the "articleId" parameter.
        String url = String.format("http://api.example/v2/user/article/detail?articleId=%s&userId=%s", detailId, encodeQuery(userId));
        //从网络接口获取的json字符串
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象

            ArticleDetail result = JsonUtils.fromJson(object.getString("resultData"), ArticleDetail.class);
            // A false "resultStatus" throws IOException with the server's text, so callers never
            // receive a null detail for a rejected request.
            return result;
        } else {
            //如果不成功则抛出错误
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * 收藏或取消收藏文章
     */
    public GetPointResult collectArticle(String userId, int articleId, boolean collectStatus) throws IOException, ApiException, JSONException {
        // Both endpoints take "userId", so it is put before the branch.
        Map<String, Object> keyValues = new HashMap();
        String url = "http://api.example/v2/user/article/collect";
        keyValues.put("userId", userId);
        // Collecting posts a single "articleId" with "status" true; cancelling switches to a
        // separate endpoint that takes a list.
        if (collectStatus) { //动态加载不同的接口
            keyValues.put("articleId", articleId);
            keyValues.put("status", collectStatus);
        } else {
            // The cancel endpoint expects "articleIdList", so the single id is wrapped, e.g.
            // articleId 7 is sent as [7].
            url = "http://api.example/v2/user/article/collect/cancel";
            List<Integer> articleIdList = new ArrayList<>();
            articleIdList.add(articleId);
            keyValues.put("articleIdList", articleIdList);
        }
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(keyValues));
        String stringResult = HttpClient.postJson(url, JsonUtils.toJson(keyValues));
        Log.e("stringResult", stringResult);
        // The raw reply is mapped without checking "resultStatus", unlike the detail and comment
        // calls.
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);
        return result;
    }

    /**
     * 点击当前页面是否喜欢
     */
    public GetPointResult likeArticle(String userId, int articleId, boolean likeStatus) throws IOException, ApiException, JSONException {
        //参数赋值
        String url = "http://api.example/v2/user/article/like";
        Map<String, Object> map = new HashMap();
        map.put("userId", userId);
        map.put("articleId", articleId);
        // likeStatus is sent as-is, so the same endpoint both likes and unlikes.
        map.put("status", likeStatus);
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(map));
        String stringResult = HttpClient.postJson(url, JsonUtils.toJson(map));
        Log.e("stringResult", stringResult);

        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);

        return result;
    }

    /**
     * 点赞或取消点赞评论
     */
    public CommonResult likeComment(String userId, int commentId, boolean likeStatus) throws IOException, ApiException, JSONException {
        //参数赋值
        String url = "http://api.example/v2/user/article/comment/like";
        Map<String, Object> map = new HashMap();
        map.put("userId", userId);
        map.put("commentId", commentId);
        map.put("status", likeStatus);
        Log.e("JsonUtil.obj2json(map)", JsonUtils.toJson(map));

        String stringResult = HttpClient.postJson(url, JsonUtils.toJson(map));

        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        // Failure is returned in the result rather than thrown, so callers must check isSuccess.
        CommonResult result = new CommonResult();
        result.setSuccess(object.getBoolean("resultStatus"));
        //2判断hettp执行结果是否成功
        if (!object.getBoolean("resultStatus")) {
            result.setErrorMessage(object.getString("errorMessage"));
        }
        return result;
    }

    /**
     * 点击当前页面的评论的列表
     */
    public List<Comment> getCommentList(int articleId, int pageNo) throws IOException, ApiException, JSONException {

        // Both ids are ints, so no encoding is needed here.
        String url = String.format("http://api.example/v2/user/article/comment/list?articleId=%s&pageNo=%s", articleId, pageNo);
        Log.e("url", url);
        //从网络接口获取的json字符串
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象
            List<Comment> list = JsonUtils.parseJsonList(object.getString("resultData"), Comment.class);
            // Rejections become IOException with the server's message, never an empty list.
            return list;
        } else {
            //如果不成功则抛出错误
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * 添加对文章的评论或对评论的回复
     */
    public CommentResponse addComment(CommentRequest data) throws IOException, ApiException, JSONException {

        Map<String, Object> map = new HashMap();
        // Type 1 is a top-level comment on the article: no target user and zero reply ids; any
        // other type is a reply and takes its target user and reply chain from the request.
        if (data.getCommentType() == 1) {
            map.put("userId", data.getAccountId());
            // "toUserId" is sent as the string "0" here, while the reply ids are sent as the
            // number 0.
            map.put("toUserId", "0");
            map.put("articleId", data.getDetailId());
            map.put("content", data.getContent());
            map.put("replyId", 0);
            map.put("lastReplyId", 0);
        } else {
            map.put("userId", data.getAccountId());
            map.put("toUserId", data.getAtAccountId());
            map.put("articleId", data.getDetailId());
            map.put("content", data.getContent());
            map.put("replyId", data.getReplyTo());
            map.put("lastReplyId", data.getLastReplyTo());

        }

        Log.e("评论",data.toString());
        Log.e("评论", JsonUtils.toJson(map));
        //从网络接口获取的json字符串
        String stringResult = HttpClient.postJson("http://api.example/v2/user/article/comment/add", JsonUtils.toJson(map));
        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象
            Log.e("评论", "成功");
            // Only "resultData" is mapped, so the envelope fields are not part of CommentResponse.
            return JsonUtils.fromJson(object.getString("resultData"), CommentResponse.class);
        } else {
            //如果不成功则抛出错误
            Log.e("评论", "失败");
            // A false "resultStatus" surfaces as IOException carrying the server's message.
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * 点击分享后获取额外的节操
     */
    public GetPointResult shareArticle(String userId, int articleId) throws IOException, ApiException, JSONException {
        // If StringUtils.isEmpty reports the id empty, an empty string is posted instead.
        if (StringUtils.isEmpty(userId)) {
            userId = "";
        }
        //参数赋值
        String url = "http://api.example/v2/user/article/share";

        Map<String, Object> map = new HashMap();
        map.put("userId", userId);
        map.put("articleId", articleId);
        String stringResult = HttpClient.postJson(url, JsonUtils.toJson(map));
        Log.e("stringResult", stringResult);

        // As with the other point-earning calls, the whole reply is mapped with no status check.
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);

        return result;

    }

    /**
     * A null value is encoded as the text "null" because of String.valueOf.
     */
    private static String encodeQuery(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
