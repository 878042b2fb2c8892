/*
 * Callback through which a video list screen receives a page of VideoItem entries and a points
 * result, with toast methods from ToastView.
 */
package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoItem;

import java.util.List;

public interface VideoListView extends ToastView {
    void showVideoItems(List<VideoItem> videos);
    void showPointResult(GetPointResult pointResult);
}
