/*
 * Adds nothing to GSYVideoPlayer.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's (2.x) StandardGSYVideoPlayer, a video renderer (plain: never plays, so it
 * calls no callback, and never opens a full window).
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback is dropped, so none of its methods is ever called.
     */
    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
    }

    /**
     * No full window is ever opened here, so there is none to leave.
     */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
