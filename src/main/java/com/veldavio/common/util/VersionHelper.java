/*
 * Shows an app update dialog built from an AppVersionInfo and sends the user to an app store or a
 * fixed web page. Prompts that are not forced and not requested directly are throttled to one per
 * UPDATE_INTERVAL, using a timestamp kept in SharedPreferences. Forced updates hide the close
 * control and cannot be cancelled. The store choice depends on how many of the semicolon-separated
 * market packages are installed: none opens the web page, one opens that store, and several open a
 * chooser dialog.
 */
package com.veldavio.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.entity.AppInfo;
import com.veldavio.common.entity.AppVersionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本辅助类
 */
public final class VersionHelper {

    private static final String TAG = "VersionHelper";

    private static final String PREFS_NAME = "versionStatus";

    private static final String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";

    /** 非强制更新时两次提示之间的最小间隔(一天) */
    private static long UPDATE_INTERVAL = 86400000L;

    /**
     * Single shared instance created lazily by getInstance.
     */
    private static VersionHelper instance;

    /**
     * Static, so every caller shares the preferences opened by whichever Context created the
     * instance.
     */
    private static SharedPreferences prefs;

    /**
     * Reloaded from preferences on each throttled check, so the stored value is the source of
     * truth.
     */
    private long lastUpdateTime = 0;

    private VersionHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new instance is built only when none exists or prefs is null; otherwise the Context
     * argument is ignored.
     */
    public static VersionHelper getInstance(Context context) {
        if (instance == null || prefs == null) {
            instance = new VersionHelper(context);
        }
        return instance;
    }

    public void checkUpdate(final Activity activity, final AppVersionInfo info, boolean isDirectly)
    {
        // Without preferences no dialog is shown at all, even for a forced update.
        if (prefs == null)
        {
            return;
        }

        // Direct checks skip throttling entirely and leave the stored timestamp untouched.
        if (!isDirectly)
        {
            lastUpdateTime = prefs.getLong(KEY_LAST_UPDATE_TIME, 0);

            // A stored value of 0 means no prompt has been recorded yet. For example, last shown
            // at time T and checked again at T plus 3 hours: 3 hours is less than one day, so a
            // non-forced update returns without a dialog. A forced one always continues.
            if (!info.isForceStatus() && lastUpdateTime != 0
                    && System.currentTimeMillis() - lastUpdateTime < UPDATE_INTERVAL)
            {
                return;
            }
            else
            {
                // The timestamp is written before the dialog appears, so the prompt counts even if
                // the user closes it; commit writes synchronously.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
                editor.commit();
            }
        }
        final Dialog dialog = new Dialog(activity, R.style.customDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_version, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_slide_top_in_out_fade);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the dialog width to 260dp converted to pixels for the current screen density.
        lp.width =  DensityUtil.dp2px(activity, 260.0F);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvUpdateLog = dialog.findViewById(R.id.tvUpdateLog);
        // Turns literal backslash-n sequences in the server text into real line breaks.
        tvUpdateLog.setText(info.getUpdateLog().replace("\\n", "\n"));
        TextView tvClose = dialog.findViewById(R.id.tvCancel);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // When the update is forced, the back key cannot cancel and both the close button and its
        // divider are hidden, leaving only the update button.
        if (info.isForceStatus()) {
            dialog.setCancelable(false);
            tvClose.setVisibility(View.GONE);
            dialog.findViewById(R.id.tvUpdateSplit).setVisibility(View.GONE);
        }
        TextView tvUpdate = dialog.findViewById(R.id.tvUpdate);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A forced dialog stays open after tapping update, so the user still cannot
                // dismiss it.
                if (!info.isForceStatus()) {
                    dialog.dismiss();
                }
                if (StringUtils.isEmpty(info.getMarket())) {
                    openUrl(activity, "http://app.mi.com/details?id=com.example.app");
                } else {
                    // For example, a market value of "a;b" gives two package names, and only the
                    // installed ones come back from findInstalledMarkets.
                    String[] markets = info.getMarket().split(";");
                    long startTime = System.currentTimeMillis();
                    final List<AppInfo> apps = findInstalledMarkets(activity, markets);
                    Log.e(TAG, "cost time:" + (System.currentTimeMillis() - startTime));
                    if (apps.size() == 0) {
                        if (!info.isForceStatus()) {
                            dialog.dismiss();
                        }
                        openUrl(activity, "http://app.mi.com/details?id=com.example.app");
                    } else if (apps.size() == 1) {
                        AppInfo market = apps.get(0);
                        // Opens the store app for this application's own package, restricted to
                        // the single installed market.
                        openMarketApp(activity, market.getPackageName(), activity.getApplication().getPackageName());
                        if (!info.isForceStatus()) {
                            dialog.dismiss();
                        }
                    } else {
                        // With two or more installed markets, a grid dialog lets the user pick
                        // one.
                        final Dialog marketDialog = new Dialog(activity, R.style.customDialog);
                        View marketView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_market, null);
                        final GridView gridView = marketView.findViewById(R.id.gvAppMarket);
                        marketDialog.setContentView(marketView);
                        WindowManager.LayoutParams lp = marketDialog.getWindow().getAttributes();
                        lp.width =  DensityUtil.dp2px(activity, 260.0F);
                        marketDialog.setCanceledOnTouchOutside(false);
                        gridView.setAdapter(new CommonAdapter<AppInfo>(activity, apps, R.layout.gv_item_app_market) {
                            @Override
                            public void convert(CommonViewHolder holder, AppInfo market) {
                                holder.setText(R.id.tvMarkName, market.getAppName());
                                holder.setImageDrawable(R.id.ivAppIcon, market.getAppIcon());
                            }
                        });
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Grid positions match apps indexes because the adapter was built
                                // on the same list.
                                AppInfo market = apps.get(position);
                                openMarketApp(activity, market.getPackageName(), activity.getApplication().getPackageName());
                                marketDialog.dismiss();
                            }
                        });
                        marketDialog.show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a market details URI for selfPackageName and limits the intent to packageName so that
     * store handles it. Launch failures show a toast instead of propagating.
     */
    private void openMarketApp(Activity activity, String packageName, String selfPackageName) {
        Uri uri = Uri.parse("market://details?id=" + selfPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage(activity, "打开应用市场失败, 请稍后重试");
        }
    }

    /**
     * An empty URL shows a message instead of starting an activity; any launch failure is also
     * caught and reported with a toast.
     */
    private void openUrl(Activity activity, String url) {
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showMessage(activity, "无法打开链接地址");
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showMessage(activity, "打开链接失败, 请稍后再试");
            }
        }
    }

    /**
     * Keeps the order of the markets array and skips packages that are not installed, because
     * their lookup throws and leaves applicationInfo null. A null or empty array gives an empty
     * list. If the package info lookup fails, the name and version fields keep their defaults.
     */
    private List<AppInfo> findInstalledMarkets(Context context, String[] markets) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (markets != null && markets.length > 0) {
            PackageManager pm = context.getPackageManager();
            for (String packageName : markets) {
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo == null) {
                    continue;
                }
                AppInfo appInfo = new AppInfo();
                appInfo.appName = applicationInfo.loadLabel(pm).toString();
                try {
                    PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
                    appInfo.packageName = pInfo.packageName;
                    appInfo.versionName = pInfo.versionName;
                    appInfo.versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appInfo.appIcon = applicationInfo.loadIcon(context.getPackageManager());
                apps.add(appInfo);
            }
        }
        return apps;
    }
}
