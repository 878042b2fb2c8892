/*
 * Runs third-party sign-in through Umeng's UMShareAPI and clears stored authorization. Each login
 * method pairs a platform with a parser. loginWithParser asks the SDK for the user's profile on
 * that platform, and on completion the parser turns the returned string map into a LoginData for
 * the caller's callback. Errors and cancellation both reach callback.onError with a fixed message.
 * The deleteOauth methods remove authorization for one platform and ignore the result.
 */
package com.veldavio.chain.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocialLogin {

    /**
     * Values written to LoginData's type to record which platform a login came from.
     */
    public static final String WEIXIN_TYPE = "weixin";
    public static final String WEIBO_TYPE = "weibo";
    public static final String QQ_TYPE = "qq";

    private static final String TAG = "SocialLoginAPI";

    /**
     * Created at class load, so getInstance() never returns null.
     */
    private static SocialLogin instance = new SocialLogin();

    public static SocialLogin getInstance() {
        return instance;
    }

    private SocialLogin() {
    }

    public void loginWeixin(Activity activity, LoginCallback<LoginData> callback) {
        LoginInfoParser parser = new WeixinLoginParser();
        loginWithParser(activity, parser, callback);
    }

    public void loginWeibo(Activity activity, LoginCallback<LoginData> callback) {
        LoginInfoParser parser = new WeiboLoginParser();
        loginWithParser(activity, parser, callback);
    }

    public void loginQq(Activity activity, LoginCallback<LoginData> callback) {
        LoginInfoParser parser = new QqLoginParser();
        loginWithParser(activity, parser, callback);
    }

    /**
     * activity must be non-null: it shows the toast and is passed to the SDK request. The outcome
     * is delivered only through the listener, never as a return value.
     */
    public void loginWithParser(Activity activity, final LoginInfoParser parser, final LoginCallback<LoginData> callback) {
        Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT).show();
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        mShareAPI.getPlatformInfo(activity, parser.getPlatform(), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // the result holds the platform's access tokens, so it is not logged
                Log.e(TAG, "获取用户信息成功");
                // The parser chosen by the login method decides which map keys fill which
                // LoginData fields. A key absent from the map gives null for that field.
                LoginData loginData = parser.toLoginData(data);
                callback.onSuccess(loginData);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Only the fixed message reaches the caller; the throwable's detail goes to the
                // log.
                Log.e(TAG, "授权错误:" + throwable.getMessage());
                callback.onError("授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // Cancellation is also reported through onError, so callers see it as a failed
                // login.
                callback.onError("授权取消");
            }
        });
    }

    public void deleteWeixinOauth(Activity activity) {
        deleteOauth(activity, SHARE_MEDIA.WEIXIN);
    }

    public void deleteWeiboOauth(Activity activity) {
        deleteOauth(activity, SHARE_MEDIA.SINA);
    }

    public void deleteQqOauth(Activity activity) {
        deleteOauth(activity, SHARE_MEDIA.QQ);
    }

    /**
     * The API is obtained with the application context, while the activity is passed to
     * deleteOauth. All listener methods are empty, so success or failure is not reported.
     */
    private void deleteOauth(Activity activity, SHARE_MEDIA platform) {
        UMShareAPI mShareAPI = UMShareAPI.get(ChainApplication.getInstance());
        mShareAPI.deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        });
    }

    /**
     * Result hooks for a login; every login method here uses it with LoginData.
     */
    public interface LoginCallback<T> {
        void onFinish();
        void onSuccess(T data);
        void onError(String msg);
    }

    /**
     * One implementation per platform: getPlatform selects the SHARE_MEDIA for the request, and
     * toLoginData maps that platform's response keys.
     */
    private interface LoginInfoParser {
        LoginData toLoginData(Map<String, String> map);
        SHARE_MEDIA getPlatform();
    }

    /**
     * For WeChat, the openid serves both as openId and as the third-party user id, and the unionid
     * is kept as well.
     */
    private class WeixinLoginParser implements LoginInfoParser {
        @Override
        public LoginData toLoginData(Map<String, String> map) {
            LoginData loginData = new LoginData();
            loginData.setUnionId(map.get("unionid"));
            loginData.setOpenId(map.get("openid"));
            loginData.setNickName(map.get("name"));
            loginData.setAvatarUrl(map.get("iconurl"));
            loginData.setThirdUserId(map.get("openid"));
            loginData.setType(WEIXIN_TYPE);
            return loginData;
        }

        @Override
        public SHARE_MEDIA getPlatform() {
            return SHARE_MEDIA.WEIXIN;
        }
    }

    /**
     * Weibo profiles are read from screen_name, profile_image_url and uid, with uid as the
     * third-party user id.
     */
    private class WeiboLoginParser implements LoginInfoParser {
        @Override
        public LoginData toLoginData(Map<String, String> map) {
            LoginData loginData = new LoginData();
            loginData.setNickName(map.get("screen_name"));
            loginData.setAvatarUrl(map.get("profile_image_url"));
            loginData.setThirdUserId(map.get("uid"));
            loginData.setOpenId(map.get("openid"));
            loginData.setType(WEIBO_TYPE);
            return loginData;
        }

        @Override
        public SHARE_MEDIA getPlatform() {
            return SHARE_MEDIA.SINA;
        }
    }

    /**
     * Reads the same keys as the Weibo parser; it differs only in the QQ type tag and
     * SHARE_MEDIA.QQ.
     */
    private class QqLoginParser implements LoginInfoParser {
        @Override
        public LoginData toLoginData(Map<String, String> map) {
            LoginData loginData = new LoginData();
            loginData.setNickName(map.get("screen_name"));
            loginData.setAvatarUrl(map.get("profile_image_url"));
            loginData.setOpenId(map.get("openid"));
            loginData.setThirdUserId(map.get("uid"));
            loginData.setType(QQ_TYPE);
            return loginData;
        }

        @Override
        public SHARE_MEDIA getPlatform() {
            return SHARE_MEDIA.QQ;
        }
    }
}
