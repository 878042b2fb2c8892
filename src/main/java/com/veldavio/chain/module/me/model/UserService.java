/*
 * Wraps the account endpoints of the app server: registration, verification codes, phone and
 * third-party logins, password and phone changes, profile edits, daily sign-in, identity
 * submission, payment-password steps and push-token reporting. Each method builds a parameter map,
 * serializes it with JsonUtils, sends it through HttpClient, and reads back a JSON envelope whose
 * resultStatus decides success. Most failures reach the caller as ErrorCodeException: either the
 * server's own errorCode and errorMessage, or a fixed code paired with a localized network or
 * server error string. The login-style calls and getUserInfo also store the returned User in the
 * shared UserSession singleton, so later screens read the account from there rather than from a
 * return value.
 */
package com.veldavio.chain.module.me.model;

import android.util.Log;

import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.LoginData;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.Md5Util;
import com.veldavio.common.util.ObjectUtils;
import com.veldavio.common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户服务类，包括登录、个人信息等
 */
public class UserService {

    /**
     * Base address for the v2 user endpoints. Methods append either a path such as /login or
     * "s/..." to it. The v1 methods below hard-code their own full addresses, so changing this
     * constant does not move them.
     */
    private static final String URL = "http://app-server.example/v2/user";

    private static final String TAG = "UserService";

    public UserService() {
        super();
    }

    /**
     * 用户注册
     */
    public User register(String phone, String password, String validateCode, String inviteCode)
            throws ErrorCodeException, ApiException {
        // Registration returns the parsed User but never writes it to UserSession. Any session
        // state has to come from a later login or getUserInfo call.
        String url = URL + "/register";
        Map paramsMap = new HashMap();
        paramsMap.put("phone", phone);
        // The password is sent only as the value of Md5Util.md5, never as typed. The server
        // therefore compares hashes, and login, resetPassword and resetPaymentPassword must hash
        // the same way for the values to match.
        paramsMap.put("password", Md5Util.md5(password));
        paramsMap.put("valicode", validateCode);
        paramsMap.put("inviteCode", inviteCode);
        // 不记录密码
        Log.d(TAG, "Register user request phone:" + phone + ", inviteCode:" + inviteCode);

        try {
            // The map is serialized to a JSON body and posted. HttpClient reports transport
            // problems as IOException, which the first catch below turns into the network error.
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Register user result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            // org.json's getBoolean throws JSONException when resultStatus is missing or is not a
            // boolean. A malformed envelope therefore ends in the "000500" branch rather than
            // being read as success.
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                // A false status carries the server's own code and message to the caller
                // unchanged. getString would throw JSONException here if either field were absent,
                // which lands in the server-error branch instead.
                throw new ErrorCodeException(errorCode, errorMessage);
            }
            // resultData is read as a string and parsed separately into a User by JsonUtils. The
            // User is returned to the caller only.
            return JsonUtils.fromJson(jsonResult.getString("resultData"), User.class);
        } catch (IOException e) {
            // Every network failure maps to the same fixed code "000001" with the network-error
            // resource string, and the IOException is kept as the cause. The same mapping is
            // repeated in every method of the class.
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            // The stack trace is printed before wrapping. The caller then receives "000500" with
            // the server-error string and the JSONException as cause.
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 获取验证码
     *
     * @param phone 需要获取验证码的手机号码
     * @param type  业务类型
     */
    public void sendValidateCode(String phone, String type)
            throws ErrorCodeException, ApiException {
        // phone and type are inserted into the query string exactly as given. This call uses GET
        // with no body, unlike the POST-based methods.
        String url = String.format(URL + "/phone/valicode?phone=%s&type=%s", phone, type);
        Log.d(TAG, "Get validate code request:" + url);
        try {
            String result = HttpClient.get(url);
            Log.d(TAG, "Get validate code user result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            // This method only checks success and returns nothing. A true status with any
            // resultData simply completes.
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 用户登录
     */
    public void login(String phone, String password)
            throws ErrorCodeException, ApiException {
        String url = URL + "/login";
        Map paramsMap = new HashMap();
        paramsMap.put("phone", phone);
        // The same Md5Util.md5 hashing is used as in register, so a password set at registration
        // matches here.
        paramsMap.put("password", Md5Util.md5(password));
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Login result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
            User user = JsonUtils.fromJson(jsonResult.getString("resultData"), User.class);
            // When resultData cannot be converted, login logs the problem and returns normally.
            // The session keeps whatever user it held before, and the caller sees no exception.
            if (user == null) {
                Log.e(TAG, "Convert login data to user failed.");
            } else {
                // A successful login works through this side effect: the method returns void, so
                // callers must read the logged-in user from UserSession.getInstance().
                UserSession.getInstance().saveUser(user);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 第三方登录
     */
    public void thirdPartyLogin(final LoginData loginData) throws ErrorCodeException, ApiException {
        String url = URL + "/third/login";

        Map paramsMap = new HashMap();
        // The provider type is matched case-insensitively, so "QQ", "WeiXin" and "weibo" all
        // select a key. Only one of qqId, wxId or wbId is sent. An unrecognized type sends no
        // provider id at all, only avatar and nickname.
        if ("qq".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("qqId", loginData.getThirdUserId());
        } else if ("weixin".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wxId", loginData.getThirdUserId());
        } else if ("weibo".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wbId", loginData.getThirdUserId());
        }
        // Avatar and nickname are always included, even when null. How a null value appears in the
        // JSON body depends on JsonUtils.
        paramsMap.put("avatar", loginData.getAvatarUrl());
        paramsMap.put("nickname", loginData.getNickName());
        Log.d(TAG, "Third party login request:" + JsonUtils.toJson(paramsMap));

        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Third party login result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
            // The handling after a successful status matches login: null conversion is only
            // logged, otherwise the user becomes the session user.
            User user = JsonUtils.fromJson(jsonResult.getString("resultData"), User.class);
            if (user == null) {
                Log.e(TAG, "Convert login data to user failed.");
            } else {
                UserSession.getInstance().saveUser(user);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 设置密码
     *
     * @param phone        手机号码
     * @param password     密码
     * @param validateCode 验证码
     */
    public void resetPassword(String phone, String password, String validateCode)
            throws ErrorCodeException, ApiException {
        // The v1 reset endpoint is addressed directly, not through URL.
        String url = "http://app-server.example/v1/user/password/reset";
        Map paramsMap = new HashMap();
        paramsMap.put("phone", phone);
        // The new password is hashed the same way as at registration and login, so the next login
        // with the plain password matches.
        paramsMap.put("password", Md5Util.md5(password));
        paramsMap.put("valicode", validateCode);
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Reset password result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 绑定手机号码
     *
     * @param phone        手机号码
     * @param validateCode 验证码
     */
    public void rebindPhone(String userId, String phone, String validateCode)
            throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/phone/rebind";
        Map paramsMap = new HashMap();
        // Concatenating with "" makes the value a String. A null userId becomes the text "null"
        // rather than being left out.
        paramsMap.put("userId", userId + "");
        paramsMap.put("phone", phone);
        paramsMap.put("valicode", validateCode);

        Log.d(TAG, "Rebind phone number request:" + JsonUtils.toJson(paramsMap));

        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Rebind phone number result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 第三方登录用户关联手机号码
     *
     * @param password     密码（未使用）
     * @param phone        手机号码
     * @param validateCode 验证码
     */
    public void associatePhone(String password,
                               String phone,
                               String validateCode,
                               String inviteCode,
                               LoginData loginData)
            throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/third/phone/bind";
        Map paramsMap = new HashMap();
        paramsMap.put("phone", phone);
        paramsMap.put("valicode", validateCode);
        // inviteCode is sent only when ObjectUtils.isNotEmpty accepts it. An empty code is omitted
        // entirely instead of being posted as an empty string.
        if (ObjectUtils.isNotEmpty(inviteCode)) {
            paramsMap.put("inviteCode", inviteCode);
        }
        // The provider key mapping is the same as in thirdPartyLogin. An unknown type leaves the
        // request without qqId, wxId or wbId.
        if ("qq".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("qqId", loginData.getThirdUserId());
        } else if ("weixin".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wxId", loginData.getThirdUserId());
        } else if ("weibo".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wbId", loginData.getThirdUserId());
        }
        paramsMap.put("avatar", loginData.getAvatarUrl());
        paramsMap.put("nickname", loginData.getNickName());

        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Associate phone number result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
            // Binding a phone to a third-party account also logs the user in. The returned User
            // replaces the session user, with the same null handling as login.
            User user = JsonUtils.fromJson(jsonResult.getString("resultData"), User.class);
            if (user == null) {
                Log.e(TAG, "Convert login data to user failed.");
            } else {
                UserSession.getInstance().saveUser(user);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 更新用户信息
     */
    public GetPointResult modifyUserInfo(User user) throws ErrorCodeException, ApiException {
        // user.toString() runs before anything else, so a null user fails here with
        // NullPointerException before any request is built.
        Log.e(TAG, "modifyUserInfo" + user.toString());
        String url = "http://app-server.example/v1/user/info/edit";

        Map paramsMap = new HashMap();
        // getDetail() must be non-null. userId is always sent, converted to text by concatenation.
        paramsMap.put("userId", user.getDetail().getUserId() + "");
        // Each profile field is sent only when non-empty, so the server sees just the fields being
        // changed. For example, with only a nickname set, the body holds userId and nickname. An
        // empty string therefore cannot be used to clear a field through this call.
        if (!StringUtils.isEmpty(user.getDetail().getNickname()))
            paramsMap.put("nickname", user.getDetail().getNickname());
        if (!StringUtils.isEmpty(user.getDetail().getSex()))
            paramsMap.put("sex", user.getDetail().getSex());
        if (!StringUtils.isEmpty(user.getDetail().getAvatar()))
            paramsMap.put("avatar", user.getDetail().getAvatar());
        if (!StringUtils.isEmpty(user.getDetail().getBirthday()))
            paramsMap.put("birthday", user.getDetail().getBirthday());

        Log.d(TAG, "modify user info request:" + JsonUtils.toJson(paramsMap));

        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            // The whole response body is parsed as GetPointResult. Here resultStatus is not
            // inspected, so success or failure must be read from the returned object. Only
            // IOException is caught in this method.
            return JsonUtils.fromJson(result, GetPointResult.class);
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        }
    }

    /**
     * 获取用户信息
     */
    public User getUserInfo(String userId) throws ErrorCodeException, ApiException {
        // Appending "s/%s" to the base turns its last segment into "users". An id of 42 ends the
        // path in users/42. The id is inserted as given.
        String url = String.format(URL + "s/%s", userId);
        try {
            Log.d(TAG, "Get user info request:" + url);
            String result = HttpClient.get(url);
            Log.d(TAG, "Get user info result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
            User user = JsonUtils.fromJson(jsonResult.getString("resultData"), User.class);
            // Unlike the login methods, this stores the parsed user without a null check and also
            // returns it. The session and the return value are the same object.
            UserSession.getInstance().saveUser(user);
            return user;
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * Posts the user id to the v1 sign endpoint and parses the whole body as GetPointResult,
     * without looking at resultStatus. Non-network failures are left to JsonUtils and the returned
     * object.
     */
    public GetPointResult signIn(String userId) throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/sign";

        Map paramsMap = new HashMap();
        paramsMap.put("userId", userId + "");

        Log.d(TAG, "User sign in request:" + userId);
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "User sign in result: " + result);
            // Only IOException is caught here. Any other failure from HttpClient or JsonUtils
            // passes out unwrapped.
            return JsonUtils.fromJson(result, GetPointResult.class);
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        }
    }


    /**
     * 给用户绑定第三方登录
     */
    public void bindThirdParty(String openId, LoginData loginData)
            throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/third/bind";
        Map paramsMap = new HashMap();
        // The value passed as openId is sent under the key userId.
        paramsMap.put("userId", openId);

        // Only the provider id is sent here, with no avatar or nickname. An unrecognized type
        // posts only userId.
        if ("qq".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("qqId", loginData.getThirdUserId());
        } else if ("weixin".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wxId", loginData.getThirdUserId());
        } else if ("weibo".equalsIgnoreCase(loginData.getType())) {
            paramsMap.put("wbId", loginData.getThirdUserId());
        }


        Log.e(TAG, "Bind third party request:" + JsonUtils.toJson(paramsMap));
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.e(TAG, "Bind third party result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }


    /**
     * 清除用户绑定第三方登录
     */
    public void clearThirdPartyBinding(String openId, String type)
            throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/third/bind/clear";
        Map paramsMap = new HashMap();
        paramsMap.put("userId", openId);

        // Provider names are turned into the short codes the server expects: "weixin" in any case
        // becomes "WX", "qq" becomes "QQ" and "weibo" becomes "WB". Any other value sends no type
        // key.
        if ("qq".equalsIgnoreCase(type)) {
            paramsMap.put("type", "QQ");
        } else if ("weixin".equalsIgnoreCase(type)) {
            paramsMap.put("type", "WX");
        } else if ("weibo".equalsIgnoreCase(type)) {
            paramsMap.put("type", "WB");
        }


        Log.e(TAG, "Bind third party request:" + JsonUtils.toJson(paramsMap));
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));

            Log.e(TAG, "Bind third party result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 用户身份验证
     */
    public CommonResult verifyIdentity(User user)
            throws ErrorCodeException, ApiException {
        String url = "http://app-server.example/v1/user/id/submit";
        Map paramsMap = new HashMap();
        // The id is put into the map as returned by getDetail(), not converted to text as in
        // modifyUserInfo. Its JSON form therefore follows its own type. getCertification() must be
        // non-null for the following lines.
        paramsMap.put("userId", user.getDetail().getUserId());
        paramsMap.put("frontPicture", user.getCertification().getFrontPicture());
        paramsMap.put("backPicture", user.getCertification().getBackPicture());
        paramsMap.put("idNum", user.getCertification().getIdcardNo());
        paramsMap.put("holdPicture", user.getCertification().getHoldPicture());
        paramsMap.put("realName", user.getCertification().getRealname());

        Log.d(TAG, "Identity verify user request:" + JsonUtils.toJson(paramsMap));
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Identity verify user  result: " + result);
            // The full body is returned as a CommonResult for the caller to inspect, without
            // checking resultStatus here. Only IOException is wrapped.
            return JsonUtils.fromJson(result, CommonResult.class);
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        }
    }

    /***
     * 重置支付密码
     * @param userId 用户ID
     * @param password 新密码
     * @param validateCode 验证码
     */
    public void resetPaymentPassword(String userId, String password, String validateCode)
            throws ErrorCodeException, ApiException {
        // The user id goes into the path, not the body. This address is also written out in full
        // rather than built from URL.
        String url = String.format("http://app-server.example/v1/users/%s/paymentpwd/setting", userId);

        Map paramsMap = new HashMap();
        // The payment password is hashed with Md5Util.md5 like the login password, and the
        // verification code travels under the key validateCode rather than valicode.
        paramsMap.put("paymentPassword", Md5Util.md5(password));
        paramsMap.put("validateCode", validateCode);
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Reset password result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /***
     * 验证支付密码的验证码是否正确
     * @param userId 用户ID
     * @param validateCode 验证码
     */
    public void checkPaymentValidateCode(String userId, String validateCode)
            throws ErrorCodeException, ApiException {
        // Built from URL, so the path reads users/<id>/paymentpwd/validatecode/check. Only the
        // code is sent in the body.
        String url = String.format(URL + "s/%s/paymentpwd/validatecode/check", userId);
        Map paramsMap = new HashMap();
        paramsMap.put("validateCode", validateCode);
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Reset password result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            // A false status is how an incorrect code is reported. A wrong code therefore reaches
            // the caller as ErrorCodeException carrying the server's own code, not as a return
            // value.
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }

    /**
     * 上报推送的token
     */
    public void reportDeviceToken(String userId, String deviceToken)
            throws ErrorCodeException, ApiException {
        // Uses the same users/<id> path form as getUserInfo.
        String url = String.format(URL + "s/%s/devicetoken/report", userId);
        Map paramsMap = new HashMap();
        paramsMap.put("deviceToken", deviceToken);
        // The client type is always the constant "ANDROID". Only the token itself varies between
        // calls.
        paramsMap.put("clientType", "ANDROID");
        try {
            String result = HttpClient.postJson(url, JsonUtils.toJson(paramsMap));
            Log.d(TAG, "Reset password result: " + result);
            JSONObject jsonResult = new JSONObject(result);
            Boolean resultStatus = jsonResult.getBoolean("resultStatus");
            if (!resultStatus) {
                String errorCode = jsonResult.getString("errorCode");
                String errorMessage = jsonResult.getString("errorMessage");
                throw new ErrorCodeException(errorCode, errorMessage);
            }
        } catch (IOException e) {
            throw new ErrorCodeException("000001",
                    ResourceUtil.getStringById(R.string.errorcode_network_error), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorCodeException("000500",
                    ResourceUtil.getStringById(R.string.errorcode_server_error), e);
        }
    }


}
