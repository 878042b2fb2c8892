package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.ArticleDetail;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentReply;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.module.study.presenter.ArticlePresenter;
import com.veldavio.chain.module.study.view.callback.ArticleDetailView;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.ShareBitmaps;
import com.veldavio.chain.util.ShareHelper;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.CircleImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文章详情: the article, its comments (paged), comment and reply, like, collect and share.
 * Started with the extra "articleId"; un-collecting returns RESULT_OK with "articleId" to the
 * favourites list that opened it for result.
 */
public class ArticleDetailActivity extends BaseActivity implements ArticleDetailView, OnLoadMoreListener {

    private int articleId;
    private ArticleDetail articleDetail;

    private IRecyclerView commentList;
    private LoadMoreFooterView loadMoreFooter;
    private BaseRecyclerAdapter<Comment> commentAdapter;
    private List<Comment> comments = new ArrayList<>();
    private int pageNum = 1;

    private TextView titleText, timeText, contentText, likeNumText;
    private ImageView likeButton, collectButton;
    private LinearLayout noDataLayout;

    private Dialog commentDialog;
    private EditText commentInput;
    private CommentReply replyDraft;
    private int commentType;
    /**
     * Adapter positions, two ahead of the index into comments, as in the other comment lists.
     */
    private int commentPosition;
    private int likePosition;

    private TipsDialog pointsDialog;
    private Dialog shareDialog;
    private RelativeLayout shareLayout;
    private TextView shareTitleText, shareTimeText, shareDesText, shareElecText, shareMoneyText;
    private ImageView sharePictureImage, qrCodeImage;
    private Bitmap shareBitmap;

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
        setContentView(R.layout.activity_article_detail);
        showError("");
        ((ArticlePresenter) presenter).loadArticleDetail(articleId, UserSession.getInstance().getUserId2());
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        setTitle2("文章详情");
        pointsDialog = new TipsDialog(this);

        commentList = (IRecyclerView) findViewById(R.id.rvComments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setRefreshEnabled(false);
        commentList.setLoadMoreEnabled(true);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();

        View headerView = View.inflate(this, R.layout.header_article_detail, null);
        titleText = (TextView) headerView.findViewById(R.id.tvArticleTitle);
        timeText = (TextView) headerView.findViewById(R.id.tvArticleTime);
        contentText = (TextView) headerView.findViewById(R.id.tvArticleContent);
        likeButton = (ImageView) headerView.findViewById(R.id.ivArticleLike);
        likeNumText = (TextView) headerView.findViewById(R.id.tvLikeNum);
        noDataLayout = (LinearLayout) headerView.findViewById(R.id.llNoData);
        commentList.addHeaderView(headerView);

        collectButton = (ImageView) findViewById(R.id.ivCollect);
        collectButton.setTag(Boolean.FALSE);
        likeButton.setTag(Boolean.FALSE);

        commentAdapter = new BaseRecyclerAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList<Comment>()) {
            @Override
            protected void convert(ViewHolder holder, final Comment comment, final int position) {
                holder.setText(R.id.tvUserName, comment.getNickname());
                holder.setText(R.id.tvComment, comment.getContent());
                holder.setText(R.id.tvTime, DateUtils.getInstance().formatRelative(
                        DateUtils.getInstance().parseDate(comment.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), new Date()));

                holder.getView(R.id.ivComment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(ArticleDetailActivity.this);
                            return;
                        }
                        prepareCommentRequest(comment, null, 2, position);
                        commentDialog.show();
                    }
                });

                ImageView ivLike = (ImageView) holder.getView(R.id.ivLike);
                if (comment.isLikeStatus()) {
                    ivLike.setImageResource(R.mipmap.learn_newlaud);
                } else {
                    ivLike.setImageResource(R.drawable.learn_newlaud_none);
                }
                ivLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(ArticleDetailActivity.this);
                            return;
                        }
                        likePosition = position - 2;
                        showError("");
                        ((ArticlePresenter) presenter).submitResult(UserSession.getInstance().getUserId2(), comment.getCommentId(), !comment.isLikeStatus());
                    }
                });

                CircleImageView ivUser = (CircleImageView) holder.getView(R.id.ivUser);
                if (!StringUtils.isEmpty(comment.getAvatar())) {
                    Glide.with(ArticleDetailActivity.this).load(comment.getAvatar()).into(ivUser);
                } else {
                    ivUser.setImageResource(R.drawable.my_head);
                }

                LinearLayout replyContainer = (LinearLayout) holder.getView(R.id.llReply);
                replyContainer.removeAllViews();
                if (!CollectionUtil.isEmpty(comment.getCommentReply())) {
                    for (CommentReply reply : comment.getCommentReply()) {
                        replyContainer.addView(buildReplyView(comment, reply, position));
                    }
                    replyContainer.setVisibility(View.VISIBLE);
                } else {
                    replyContainer.setVisibility(View.GONE);
                }
            }
        };
        commentList.setIAdapter(commentAdapter);

        initCommentDialog();
        initShareDialog();
    }

    @Override
    protected void initListener() {
        commentList.setOnLoadMoreListener(this);
        likeButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        findViewById(R.id.tvWriteComment).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWriteComment:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                commentInput.setText("");
                prepareCommentRequest(null, null, 1, 0);
                commentDialog.show();
                break;
            case R.id.ivArticleLike:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                showError("");
                ((ArticlePresenter) presenter).loadPointResultAlt(UserSession.getInstance().getUserId2(), articleId, !(Boolean) likeButton.getTag());
                break;
            case R.id.ivCollect:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                showError("");
                ((ArticlePresenter) presenter).loadPointResult(UserSession.getInstance().getUserId2(), articleId, !(Boolean) collectButton.getTag());
                break;
            case R.id.tvShare:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                if (articleDetail != null) {
                    showShareDialog();
                }
                break;
            case R.id.ivQQ:
                share(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.ivCircle:
                share(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivWeixin:
                share(ShareHelper.PLATFORM_WEIXIN);
                break;
            case R.id.ivSina:
                share(ShareHelper.PLATFORM_SINA);
                break;
            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
        }
    }

    @Override
    public void showArticleDetail(ArticleDetail detail) {
        hideLoading();
        if (detail == null) {
            showNotice("网络请求失败, 请稍后重试");
            return;
        }
        articleDetail = detail;
        titleText.setText(detail.getTitle());
        timeText.setText(StringUtils.nullToEmpty(detail.getSource()) + "  " + DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", detail.getCreateTime()));
        contentText.setText(Html.fromHtml(StringUtils.nullToEmpty(detail.getContent())));
        updateLike(detail.isLikeStatus(), detail.getLikeNum());
        updateCollect(detail.isCollectStatus());

        pageNum = 1;
        ((ArticlePresenter) presenter).loadComments(articleId, pageNum);
    }

    @Override
    public void showComments(List<Comment> list) {
        hideLoading();
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        if (pageNum == 1) {
            comments.clear();
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
            noDataLayout.setVisibility(CollectionUtil.isEmpty(list) ? View.VISIBLE : View.GONE);
        }
        if (CollectionUtil.isEmpty(list)) {
            if (!CollectionUtil.isEmpty(comments)) {
                loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
            }
            return;
        }
        comments.addAll(list);
        commentAdapter.setData(comments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        if (!loadMoreFooter.canLoadMore() || CollectionUtil.isEmpty(comments)) {
            return;
        }
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
        ((ArticlePresenter) presenter).loadComments(articleId, ++pageNum);
    }

    @Override
    public void showCommentResponse(CommentResponse resp) {
        hideLoading();
        if (resp == null || resp.getCommentId() == 0) {
            showNotice(getString(R.string.publish_comment_fail));
            return;
        }
        if (commentType == 2 || commentType == 3) {
            CommentReply reply = new CommentReply();
            reply.setReplyId(resp.getCommentId());
            reply.setUserId(replyDraft.getUserId());
            reply.setNickname(replyDraft.getNickname());
            reply.setToNickname(replyDraft.getToNickname());
            reply.setContent(replyDraft.getContent());
            Comment target = comments.get(commentPosition - 2);
            if (target.getCommentReply() == null) {
                target.setCommentReply(new ArrayList<CommentReply>());
            }
            target.getCommentReply().add(reply);
        } else {
            Comment comment = new Comment();
            comment.setCommentId(resp.getCommentId());
            comment.setContent(replyDraft.getContent());
            comment.setUserId(UserSession.getInstance().getUser().getDetail().getUserId());
            comment.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
            comment.setAvatar(UserSession.getInstance().getUser().getDetail().getAvatar());
            comment.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comments.add(0, comment);
            noDataLayout.setVisibility(View.GONE);
        }
        commentAdapter.setData(comments);
        commentAdapter.notifyDataSetChanged();
        commentInput.setText("");

        if (resp.getGetPoint() > 0) {
            pointsDialog.setMessage(getString(R.string.dialog_publish_comment_success));
            pointsDialog.setCoins(resp.getGetPoint());
            pointsDialog.setMoney(resp.getGetPoint(), resp.getExchangeRate());
            pointsDialog.show();
        }
    }

    /**
     * Like or unlike a comment: on success the message is picked from the old state, which is
     * then toggled.
     */
    @Override
    public void showResult(boolean isPraise, String message) {
        hideLoading();
        if (isPraise) {
            Comment comment = comments.get(likePosition);
            showNotice(getString(comment.isLikeStatus() ? R.string.cancel_like_success : R.string.like_success));
            comment.setLikeStatus(!comment.isLikeStatus());
            commentAdapter.notifyDataSetChanged();
        } else {
            showNotice(message);
        }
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
            boolean liked = !(Boolean) likeButton.getTag();
            showNotice(getString(liked ? R.string.like_success : R.string.cancel_like_success));
            int likeNum = articleDetail == null ? 0 : articleDetail.getLikeNum() + (liked ? 1 : -1);
            if (articleDetail != null) {
                articleDetail.setLikeNum(Math.max(likeNum, 0));
            }
            updateLike(liked, Math.max(likeNum, 0));
        } else {
            showNotice(result.getErrorMessage());
        }
    }

    /**
     * Collect or un-collect the article; un-collecting sets the result the favourites list reads.
     */
    @Override
    public void showPointResult(GetPointResult result) {
        hideLoading();
        if (result == null) {
            return;
        }
        if (!result.isResultStatus()) {
            showNotice(result.getErrorMessage());
            return;
        }
        if (!(Boolean) collectButton.getTag()) {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                pointsDialog.setMessage(getString(R.string.dialog_collect_article_success));
                pointsDialog.setCoins(point);
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.show();
            } else {
                showNotice(getString(R.string.dialog_collect_article_success));
            }
            updateCollect(true);
            setResult(RESULT_CANCELED);
        } else {
            showNotice(getString(R.string.cancel_collect_success));
            updateCollect(false);
            Intent intent = new Intent();
            intent.putExtra("articleId", articleId);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * The share reward.
     */
    @Override
    public void showPointAdded(GetPointResult result) {
        try {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                pointsDialog.setMessage(getString(R.string.dialog_share_article_success));
                pointsDialog.setCoins(point);
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.show();
            } else {
                showNotice(getString(R.string.dialog_share_article_success));
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_article_success));
        }
    }

    private void updateLike(boolean liked, int likeNum) {
        likeButton.setTag(liked);
        likeButton.setImageResource(liked ? R.mipmap.learn_newlaud : R.drawable.learn_newlaud_none);
        likeNumText.setText(String.valueOf(likeNum));
    }

    private void updateCollect(boolean collected) {
        collectButton.setTag(collected);
        collectButton.setImageResource(collected ? R.mipmap.learn_bottom_collect_select : R.drawable.learn_bottom_collect);
    }

    /**
     * type 1 comments on the article, 2 replies to a comment, 3 replies to a reply.
     */
    private void prepareCommentRequest(Comment comment, CommentReply reply, int type, int position) {
        commentPosition = position;
        commentType = type;
        CommentRequest request = new CommentRequest();
        request.setType("ARTICLE");
        request.setCommentType(type);
        request.setDetailId(articleId);
        request.setAccountId(UserSession.getInstance().getUserId2());
        replyDraft = new CommentReply();
        replyDraft.setUserId(UserSession.getInstance().getUserId2());
        replyDraft.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
        if (type == 1) {
            commentInput.setHint("有何高见，展开讲讲");
        } else if (type == 2) {
            commentInput.setHint(getString(R.string.reply) + StringUtils.nullToEmpty(comment.getNickname()));
            request.setReplyTo(comment.getCommentId());
            request.setLastReplyTo(comment.getCommentId());
            request.setAtAccountId(comment.getUserId());
            replyDraft.setToNickname(comment.getNickname());
        } else {
            commentInput.setHint(getString(R.string.reply) + StringUtils.nullToEmpty(reply.getNickname()));
            request.setReplyTo(comment.getCommentId());
            request.setLastReplyTo(reply.getReplyId());
            request.setAtAccountId(reply.getUserId());
            replyDraft.setToNickname(reply.getNickname());
        }
        commentInput.setTag(request);
    }

    private void submitComment() {
        String content = commentInput.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            commentInput.setText("");
            showNotice("请输入内容");
            return;
        }
        CommentRequest request = (CommentRequest) commentInput.getTag();
        request.setContent(content);
        replyDraft.setContent(content);
        commentDialog.dismiss();
        showError("");
        ((ArticlePresenter) presenter).postComment(request);
    }

    private TextView buildReplyView(final Comment comment, final CommentReply reply, final int position) {
        TextView replyView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        String text = TextUtils.htmlEncode(StringUtils.nullToEmpty(reply.getNickname()));
        if (!StringUtils.isEmpty(reply.getToNickname()) && !reply.getToNickname().equals(reply.getNickname())) {
            text += String.format("<font color=\"#%06X\">", 0xFFFFFF & getResources().getColor(R.color.commentColor))
                    + getString(R.string.reply) + TextUtils.htmlEncode(reply.getToNickname()) + "</font>";
        }
        replyView.setText(Html.fromHtml(text + ": " + TextUtils.htmlEncode(StringUtils.nullToEmpty(reply.getContent()))));
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(ArticleDetailActivity.this);
                    return;
                }
                prepareCommentRequest(comment, reply, 3, position);
                commentDialog.show();
            }
        });
        return replyView;
    }

    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.customDialog);
        commentDialog.setContentView(R.layout.dialog_comment_input);
        commentInput = (EditText) commentDialog.findViewById(R.id.etComment);
        commentDialog.findViewById(R.id.tvPublish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        commentDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        commentDialog.getWindow().setAttributes(params);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentDialog.setCanceledOnTouchOutside(true);
    }

    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_alert);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(params);
        shareTitleText = (TextView) shareDialog.findViewById(R.id.tvShareTitle);
        shareTimeText = (TextView) shareDialog.findViewById(R.id.tvTime);
        shareTimeText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(this, 114);
        shareDesText = (TextView) shareDialog.findViewById(R.id.tvDes);
        sharePictureImage = (ImageView) shareDialog.findViewById(R.id.ivPicture);
        shareElecText = (TextView) shareDialog.findViewById(R.id.tvElec);
        shareMoneyText = (TextView) shareDialog.findViewById(R.id.tvMoney);
        qrCodeImage = (ImageView) shareDialog.findViewById(R.id.ivQrCode);
        shareLayout = (RelativeLayout) shareDialog.findViewById(R.id.rlShare);
        LayoutUtil.layoutDesMargins(shareLayout);
    }

    /**
     * The share card, as ArticleListFragment builds it: captured to a bitmap, then the dialog.
     */
    private void showShareDialog() {
        User user = UserSession.getInstance().getUser();
        String des = articleDetail.getIntroduction();
        if (!StringUtils.isEmpty(des) && des.length() > 300) {
            des = des.substring(0, 300) + "...";
        }
        shareTitleText.setText(articleDetail.getTitle());
        shareTimeText.setText(articleDetail.getCreateTime());
        shareDesText.setText(des);
        shareElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
        shareMoneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
        Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(String.format("http://h5.app.example/#/register?inviteCode=%s", user.getDetail().getInviteCode()),
                DensityUtil.dp2px(this, 50));
        if (qrCode != null) {
            qrCodeImage.setImageBitmap(qrCode);
        }
        if (StringUtils.isEmpty(articleDetail.getThumb())) {
            sharePictureImage.getLayoutParams().width = 1;
            sharePictureImage.getLayoutParams().height = 1;
            sharePictureImage.setVisibility(View.INVISIBLE);
            captureShareCard();
        } else {
            sharePictureImage.setVisibility(View.VISIBLE);
            sharePictureImage.getLayoutParams().width = DensityUtil.dp2px(this, 100);
            sharePictureImage.getLayoutParams().height = DensityUtil.dp2px(this, 100);
            Glide.with(this).load(articleDetail.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    sharePictureImage.setImageBitmap(resource);
                    captureShareCard();
                }
            });
        }
    }

    private void captureShareCard() {
        shareBitmap = ShareBitmaps.captureView(shareLayout);
        if (shareBitmap != null) {
            shareDialog.show();
        }
    }

    private void share(final String platform) {
        ShareHelper.getInstance().shareImage(this, shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                if (ShareHelper.PLATFORM_WEIXIN.equals(platform)) {
                    setRestarting(true);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                onDelayedResume();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                hideLoading();
                setRestarting(false);
                showNotice(getString(R.string.share_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideLoading();
                setRestarting(false);
                showNotice(getString(R.string.share_cancel));
            }
        }, platform);
    }

    /**
     * Runs after a share returns: asks for the share reward of this article.
     */
    @Override
    protected void onDelayedResume() {
        hideLoading();
        setRestarting(false);
        shareDialog.dismiss();
        ((ArticlePresenter) presenter).loadArticleScore(UserSession.getInstance().getUserId2(), articleId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
