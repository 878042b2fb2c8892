/*
 * Stores a review status string in its own preferences file and reports whether the saved value is
 * exactly "PASS". An unset status reads as not passed.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.chain.ChainApplication;

public class ReviewStatusStore {
	private static final String PREF_NAME = "reviewCheckSp";
	private static final String KEY_REVIEW_STATUS = "reviewStatus";

	/**
	 * The initializer calls getPrefs, which finds the field still null and loads it, so prefs is
	 * set during construction.
	 */
	SharedPreferences prefs = getPrefs();

	public SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = ChainApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public void saveReviewStatus(String status) {
		getPrefs().edit().putString(KEY_REVIEW_STATUS, status).apply();
	}

	public boolean isReviewPassed() {
		return "PASS".equals(getPrefs().getString(KEY_REVIEW_STATUS, ""));
	}
}
