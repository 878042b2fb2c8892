/*
 * Keeps the library's intent action and extra names and hands out one random 19-digit hex
 * registration id per process, created on first call, unlike JPush, whose id comes from
 * registering with its server.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Random;

/**
 * Stand-in for JPush's Android API (cn.jiguang.sdk:jpush 3.x) JPushInterface, a push service: the action and
 * extra constants keep the library's values; a registration id is handed out once per process; no push
 * ever arrives.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static String registrationId;

    public static synchronized String getRegistrationID(Context context) {
        if (registrationId == null) {
            Random random = new Random();
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 19; i++) {
                id.append(Integer.toHexString(random.nextInt(16)));
            }
            registrationId = id.toString();
        }
        return registrationId;
    }
}
