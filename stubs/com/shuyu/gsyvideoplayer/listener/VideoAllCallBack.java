/*
 * Player state callbacks; nothing here calls them.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's (2.x) VideoAllCallBack, the player's state callbacks; the stand-in player
 * never plays, so it calls none of them.
 */
public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickStopFullscreen(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onClickSeekbar(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onTouchScreenSeekPosition(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
