/*
 * Callbacks that deliver favorited videos, articles or audios as separate lists, plus an action
 * outcome with an error code and message.
 */
package com.veldavio.chain.module.me.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.study.model.entity.Audio;

import java.util.List;

public interface FavoriteListView extends ToastView {

    void showVideos(List<VideoItem> items);

    void showArticles(List<Article> items);

    void showAudios(List<Audio> items);

    /**
     * Action outcome, separate from the three list callbacks above.
     */
    void onActionResult(boolean success, String errorCode, String errorMessage);
}
