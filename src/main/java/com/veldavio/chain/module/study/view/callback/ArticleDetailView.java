/*
 * Callback contract for an article detail screen: it receives an ArticleDetail, a Comment list, a
 * CommentResponse, a flag-plus-message result and GetPointResult updates, besides ToastView's
 * methods.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.ArticleDetail;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentResponse;

import java.util.List;

public interface ArticleDetailView extends ToastView {
    /**
     * Points arrive through three separate methods, so each caller picks which one fires.
     */
    void showPointDeducted(GetPointResult result);

    void showArticleDetail(ArticleDetail articleDetail);

    void showCommentResponse(CommentResponse commentResponse);

    void showComments(List<Comment> comments);

    void showResult(boolean isPraise, String message);

    void showPointAdded(GetPointResult result);

    void showPointResult(GetPointResult data);
}
