/*
 * Callback for an audio detail screen, receiving AudioDetail, AudioIndex, comments, a
 * CommentResponse, a flag-plus-message result and three GetPointResult deliveries, plus
 * ToastView's methods.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.AudioDetail;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentResponse;

import java.util.List;

public interface AudioDetailView extends ToastView {

    void showAudioDetail(AudioDetail audioDetail);

    void showAudioIndex(AudioIndex audioIndex);

    void showPointAdded(GetPointResult result);

    void showPointDeducted(GetPointResult result);

    void showCommentResponse(CommentResponse commentResponse);

    void showComments(List<Comment> comments);

    /**
     * Takes two arguments while MyCommentsView.showResult also takes a title, so the two are
     * separate signatures, not one shared method.
     */
    void showResult(boolean isPraise, String message);

    void showPointResult(GetPointResult data);
}
