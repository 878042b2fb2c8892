/*
 * Writes to the Android log under one tag. log and print both write at info level, and debug
 * writes at debug level. logException writes at error level with the stack trace.
 */
package com.veldavio.common.util;

import android.util.Log;

/**
 * Log helpers under the tag "Chain".
 */
public class LogUtil {

    private static final String TAG = "Chain";

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        // A null message is written as the text "null". The throwable itself must not be null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
