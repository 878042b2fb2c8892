/*
 * Shows a Toast at once through Toast.makeText; showMessage is the short-duration form of
 * showToast, which passes any duration through unchanged.
 */
package com.veldavio.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from any context.
 */
public class ToastUtils {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }
}
