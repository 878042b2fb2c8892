/*
 * Callback for a video screen. It receives points for collecting a video, the video's info,
 * comment lists, and a posted comment or reply as a CommentResponse. It also receives the outcome
 * of a like together with its message, and whether a collect was canceled. Toast methods come from
 * ToastView.
 */
package com.veldavio.chain.module.index.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoInfo;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentResponse;

import java.util.List;

public interface VideoCommentView extends ToastView {
    void showCollectPoints(GetPointResult getPointResult);
    void showVideoInfo(VideoInfo videoInfo);
    void showCommentResponse(CommentResponse commentResponse);

    void showComments(List<Comment> comments);

    void showLikeResult(boolean success, String message);

    /**
     * Points granted for sharing a video, kept separate from showCollectPoints.
     */
    void showSharePoints(GetPointResult getPointResult);

    void showReply(CommentResponse response);

    void showCollectCanceled(boolean canceled);
}
