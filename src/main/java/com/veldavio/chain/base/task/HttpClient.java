/*
 * Wraps one shared OkHttpClient in static helpers, each sending one blocking GET, POST, PUT or
 * DELETE and returning the response body as a string; download writes the body to a file instead.
 * Every helper builds its request from newRequestBuilder, so platform, OS release and app version
 * headers go out with each call, and the token variants add an accessToken header. All helpers
 * except getContentLength first raise ApiException when the application's connection type is 0.
 * Most of them then turn call failures and non-2xx responses into IOException with fixed messages,
 * and execute() blocks the calling thread.
 */
package com.veldavio.chain.base.task;

import android.os.Build;
import android.util.Log;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.util.SystemInfo;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.FileUtils;
import com.veldavio.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * JSON type with a UTF-8 charset, used as the media type of every body built here from a
     * String, whatever Content-Type header is also added to the builder.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    static {
        // Runs once when the class is loaded; the resulting client is shared by every helper
        // below.
        String cacheDirectory = FileUtils.getCacheDirPath(ChainApplication.getInstance());
        File cacheDir = new File(cacheDirectory);
        // The 15-second limits apply to all requests, downloads included; OkHttp's read timeout
        // bounds each individual read rather than the whole transfer.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .readTimeout(15, TimeUnit.SECONDS)//设置读的超时时间
                .build();
    }

    /**
     * 获取 httpClient
     */
    public static OkHttpClient getClient() {
        // Callers using the client directly get the same timeouts but none of the default headers
        // that newRequestBuilder adds.
        return client;
    }

    /**
     * get 请求
     * <p/>
     * 无需 token
     */
    public static String get(String url) throws ApiException, IOException {
        // A connection type of 0 fails fast with ApiException before any request is built.
        // TaskManager shows the no-network toast for ApiException and the request-failed toast for
        // IOException, so the two exception types must stay distinct.
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // The request uses GET, the builder's default method.
        Request request = newRequestBuilder().url(url).build();
        Response response=null;
        try {
            // Blocks until the response headers arrive or one of the 15-second timeouts fires.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            LogUtil.logException(e);
            // Any transport failure, such as a timeout or unknown host, is rethrown with the
            // no-network message; the original exception is only logged and is not attached as the
            // cause.
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        // Statuses outside 200-299, such as 404 or 500, take this branch and become the
        // request-failed IOException.
        if (response == null || !response.isSuccessful()) {
            Log.e("response", response.message() + "");
            throw new IOException("网络请求失败, 请稍后重试");
        }
        // string() reads the whole body into memory and closes it, so the body can be read only
        // once.
        return response.body().string();
    }

    /**
     * Like get, except that an IOException from execute() propagates as thrown rather than being
     * replaced by the no-network message.
     */
    public static String getJsonResponse(String url) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        Request request = newRequestBuilder().url(url).build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        String contentType = response.header("Content-Type");
        // Both branches yield the same text, because identity returns its argument unchanged; the
        // Content-Type test does not alter the result.
        return contentType!=null&&contentType.contains("application\\json")?response.body().string():identity(response.body().string());
    }

    /***
     *
     * 获取的时候需要携带 token
     */
    public static String getWithToken(String url, String token) throws ApiException, IOException {

        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // The token travels in an accessToken header, the same header name used by every token
        // helper in this class.
        Request request = newRequestBuilder().addHeader("accessToken", token).url(url).build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }


    public static String postJson(String url, String json) throws ApiException, IOException {
        Log.e("HttpClient", "post---------------");
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        Log.e("HttpClient", "create result---------------" + url);
        // OkHttp encodes the string with the media type's charset, here UTF-8.
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        // The explicit Content-Type header matches the body's own JSON media type.
        Request request = newRequestBuilder()
                .addHeader("Content-Type", "application/json")
                .url(url).post(requestBody).build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.e("IOException", "IOException" + e.toString());
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            Log.e("IOException", "!response.isSuccessful()");
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * Follows the same steps as postJson; the only difference is the Content-Type value added to
     * the builder.
     */
    public static String postText(String url, String json) throws ApiException, IOException {
        Log.e("HttpClient", "post---------------");
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        Log.e("HttpClient", "create result---------------" + url);
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        Request request = newRequestBuilder()
                .addHeader("Content-Type", "text/plain")
                .url(url).post(requestBody).build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.e("IOException", "IOException" + e.toString());
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            Log.e("IOException", "!response.isSuccessful()");
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * post 提交 需要携带 token
     */
    public static String postJsonWithToken(String url, RequestBody requestBody, String token) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // The caller supplies the RequestBody, so the caller also chooses its media type and
        // content.
        Request request = newRequestBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("accessToken", token)
                .url(url)
                .post(requestBody)
                .build();
        Response response=null;
        Log.e("postFormBody", "url" + url);
        // Only whether a token was passed is logged, never the token's value.
        Log.e("ACCESS_TOKEN", "ACCESS_TOKEN present: " + (token != null));
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.e("IOException", "e" + e.toString());
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            Log.e("response", response.message());
            Log.e("response", "e" + response.isSuccessful());
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * post 提交 需要携带 token
     */
    public static String postTextWithToken(String url, String json, String token) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // The JSON string is wrapped in the UTF-8 JSON body shared by the String-bodied helpers.
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);
        Request request = newRequestBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("accessToken", token)
                .url(url)
                .post(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * 无请求body的携带 token 请求
     */
    public static String postEmptyWithToken(String url, String token) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // OkHttp requires a body for POST, so a zero-length JSON-typed body is sent instead of
        // null.
        RequestBody requestBody = RequestBody.create(jsonMediaType, "");
        Request request = newRequestBuilder()
                .addHeader("accessToken", token)
                .url(url)
                .post(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * 不需要 token 的 put 请求
     */
    public static String post(String url, RequestBody requestBody) throws ApiException, IOException {

        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Sent with the PUT method, carrying the caller's body and no token header.
        Request request = newRequestBuilder()
                .url(url)
                .put(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    public static String putWithToken(String url, RequestBody requestBody, String token) throws ApiException, IOException {

        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }

        // No Content-Type header is added here, so the body's own media type is what the server
        // sees.
        Request request = newRequestBuilder()
                .addHeader("accessToken", token)
                .url(url)
                .put(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * 携带 token 的 put 请求
     */
    public static String putTextWithToken(String url, String json, String token) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Same UTF-8 JSON wrapping as in postTextWithToken, but the request is sent as a PUT.
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        Request request = newRequestBuilder()
                .addHeader("accessToken", token)
                .url(url)
                .put(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * put方法(无token)
     */
    public static String put(String url, String json) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Same body as in putTextWithToken, sent without the accessToken header.
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        Request request = newRequestBuilder()
                .url(url)
                .put(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    public static String delete(String url) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Calling delete() with no argument sends a DELETE request with an empty body.
        Request request = newRequestBuilder()
                .url(url)
                .delete()
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    public static String deleteWithToken(String url, String token) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Same as delete, plus the accessToken header.
        Request request = newRequestBuilder()
                .addHeader("accessToken", token)
                .url(url)
                .delete()
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * without accesstoken
     */
    public static String postJsonLogged(String url, RequestBody requestBody) throws ApiException, IOException {

        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        // Same as postJson but with a body built by the caller; the response status message is
        // logged both after the call returns and again on failure.
        Request request = newRequestBuilder()
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(requestBody)
                .build();
        Response response=null;
        try {
            response = client.newCall(request).execute();
            Log.e("TAG", "response body:" + response.message());
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            Log.e("TAG", "response body:" + response.message());
            throw new IOException("网络请求失败, 请稍后重试");
        }
        return response.body().string();
    }

    /**
     * 返回响应内容的长度
     */
    public static long getContentLength(String url) throws ApiException, IOException {
        // No connection-type check is made here, so with no network the IOException from execute()
        // propagates unchanged.
        Request request = newRequestBuilder().url(url).build();
        Call call = client.newCall(request);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            // The message includes the response's string form, which contains the status code and
            // URL.
            throw new IOException("Unexpected code " + response);
        }
        // Cancelling once the headers have arrived stops the body from being transferred.
        // contentLength() then reports the Content-Length header, or -1 when the server sends
        // none, as with chunked responses.
        call.cancel();//取消请求
        return response.body().contentLength();
    }

    public static void download(String urlStr, String path) throws ApiException, IOException {
        if (ChainApplication.getInstance().getConnectionType() == 0) {
            throw new ApiException("当前无可用网络连接, 请检查网络设置");
        }
        Request request = newRequestBuilder().url(urlStr).addHeader("Content-Type", "application/json").build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("网络请求失败, 请稍后重试");
        }
        // try-with-resources closes both the body stream and the file even when a read or write
        // throws. An existing file at path is truncated, and a failure partway through leaves a
        // partial file behind.
        try (InputStream is = response.body().byteStream();
             FileOutputStream fos = new FileOutputStream(path)) {
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at the end of the body, and each pass writes only the i bytes
            // actually read; for example, a 2500-byte body is written as 1024, 1024 and then 452
            // bytes.
            while ((i = is.read(temp)) != -1) {
                fos.write(temp, 0, i);
            }
        }
    }

    /**
     * Every request in this class starts here. Setting User-Agent explicitly replaces OkHttp's
     * default, giving the form Android/<OS release> Chain/<version name>.
     */
    private static Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("x-platform", "Android");
        builder.addHeader("x-platform-version", Build.VERSION.RELEASE);
        builder.addHeader("x-version", SystemInfo.getVersionName());
        builder.addHeader("User-Agent", "Android/" + Build.VERSION.RELEASE + " Chain/" + SystemInfo.getVersionName());
        return builder;
    }

    /**
     * Returns the given string unchanged.
     */
    private static String identity(String response){
        return response;
    }

}
