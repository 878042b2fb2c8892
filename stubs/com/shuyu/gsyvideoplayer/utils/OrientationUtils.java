/*
 * Does nothing.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's (2.x) OrientationUtils (plain: it never turns the screen, as the stand-in
 * player never plays).
 */
public class OrientationUtils {

    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
    }

    public void setEnable(boolean enable) {
    }

    public void resolveByClick() {
    }

    /**
     * Always 0 here.
     */
    public int backToProtVideo() {
        return 0;
    }

    public void releaseListener() {
    }
}
