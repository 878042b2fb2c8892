/*
 * StandardGSYVideoPlayer with only the constructor used when the view is inflated from XML; all
 * playback and fullscreen behaviour is inherited.
 */
package com.veldavio.common.widget.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 视频详情页的播放器：竖屏内嵌播放，全屏时横屏
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
