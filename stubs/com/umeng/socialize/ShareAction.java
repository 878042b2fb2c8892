/*
 * Records platform and callback; media is dropped.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

/**
 * Stand-in for Umeng Share's (UMShare SDK 6.x) ShareAction, a share service: no platform client is installed
 * here, so share() tells the callback onStart and then onError, as the real SDK does without the client app.
 * Only a test's own call to {@link #setClientInstalled(boolean)} makes a share answer onResult.
 */
public class ShareAction {

    private static boolean clientInstalled = false;

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    /**
     * For tests only: whether shares reach a (pretend) platform client and succeed.
     */
    public static void setClientInstalled(boolean installed) {
        clientInstalled = installed;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The media is dropped.
     */
    public ShareAction withMedia(BaseMediaObject media) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        if (clientInstalled && platform != null) {
            callback.onResult(platform);
        } else {
            callback.onError(platform, new Throwable("2008 没有安装应用"));
        }
    }
}
