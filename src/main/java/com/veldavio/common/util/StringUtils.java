/*
 * Null-tolerant string helpers: isEmpty treats null like a zero-length string, and nullToEmpty
 * turns null into an empty string.
 */
package com.veldavio.common.util;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
