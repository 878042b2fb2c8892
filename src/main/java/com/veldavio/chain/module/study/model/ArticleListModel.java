/*
 * Fetches paged article lists and reports article shares to the server, each call building a
 * request, blocking on HttpClient and turning the JSON reply into entities. getArticleList reads
 * an envelope whose "resultStatus" flag decides between unwrapping "resultData" and throwing,
 * while shareArticle maps the whole reply to GetPointResult without checking any flag. The class
 * keeps no state, so calls are independent.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易文章
 */
public class ArticleListModel {

    /**
     * 加载文章列表
     */
    public List<Article>  getArticleList(int pageNo, int typeId,String keyword) throws IOException, ApiException, JSONException {

        // The keyword passes through encodeQuery so spaces and non-ASCII text survive in the
        // query, e.g. "a b" becomes "a+b"; the two ints are written as plain decimal text.
        String url = String.format("http://api.example/v2/user/article/list?pageNo=%s&keyword=%s&typeId=%s", pageNo,encodeQuery(keyword),typeId);

        Log.e("url", url);
        //从网络接口获取的json字符串
        String stringResult = HttpClient.get(url);

        Log.e("stringResult", stringResult);
        //1转换成json对象
        JSONObject object = new JSONObject(stringResult);
        //2判断hettp执行结果是否成功
        if (object.getBoolean("resultStatus")) {
            //3 解析json对象，生成领域实体对象
            List<Article> list = JsonUtils.parseJsonList(object.getString("resultData"), Article.class);
            // A false "resultStatus" becomes an IOException carrying the server's message; a
            // missing key throws JSONException instead.
            return list;
        } else {
            //如果不成功则抛出错误
            throw new IOException(object.getString("errorMessage"));
        }
    }

    /**
     * 点击分享文章成功后增加额外的节操
     */
    public GetPointResult shareArticle(String userId, int articleId) throws IOException, ApiException, JSONException {
        // If StringUtils.isEmpty reports the id empty, it is sent as an empty string.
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

        // The whole reply, not a "resultData" part, is mapped, so success must be judged from the
        // returned object.
        GetPointResult result = JsonUtils.fromJson(stringResult, GetPointResult.class);

        return result;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding; UTF-8 is always
     * available in Java, so the declared IOException does not arise from the charset.
     */
    private static String encodeQuery(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}
