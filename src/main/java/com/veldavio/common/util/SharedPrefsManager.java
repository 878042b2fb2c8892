/*
 * A lazily created singleton over the private preferences file "chain_prefs". Each call fetches
 * the preferences from the application instance, so no Context is stored here. Writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.veldavio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.chain.ChainApplication;

/**
 * The app's shared preferences.
 */
public class SharedPrefsManager {

    private static final String PREFS_NAME = "chain_prefs";

    private static SharedPrefsManager instance;

    private SharedPrefsManager() {
    }

    /**
     * The method is synchronized, so threads calling it at the same moment for the first time
     * still share a single instance.
     */
    public static synchronized SharedPrefsManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefsManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ChainApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Because of apply, a getBoolean right after this already sees the new value, even though
        // the write to disk may not have finished.
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
