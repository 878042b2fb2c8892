/*
 * Implements StandardVideoAllCallBack with methods that all do nothing, so a subclass overrides
 * only the events it needs; each method receives the URL being played and the player's varargs
 * objects. onPlayResume is declared without @Override and is likewise empty.
 */
package com.veldavio.common.widget.videoplayer;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * 播放器状态回调的空实现，使用时只重写需要的方法
 */
public class VideoPlayStateCallback implements StandardVideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {
    }

    /**
     * Errors are ignored by default as well; a subclass that has to react to a failed playback
     * must override this method.
     */
    @Override
    public void onPlayError(String url, Object... objects) {
    }

    /**
     * 暂停后恢复播放
     */
    public void onPlayResume(String url, Object... objects) {
    }
}
