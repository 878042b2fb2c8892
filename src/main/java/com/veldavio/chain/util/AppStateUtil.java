/*
 * Keeps small pieces of app state in shared preferences through SharedPrefsManager: a JSON-encoded
 * list of recent search terms and a first-entry flag. It also checks whether this app's process is
 * in the foreground. The search list is read, changed and written back whole on each add.
 */
package com.veldavio.chain.util;

import android.app.ActivityManager;
import android.content.Context;

import com.veldavio.chain.ChainApplication;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

public class AppStateUtil {
	private static final String KEY_LATEST_SEARCH = "lastestSearch";

	/**
	 * Set when the class loads, so ChainApplication.getInstance() must already return the running
	 * application before any method here is first used.
	 */
	private static Context appContext = ChainApplication.getInstance().getApplicationContext();

	public static List<String> getSearchHistory() {
		String json = SharedPrefsManager.getInstance().getString(KEY_LATEST_SEARCH, "");
		return JsonUtils.parseListSafe(json, String.class);
	}

	/**
	 * A term already in the list is moved to the end instead of being repeated, so the newest
	 * search is always last; for example, [a, b, c] plus b gives [a, c, b].
	 */
	public static void addSearchHistory(String term) {
		String json = SharedPrefsManager.getInstance().getString(KEY_LATEST_SEARCH, "");
		List<String> list = JsonUtils.parseListSafe(json, String.class);

		// Replaces a null or empty parse result with a new ArrayList, so the add below always has
		// a list to write into.
		if (CollectionUtil.isEmpty(list)) {
			list = new ArrayList<String>();
		}

		if (list.contains(term)) {
			list.remove(term);
		}
		list.add(term);
		String newJson = JsonUtils.toJson(list);
		SharedPrefsManager.getInstance().putString(KEY_LATEST_SEARCH, newJson);
	}

	public static void clearSearchHistory() {
		SharedPrefsManager.getInstance().remove(KEY_LATEST_SEARCH);
	}

	/**
	 * Defaults to true when the flag was never written, so a fresh install reads as first entry
	 * until setFirstIntoVersion(false) is called.
	 */
	public static boolean isFirstIntoVersion() {
		return SharedPrefsManager.getInstance().getBoolean("isFirstIntoVersion", true);
	}

	public static void setFirstIntoVersion(boolean isFirstIntoVersion) {
		SharedPrefsManager.getInstance().putBoolean("isFirstIntoVersion", isFirstIntoVersion);
	}

	/**
	 * Returns true only when a running process whose name equals this package has foreground
	 * importance; a null process list counts as not in the foreground.
	 */
	public static boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) ChainApplication.getInstance().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = ChainApplication.getInstance().getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
