/*
 * Logs every error.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Stand-in for GSYVideoPlayer's (2.x) Debuger: the player's debug log.
 */
public class Debuger {

    private static final String LOG_TAG = "GSYVideoPlayer";

    /**
     * Always logs, where the library logs only after debugging is enabled.
     */
    public static void printfError(String log) {
        Log.e(LOG_TAG, String.valueOf(log));
    }
}
