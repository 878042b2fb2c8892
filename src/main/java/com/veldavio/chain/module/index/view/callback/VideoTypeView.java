/*
 * View callback that receives the video categories to show and inherits ToastView's messaging
 * methods.
 */
package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.VideoType;

import java.util.List;

/**
 * Callback that receives a list of video types to display.
 */
public interface VideoTypeView extends ToastView {
    void showVideoTypes(List<VideoType> videoTypes);
}
