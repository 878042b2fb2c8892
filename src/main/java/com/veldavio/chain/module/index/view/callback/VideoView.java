package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.Video;

import java.util.List;

/**
 * Callback that receives a list of videos to display.
 */
public interface VideoView extends ToastView {
    void showVideos(List<Video> videos);
}
