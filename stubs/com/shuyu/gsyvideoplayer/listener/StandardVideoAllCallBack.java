/*
 * Adds the start thumbnail tap.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's (2.x) StandardVideoAllCallBack: the all-callback interface of
 * StandardGSYVideoPlayer.
 */
public interface StandardVideoAllCallBack extends VideoAllCallBack {

    void onClickStartThumb(String url, Object... objects);
}
