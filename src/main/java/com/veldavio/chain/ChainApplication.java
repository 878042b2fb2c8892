/*
 * Sets up process-wide services when the process starts and answers connection questions for the
 * rest of the app. onCreate stores the singleton, installs leak watching only in debuggable
 * builds, and starts crash reporting without upload from this process. It then starts Fresco and
 * registers the connectivity receiver, which turns system connectivity changes into a local
 * "networkChanged" broadcast. getConnectionType and getConnectionMessage read the current network
 * afresh on each call.
 */
package com.veldavio.chain;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.chain.util.SystemInfo;
import com.veldavio.common.util.FileUtils;

/**
 * The application: initialises the libraries and tells the open screens, by the local broadcast
 * "networkChanged", when the connection changes.
 */
public class ChainApplication extends Application {

    /**
     * Bugly app id; a placeholder like the WeChat app id.
     */
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static ChainApplication instance;

    private RefWatcher refWatcher;

    /**
     * Registered in onCreate and never unregistered, so it lives as long as the process.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registering is the current state, not a change.
            if (!isInitialStickyBroadcast()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("networkChanged"));
            }
        }
    };

    public static ChainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, so static initialisers such as
        // AppPaths.downloadDir must not reach it earlier.
        instance = this;
        // Release builds keep the no-op RefWatcher.DISABLED, so getRefWatcher is never null after
        // onCreate.
        refWatcher = isDebug() ? LeakCanary.install(this) : RefWatcher.DISABLED;
        // Crashes are caught and kept on the device; this process uploads nothing.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setUploadProcess(false);
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, isDebug(), strategy);
        Fresco.initialize(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isDebug() {
        // Tests a single bit of the flags: a debuggable build has FLAG_DEBUGGABLE set and gets
        // true.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * The connection in use: 0 none, 1 Wi-Fi, 2 any other.
     */
    public int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network not yet connected all count as 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every type other than Wi-Fi, such as mobile data, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The message (a string resource) that tells the connection in use.
     */
    public int getConnectionMessage() {
        switch (getConnectionType()) {
            case 0:
                return R.string.errorcode_no_network;
            case 1:
                return R.string.network_wifi;
            // Wi-Fi and no network each have their own text, and every other value, including 2,
            // maps to the mobile message.
            default:
                return R.string.network_mobile;
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public String getVersionName() {
        return SystemInfo.getVersionName();
    }

    public String getCacheDirPath() {
        return FileUtils.getCacheDirPath(this);
    }
}
