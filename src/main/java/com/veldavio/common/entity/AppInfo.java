/*
 * Holds one installed app's name, package, version and icon in public fields that callers set
 * directly; only three of them have getters.
 */
package com.veldavio.common.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息 (应用市场列表用)
 */
public class AppInfo {

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
