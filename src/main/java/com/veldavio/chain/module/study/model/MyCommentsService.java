/*
 * Lists and deletes the user's own comments through HttpClient. getMyComments unwraps the
 * resultStatus envelope and then reads commentList from inside resultData. cancelComments posts
 * the delete request and turns every failure into ServiceException: a server-reported failure
 * keeps its errorCode, transport failures map to code 000001 and unparseable replies to 000500,
 * each with a localised message from ResourceUtil.
 */
package com.veldavio.chain.module.study.model;

import android.util.Log;

import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ServiceException;
import com.veldavio.common.util.JsonUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentsService {
    /**
     * Log tag used by cancelComments.
     */
    public static final String TAG = "CommentsService";

    /**
     * 得到我的评论
     *
     * @param type     评论类型
     * @param userId   用户id
     * @param pageNo   页码
     * @param pageSize 每页显示个数
     * @return List<MyComments>
     * @throws IOException
     * @throws ApiException
     * @throws JSONException
     */
    public List<MyComments> getMyComments(String type, String userId, int pageNo, int pageSize) throws IOException,
            ApiException, JSONException {
        // String.valueOf turns a null type or userId into the text null before encoding, so the
        // query is still built; pageNo 1 and pageSize 20 append pageNo=1&pageSize=20.
        String requestUrl = String.format("http://api.example/v1/account/comment/user/list?type=%s&userId=%s&pageNo=%s&pageSize=%s",
                URLEncoder.encode(String.valueOf(type), "UTF-8"), URLEncoder.encode(String.valueOf(userId), "UTF-8"), pageNo, pageSize);
        Log.e("url", requestUrl);
        String stringResult = HttpClient.get(requestUrl);
        Log.e("stringResult", stringResult);

        JSONObject object = new JSONObject(stringResult);
        if (!object.getBoolean("resultStatus")) {
            throw new IOException(object.getString("errorMessage"));
        } else {
            String data = object.getString("resultData");
            // resultData is itself parsed as an object, and getJSONArray throws JSONException if
            // commentList is missing or not an array; the array is written back to a string so
            // parseJsonList can map it to MyComments.
            JSONObject dataObject = new JSONObject(data);
            String commentListJson = dataObject.getJSONArray("commentList").toString();
            List<MyComments> commentResponse = JsonUtils.parseJsonList(commentListJson, MyComments.class);
            return commentResponse;
        }
    }

    /**
     * Returns normally only when resultStatus is true; the id list is sent under commentIdList.
     */
    public void cancelComments(String userId, List<Integer> commentIdList, String type) throws ServiceException, ApiException {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", userId);
        args.put("commentIdList", commentIdList);
        args.put("type", type);
        Log.d(TAG, "Cancel favourite article request:" + JsonUtils.toJson(args));
        try {
            String stringResult = HttpClient.postJson("http://api.example/v1/account/comment/delete", JsonUtils.toJson(args));
            Log.d(TAG, "Cancel favourite article result: " + stringResult);
            JSONObject object = new JSONObject(stringResult);
            if (!object.getBoolean("resultStatus")) {
                String errorCode = object.getString("errorCode");
                String errorMessage = object.getString("errorMessage");
                throw new ServiceException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            // The JSONException branch also catches a failure reply that lacks errorCode or
            // errorMessage, since getString throws on a missing key.
            throw new ServiceException("000001", ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException("000500", ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }
}
