/*
 * Gathers app and device facts for the running application: version code and name, a cache
 * directory, locale strings, foreground and network status, and whether certain other apps are
 * present. The static initializer fills the version and cache fields once when the class loads.
 * Each getter re-runs its loader only while its cached value is still unset (0, empty or null), so
 * a failed first load is retried on later calls. Every method reaches the system through the
 * ChainApplication singleton, so that instance must exist before this class is first used.
 */
package com.veldavio.chain.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.chain.ChainApplication;
import com.veldavio.common.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SystemInfo {

    private static final String TAG = SystemInfo.class.getSimpleName();

    /**
     * Filled by loadVersionInfo; 0 means not loaded yet and makes getVersionCode try again.
     */
    private static int versionCode;
    private static String versionName;
    /**
     * cachePath and cacheDir are always assigned together by initCacheDir, with cachePath holding
     * cacheDir's path.
     */
    private static String cachePath;
    private static File cacheDir;
    private static final String MIUI_VERSION_CODE_KEY = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_KEY = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_KEY = "ro.miui.internal.storage";
    private static final String EMUI_API_LEVEL_KEY = "ro.build.hw_emui_api_level";
    private static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    private static final String HW_SYSTEM_VERSION_KEY = "ro.confg.hw_systemversion";

    static {
        loadVersionInfo();
        initCacheDir();
    }

    public static int getVersionCode() {
        if (versionCode == 0) {
            loadVersionInfo();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (StringUtils.isEmpty(versionName)) {
            loadVersionInfo();
        }
        return versionName;
    }

    /**
     * Looks up this app's own package with no extra flags. Any exception is swallowed, leaving the
     * earlier values (0 and null at first), so the lazy getters simply retry.
     */
    private static void loadVersionInfo() {
        try {
            PackageInfo pi = ChainApplication.getInstance().getPackageManager().getPackageInfo(
                    ChainApplication.getInstance().getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }
    }

    private static void initCacheDir() {
        try {
            // External cache is tried when storage is mounted or is built in (not removable).
            // getExternalCacheDir can still return null, so the internal cache directory stands in
            // for that case as well as for the else branch.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                cacheDir = ChainApplication.getInstance().getExternalCacheDir();
                if (cacheDir != null) {
                    cachePath = cacheDir.getPath();
                } else {
                    cacheDir = ChainApplication.getInstance().getCacheDir();
                    cachePath = cacheDir.getPath();
                }
            } else {
                cacheDir = ChainApplication.getInstance().getCacheDir();
                cachePath = cacheDir.getPath();
            }
        } catch (Exception e) {
            // Any failure is reported to CrashReport and the internal cache directory becomes the
            // fallback.
            CrashReport.postCatchedException(e);
            cacheDir = ChainApplication.getInstance().getCacheDir();
            cachePath = cacheDir.getPath();
        }

    }

    public static String getCachePath() {
        // An empty path means initCacheDir has not yet produced a result, so it is run again here.
        if (StringUtils.isEmpty(cachePath))
            initCacheDir();
        return cachePath;
    }

    public static File getCacheDir() {
        if (cacheDir == null)
            initCacheDir();
        return cacheDir;
    }

    public static String getLocale() {
        // Language and country are joined with an underscore and upper-cased, e.g. "zh" and "CN"
        // give "ZH_CN"; an empty country gives "ZH_".
        return (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).toUpperCase();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 判断app是否在前台
     **/
    public static boolean isAppInForeground() {
        Context context = ChainApplication.getInstance().getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = ChainApplication.getInstance().getApplicationContext().getPackageName();
        // The list can be null, which counts as not in the foreground. A process matching the
        // package name but at a lower importance does not end the scan; only a match at
        // IMPORTANCE_FOREGROUND returns true.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.e(TAG, "APP在前台");
                    return true;
                }
            }
        }
        Log.e(TAG, "APP不在前台");
        return false;
    }

    /**
     * 检查网络连接
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ChainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network gives a null NetworkInfo and thus false; both isConnected and the
            // CONNECTED state must hold.
            if (networkInfo != null
                    && networkInfo.isConnected()
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    public static boolean isWeChatInstalled(Context context) {
        boolean isWeChatInstalled = false;
        // Scans every installed package for an exact name match and stops at the first one; a null
        // list leaves the result false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    isWeChatInstalled = true;
                    break;
                }
            }
        } else {
            isWeChatInstalled = false;
        }
        return isWeChatInstalled;
    }


    /**
     * 检测是否安装支付宝
     */
    public static boolean isAlipayInstalled(Context context) {
        // Only asks whether some activity can handle a VIEW intent for this URI; nothing is
        // launched.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;

    }

}
