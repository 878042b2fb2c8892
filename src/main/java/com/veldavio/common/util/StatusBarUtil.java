/*
 * Sets the status bar colour, optionally darkened, and switches the status bar icons between light
 * and dark. It also checks the build strings for Flyme and Xiaomi devices.
 */
package com.veldavio.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon tint.
 */
public class StatusBarUtil {

    public static boolean isFlyme() {
        // Build.DISPLAY is checked for null before it is lower-cased.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The bar's colour takes effect only when the window draws the system bar backgrounds and
        // the bar is not translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * alpha is the share of black laid over the colour (0 keeps it as it is).
     */
    public static void setStatusBarColor(Activity activity, int color, float alpha) {
        // The colour is mixed toward black. With alpha 0.5, a becomes 128, and a red value of 200
        // becomes 200 * 127 / 255, which is 99. Alpha 0 leaves the colour unchanged, and alpha 1
        // gives black.
        int a = (int) (alpha * 255 + 0.5f);
        int r = Color.red(color) * (255 - a) / 255;
        int g = Color.green(color) * (255 - a) / 255;
        int b = Color.blue(color) * (255 - a) / 255;
        setStatusBarColor(activity, Color.rgb(r, g, b));
    }

    public static void setLightStatusIcon(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Clearing the light-status-bar flag gives light icons, for use on a dark bar; the other
        // flags are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setDarkStatusIcon(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Setting the light-status-bar flag gives dark icons, for use on a light bar; the other
        // flags are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
