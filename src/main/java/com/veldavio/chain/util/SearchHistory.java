/*
 * Stores the search keywords as a JSON list in shared preferences under a single key, oldest
 * first. Each change reads, edits and rewrites the whole list.
 */
package com.veldavio.chain.util;

import android.content.Context;

import com.veldavio.chain.ChainApplication;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {

    private static final String HISTORY_KEY = "historySearch";

    /**
     * This is resolved when the class is first loaded, so the application instance must already
     * exist at that point.
     */
    private static Context appContext = ChainApplication.getInstance().getApplicationContext();

    /**
     * 获取搜索历史
     */
    public static List<String> getHistory() {
        String history = SharedPrefsManager.getInstance().getString(HISTORY_KEY, "");
        List<String> list = JsonUtils.parseListSafe(history, String.class);
        return list;
    }

    /**
     * 添加搜索历史
     */
    public static void addHistory(String keyWord) {
        String history = SharedPrefsManager.getInstance().getString(HISTORY_KEY, "");
        List<String> list = JsonUtils.parseListSafe(history, String.class);
        // An empty result is replaced with a fresh list so it can be edited.
        if (CollectionUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }

        // 判断是否存在
        if (list.contains(keyWord)) {
            list.remove(keyWord);
        }
        // 判断长度
        if (list.size() == 30) {
            list.remove(0);
        }
        list.add(keyWord);

        // 保存
        history = JsonUtils.toJson(list);
        SharedPrefsManager.getInstance().putString(HISTORY_KEY, history);
    }

    /**
     * 移除一条搜索历史
     */
    public static void removeHistory(String keyWord) {
        String history = SharedPrefsManager.getInstance().getString(HISTORY_KEY, "");
        List<String> list = JsonUtils.parseListSafe(history, String.class);
        if (CollectionUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }

        // 判断是否存在
        if (list.contains(keyWord)) {
            list.remove(keyWord);
        }

        // 保存
        history = JsonUtils.toJson(list);
        SharedPrefsManager.getInstance().putString(HISTORY_KEY, history);
    }

    /**
     * 清空搜索历史
     */
    public static void clearHistory() {
        // After this call, getHistory reads the empty default string.
        SharedPrefsManager.getInstance().remove(HISTORY_KEY);
    }
}
