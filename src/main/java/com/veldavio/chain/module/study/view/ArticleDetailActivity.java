/*
 * Shows one article above its comment list and plugs the article-specific calls into the shared
 * comment screen. The hooks for loading, posting and liking comments, collecting and the share
 * reward all go to ArticlePresenter with the current user id and articleId. The detail loads
 * first; showArticleDetail fills the header and the like and collect state, then asks for the
 * first comment page. The like state lives in the like button's tag, which the click and the
 * answer both read. The share card is filled from the loaded detail, so sharing does nothing until
 * it arrives.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.entity.ArticleDetail;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.presenter.ArticlePresenter;
import com.veldavio.chain.module.study.view.callback.ArticleDetailView;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.StringUtils;

/**
 * 文章详情: the article, its comments (paged), comment and reply, like, collect and share.
 * Started with the extra "articleId"; un-collecting returns RESULT_OK with "articleId" to the
 * favourites list that opened it for result.
 */
public class ArticleDetailActivity extends CommentDetailActivity implements ArticleDetailView {

    /**
     * Defaults to 0 when the starting Intent lacks the extra; every request below uses it as it
     * is.
     */
    private int articleId;
    /**
     * Null until the detail loads, and it stays null when loading failed; the like answer and the
     * share card check for that.
     */
    private ArticleDetail articleDetail;

    private TextView titleText, timeText, contentText, likeNumText;
    private ImageView likeButton;

    private TextView shareTitleText, shareTimeText, shareDesText;
    private ImageView sharePictureImage;

    @Override
    protected BasePresenter createPresenter() {
        return new ArticlePresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        articleId = getIntent().getIntExtra("articleId", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showError("") before a request is paired with hideLoading in the view callback that
        // answers it.
        showError("");
        ((ArticlePresenter) presenter).loadArticleDetail(articleId, UserSession.getInstance().getUserId());
    }

    @Override
    protected void initView() {
        setHeaderTitle("文章详情");
        View headerView = View.inflate(this, R.layout.header_article_detail, null);
        titleText = headerView.findViewById(R.id.tvArticleTitle);
        timeText = headerView.findViewById(R.id.tvArticleTime);
        contentText = headerView.findViewById(R.id.tvArticleContent);
        likeButton = headerView.findViewById(R.id.ivArticleLike);
        likeNumText = headerView.findViewById(R.id.tvLikeNum);
        // The tag holds the like state as a Boolean, and clicks and the like answer cast it, so it
        // must be set before any click arrives.
        likeButton.setTag(Boolean.FALSE);
        initCommentList(headerView);

        Dialog shareDialog = initShareDialog(R.layout.dialog_share_alert);
        shareTitleText = shareDialog.findViewById(R.id.tvShareTitle);
        shareTimeText = shareDialog.findViewById(R.id.tvTime);
        shareTimeText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(this, 114);
        shareDesText = shareDialog.findViewById(R.id.tvDes);
        sharePictureImage = shareDialog.findViewById(R.id.ivPicture);
        shareElecText = shareDialog.findViewById(R.id.tvElec);
        shareMoneyText = shareDialog.findViewById(R.id.tvMoney);
        qrCodeImage = shareDialog.findViewById(R.id.ivQrCode);
        shareLayout = shareDialog.findViewById(R.id.rlShare);
        LayoutUtil.layoutDesMargins(shareLayout);
    }

    @Override
    protected void initListener() {
        super.initListener();
        likeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivArticleLike) {
            if (!loggedIn()) {
                return;
            }
            // Sends the opposite of the tag's state, so a liked article is unliked and the
            // reverse.
            showError("");
            ((ArticlePresenter) presenter).likeArticle(UserSession.getInstance().getUserId(), articleId, !(Boolean) likeButton.getTag());
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getDetailType() {
        // Sent as the type of every CommentRequest this screen posts.
        return "ARTICLE";
    }

    @Override
    protected int getDetailId() {
        return articleId;
    }

    @Override
    protected void loadComments(int pageNum) {
        ((ArticlePresenter) presenter).loadComments(articleId, pageNum);
    }

    @Override
    protected void postComment(CommentRequest request) {
        ((ArticlePresenter) presenter).postComment(request);
    }

    @Override
    protected void likeComment(int commentId, boolean like) {
        ((ArticlePresenter) presenter).submitResult(UserSession.getInstance().getUserId(), commentId, like);
    }

    @Override
    protected void collect(boolean collect) {
        ((ArticlePresenter) presenter).loadPointResult(UserSession.getInstance().getUserId(), articleId, collect);
    }

    @Override
    protected void loadShareReward() {
        ((ArticlePresenter) presenter).loadArticleScore(UserSession.getInstance().getUserId(), articleId);
    }

    @Override
    public void showArticleDetail(ArticleDetail detail) {
        hideLoading();
        // On failure only a notice appears: the header stays empty and no comment page is
        // requested.
        if (detail == null) {
            showNotice("网络请求失败, 请稍后重试");
            return;
        }
        articleDetail = detail;
        titleText.setText(detail.getTitle());
        // Shows the source, two spaces, then createTime cut from date-and-time to the date alone;
        // a missing source leaves just the date after the spaces.
        timeText.setText(StringUtils.nullToEmpty(detail.getSource()) + "  " + DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", detail.getCreateTime()));
        // The content is markup rendered by Html.fromHtml; null becomes empty text.
        contentText.setText(Html.fromHtml(StringUtils.nullToEmpty(detail.getContent())));
        updateLike(detail.isLikeStatus(), detail.getLikeNum());
        updateCollect(detail.isCollectStatus());
        // Comments load only after the detail, starting again from page 1.
        reloadComments();
    }

    /**
     * Like or unlike the article.
     */
    @Override
    public void showPointDeducted(GetPointResult result) {
        hideLoading();
        if (result == null) {
            return;
        }
        if (result.isResultStatus()) {
            // updateLike has not run yet, so the tag still holds the state from before the request
            // and its negation is the new state: a tag of false means the article was just liked.
            boolean liked = !(Boolean) likeButton.getTag();
            showNotice(getString(liked ? R.string.like_success : R.string.cancel_like_success));
            // Without a loaded detail the count falls back to 0. Otherwise one is added or taken
            // away, and the clamp keeps it from going negative: 0 likes followed by an unlike
            // gives -1, which is shown and stored as 0.
            int likeNum = articleDetail == null ? 0 : articleDetail.getLikeNum() + (liked ? 1 : -1);
            if (articleDetail != null) {
                articleDetail.setLikeNum(Math.max(likeNum, 0));
            }
            updateLike(liked, Math.max(likeNum, 0));
        } else {
            // A failed request leaves the tag, icon and count unchanged.
            showNotice(result.getErrorMessage());
        }
    }

    @Override
    public void showPointResult(GetPointResult result) {
        // The id extra key is the same one this screen is started with.
        showCollectResult(result, getString(R.string.dialog_collect_article_success), "articleId");
    }

    /**
     * The share reward.
     */
    @Override
    public void showPointAdded(GetPointResult result) {
        showPointDialog(result, getString(R.string.dialog_share_article_success));
    }

    private void updateLike(boolean liked, int likeNum) {
        likeButton.setTag(liked);
        likeButton.setImageResource(liked ? R.mipmap.learn_newlaud : R.drawable.learn_newlaud_none);
        likeNumText.setText(String.valueOf(likeNum));
    }

    /**
     * The share card, as ArticleListFragment builds it.
     */
    @Override
    protected void showShareDialog() {
        if (articleDetail == null) {
            return;
        }
        String des = articleDetail.getIntroduction();
        // An introduction over 300 characters is cut to its first 300 plus an ellipsis, 303 in
        // all; null or empty passes through unchanged.
        if (!StringUtils.isEmpty(des) && des.length() > 300) {
            des = des.substring(0, 300) + "...";
        }
        shareTitleText.setText(articleDetail.getTitle());
        // Unlike the header, the card shows createTime as received, without reformatting.
        shareTimeText.setText(articleDetail.getCreateTime());
        shareDesText.setText(des);
        // The picture is 100dp square, or left out when there is no thumbnail.
        showShareCard(sharePictureImage, articleDetail.getThumb(), 100);
    }
}
