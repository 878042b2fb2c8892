/*
 * Turns JPush broadcasts into app actions. A new registration id is rebroadcast as
 * "uploadPushToken". A custom message of type SYSTEM becomes an "updateSystemMsg" broadcast. A
 * tapped notification has its JSON extras parsed into a PushMessage and is routed to an activity
 * by its type. Received notifications and rich-push callbacks are only logged, connection changes
 * are ignored, other actions are logged as unhandled, and any exception thrown while handling is
 * caught and dropped in onReceive.
 */
package com.veldavio.chain.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.base.entity.PushMessage;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.util.AppStateUtil;
import com.veldavio.common.util.JsonUtils;
import com.veldavio.common.util.StringUtils;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "接受到了推送++++++++++++++++++++++++++++++++++++++++++++++++++");
        try {
            Bundle bundle = intent.getExtras();
            // The action picks the branch, and the bundle is only read inside the branches, so an
            // intent without extras throws there and ends in the empty catch below.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                /** 注册成功,上传jpush registerId */
                String jpushToken = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                // The registration id goes out as a global broadcast under the extra "registerId",
                // and the upload itself is left to whatever listens for "uploadPushToken". The id
                // is null if the bundle does not carry it.
                Intent intentJpush = new Intent();
                intentJpush.setAction("uploadPushToken");
                intentJpush.putExtra("registerId", jpushToken);
                context.sendBroadcast(intentJpush);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                handleSystemMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                routeNotification(context, bundle);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (!JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the screen for a tapped notification. Empty extras or a null parse open MainActivity.
     * Otherwise the type chooses the target: FLASH goes to MainActivity and then the study tab,
     * ARTICLE and COMMODITY go to ArticleDetailActivity, ACTIVITY goes to AdvertisementActivity
     * with the URL, and any other type goes to MainActivity. A null type or a non-numeric id
     * throws out to onReceive's catch, so no activity starts.
     */
    private void routeNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.e(TAG, "extras" + extras);

        PushMessage pushMessage = null;
        if (!StringUtils.isEmpty(extras)) {
            pushMessage = JsonUtils.fromJson(extras, PushMessage.class);
        }

        Intent intent = null;

        if (pushMessage != null) {
            final String type = pushMessage.getType();

            // A switch on a String throws NullPointerException when the type is null.
            switch (type) {
                case "FLASH": //快讯
                    // When the app is in the foreground, a local "action_alert_notify" broadcast
                    // refreshes the flash list first; either way MainActivity opens and turns to
                    // the study tab below.
                    if (!AppStateUtil.isAppInForeground()) {//杀后台进程
                        intent = new Intent(context, MainActivity.class);
                    } else {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_alert_notify"));
                        intent = new Intent(context, MainActivity.class);
                    }
                    break;
                case "ARTICLE": //文章
                    intent = new Intent(context, ArticleDetailActivity.class);
                    // typeId must parse as an int, for example "42" gives 42, while "abc" throws
                    // NumberFormatException before any activity starts.
                    intent.putExtra("articleId", Integer.parseInt(pushMessage.getTypeId()));
                    break;

                case "COMMODITY": //商品
                    intent = new Intent(context, ArticleDetailActivity.class);
                    // A commodity opens the same detail screen under the same "articleId" key, but
                    // takes its number from commodityId.
                    intent.putExtra("articleId", Integer.parseInt(pushMessage.getCommodityId()));
                    break;

                case "ACTIVITY": //活动
                    intent = new Intent(context, AdvertisementActivity.class);
                    intent.putExtra("title", "活动详情");
                    intent.putExtra("adH5", pushMessage.getUrl());
                    break;

                default:
                    intent = new Intent(context, MainActivity.class);
                    break;
            }

            if (intent != null) {
                // NEW_TASK is needed because a receiver's context is not an Activity, and
                // SINGLE_TOP reuses an instance already on top instead of stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

                // The tab switch is sent 500 ms after the start, giving MainActivity time to come
                // up before "updateTab" arrives. For every type except FLASH the runnable does
                // nothing. new Handler() posts to the looper of the thread that runs onReceive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ("FLASH".equals(type)) {
                            Intent intent = new Intent();
                            intent.setAction("updateTab");
                            intent.putExtra("pos", MainActivity.TAB_STUDY);
                            context.sendBroadcast(intent);
                        }
                    }
                }, 500);
            }

        } else {
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

    }

    /**
     * Handles custom messages. Only the type SYSTEM acts, sending "updateSystemMsg" with no
     * extras, other types are ignored, and a null type throws out to onReceive's catch.
     */
    private void handleSystemMessage(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.e(TAG, "extras" + extras);

        PushMessage pushMessage = null;
        if (!StringUtils.isEmpty(extras)) {
            pushMessage = JsonUtils.fromJson(extras, PushMessage.class);
        }

        if (pushMessage != null) {
            final String type = pushMessage.getType();
            switch (type) {
                case "SYSTEM"://系统消息
                    Log.e(TAG, "extras" + "------------");
                    Intent intentMsg = new Intent();
                    intentMsg.setAction("updateSystemMsg");
                    context.sendBroadcast(intentMsg);
                    break;
            }
        }
    }
}
