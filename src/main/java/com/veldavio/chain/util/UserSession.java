/*
 * Keeps the current user in a lazily created singleton backed by a private SharedPreferences file,
 * where the User is stored as one JSON string. The constructor opens the preferences and loads any
 * saved user, so later checks read the in-memory copy. saveUser and clearUser change both the file
 * and that copy. Login and binding checks all inspect the user's detail, treating a missing user
 * or detail as not logged in or not bound.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

public class UserSession {
    private static SharedPreferences prefs;
    private static final String PREF_NAME = "CHAIN_USER";
    private static final String KEY_USER = "USER";
    private static UserSession instance;
    private User user;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private UserSession() {
        prefs = ChainApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // user is still null here, so getUser reads the stored JSON.
        user = getUser();
    }

    public boolean isLoggedIn() {
        // Being logged in means a non-empty phone in the detail, not merely a stored user object.
        return user != null && user.getDetail() != null && !StringUtils.isEmpty(user.getDetail().getPhone());
    }

    public void openLogin(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("isFromDetail", true);
        context.startActivity(i);
    }

    public void saveUser(User user) {
        String jsonStr = JsonUtils.toJson(user);
        // apply writes in the background, while the in-memory copy changes at once, so reads see
        // the new user immediately.
        prefs.edit().putString(KEY_USER, jsonStr).apply();
        this.user = user;
    }

    public User getUser() {
        if (user != null)
            return user;
        // With no saved entry, the string passed to fromJson is null.
        user = JsonUtils.fromJson(prefs.getString(KEY_USER, null), User.class);
        return user;
    }

    /**
     * Reads the field directly and returns an empty string, never null, when the user or detail is
     * missing.
     */
    public String getUserId() {
        if (user != null) {
            if (user.getDetail() != null) {
                return user.getDetail().getUserId();
            }
        }
        return "";
    }

    public boolean isWxBound() {
        return user != null && user.getDetail() != null && !StringUtils.isEmpty(user.getDetail().getWxId());
    }

    public boolean isQqBound() {
        return user != null && user.getDetail() != null && !StringUtils.isEmpty(user.getDetail().getQqId());
    }

    public boolean isWbBound() {
        return user != null && user.getDetail() != null && !StringUtils.isEmpty(user.getDetail().getWbId());
    }

    public void clearUser() {
        // Removing the key means the next process start loads no user either.
        prefs.edit().remove(KEY_USER).apply();
        user = null;
    }
}
