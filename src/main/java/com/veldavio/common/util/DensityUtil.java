/*
 * Converts dp to px with rounding, and reads the status bar height from the system's resources.
 */
package com.veldavio.common.util;

import android.content.Context;

/**
 * dp to px conversion; dpToPx, dp2px and dip2px are one conversion under three names.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer: 3dp at
        // density 1.5 is 4.5, which gives 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the system defines no status_bar_height dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
