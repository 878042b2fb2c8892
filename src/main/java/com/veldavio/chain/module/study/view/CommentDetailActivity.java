/*
 * Base screen for the article and audio details. It owns the comment list under the subclass's
 * header, the bottom comment dialog, comment likes, the collect button and the share card with its
 * reward. Subclasses call initCommentList and initShareDialog from their view setup and answer the
 * abstract hooks with presenter calls; answers return through showComments, showCommentResponse,
 * showResult and the collect and point helpers. State for one action at a time lives in fields:
 * the pending CommentRequest in the input's tag, replyDraft and the target position for a comment,
 * and likePosition for a like. A posted comment or reply is added locally instead of reloading.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentReply;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.util.DecimalUtil;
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
 * What the article and audio screens share: the comment list under their header (paged), the
 * comment dialog and reply views, liking a comment, collecting, the share card and its reward.
 */
public abstract class CommentDetailActivity extends BaseActivity implements OnLoadMoreListener {

    private IRecyclerView commentList;
    private LoadMoreFooterView loadMoreFooter;
    private BaseRecyclerAdapter<Comment> commentAdapter;
    /**
     * The one list handed to the adapter; every change is made here and then handed back with
     * setData.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * One-based page of the latest comment request; when page 1 arrives the list is cleared.
     */
    private int pageNum = 1;
    private LinearLayout noDataLayout;
    /**
     * Its tag holds the collect state as a Boolean; updateCollect keeps the tag and the icon in
     * step.
     */
    private ImageView collectButton;

    private Dialog commentDialog;
    private EditText commentInput;
    /**
     * The nickname, addressee and content of the comment in progress, kept so a successful post
     * can be shown locally without a reload.
     */
    private CommentReply replyDraft;
    /**
     * 1, 2 or 3, as in prepareCommentRequest; it decides whether a response adds a top-level
     * comment or a reply.
     */
    private int commentType;
    /**
     * Adapter positions, two ahead of the index into comments, as in the other comment lists.
     */
    private int commentPosition;
    /**
     * Already an index into comments, taken when a like is clicked and read when its answer
     * arrives.
     */
    private int likePosition;

    private TipsDialog pointsDialog;
    private Dialog shareDialog;
    /** The share card's views, found by the screen in its own share layout. */
    protected RelativeLayout shareLayout;
    protected TextView shareElecText, shareMoneyText;
    protected ImageView qrCodeImage;
    /**
     * The captured share card; null until a capture succeeds.
     */
    private Bitmap shareBitmap;

    /** "ARTICLE" or "AUDIO": what a comment is written on. */
    protected abstract String getDetailType();

    /** The id of the article or audio shown. */
    protected abstract int getDetailId();

    /**
     * Requests one page of comments for the item shown; reloadComments and onLoadMore call it with
     * the page number.
     */
    protected abstract void loadComments(int pageNum);

    /**
     * Sends a request built by prepareCommentRequest and completed by submitComment.
     */
    protected abstract void postComment(CommentRequest request);

    /**
     * like is the state wanted, the opposite of the comment's current one.
     */
    protected abstract void likeComment(int commentId, boolean like);

    /**
     * collect is the state wanted, the opposite of the collect button's tag.
     */
    protected abstract void collect(boolean collect);

    /** Fills the screen's part of the share card, then showShareCard. */
    protected abstract void showShareDialog();

    /** Asks for the share reward once a share returns. */
    protected abstract void loadShareReward();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout, in which initCommentList and initListener find the list, the collect
        // button and the bottom bar.
        setContentView(R.layout.activity_comment_detail);
    }

    /**
     * The comment list with the screen's header above it, and the comment dialog.
     */
    protected void initCommentList(View headerView) {
        // Must run before initListener, which registers listeners on the commentList and
        // collectButton set up here.
        setBackVisible(true);
        pointsDialog = new TipsDialog(this);

        commentList = findViewById(R.id.rvComments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is off; new pages come only from loading more at the bottom.
        commentList.setRefreshEnabled(false);
        commentList.setLoadMoreEnabled(true);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();
        // The empty-list view sits in the subclass's header, so each header layout must contain
        // llNoData.
        noDataLayout = headerView.findViewById(R.id.llNoData);
        commentList.addHeaderView(headerView);

        collectButton = findViewById(R.id.ivCollect);
        collectButton.setTag(Boolean.FALSE);

        // Starts with an empty list; showComments hands it the real data.
        commentAdapter = new BaseRecyclerAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList<Comment>()) {
            @Override
            protected void convert(ViewHolder holder, final Comment comment, final int position) {
                holder.setText(R.id.tvUserName, comment.getNickname());
                holder.setText(R.id.tvComment, comment.getContent());
                // Shows createTime relative to the moment the row is bound, parsed with the same
                // pattern new comments are stamped with.
                holder.setText(R.id.tvTime, DateUtils.getInstance().formatRelative(
                        DateUtils.getInstance().parseDate(comment.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), new Date()));

                holder.getView(R.id.ivComment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loggedIn()) {
                            return;
                        }
                        // Opens a type 2 reply to this comment; the input keeps any earlier text.
                        prepareCommentRequest(comment, null, 2, position);
                        commentDialog.show();
                    }
                });

                ImageView ivLike = holder.getView(R.id.ivLike);
                if (comment.isLikeStatus()) {
                    ivLike.setImageResource(R.mipmap.learn_newlaud);
                } else {
                    ivLike.setImageResource(R.drawable.learn_newlaud_none);
                }
                ivLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loggedIn()) {
                            return;
                        }
                        // Converts the adapter position to the list index: the first comment sits
                        // at position 2, so its index is 0.
                        likePosition = position - 2;
                        showError("");
                        // Asks for the opposite of the comment's current like state.
                        likeComment(comment.getCommentId(), !comment.isLikeStatus());
                    }
                });

                CircleImageView ivUser = holder.getView(R.id.ivUser);
                // A comment without an avatar shows the default head image.
                if (!StringUtils.isEmpty(comment.getAvatar())) {
                    Glide.with(CommentDetailActivity.this).load(comment.getAvatar()).into(ivUser);
                } else {
                    ivUser.setImageResource(R.drawable.my_head);
                }

                LinearLayout replyContainer = holder.getView(R.id.llReply);
                // Rows are reused, so the reply views of the row's previous comment are cleared
                // before this comment's are added.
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

        // Created here so commentInput exists before any click prepares a request.
        initCommentDialog();
    }

    @Override
    protected void initListener() {
        commentList.setOnLoadMoreListener(this);
        collectButton.setOnClickListener(this);
        findViewById(R.id.tvWriteComment).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);
    }

    /**
     * True when a user is logged in; otherwise the log-in screen opens.
     */
    protected boolean loggedIn() {
        if (!UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().openLogin(this);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWriteComment:
                if (!loggedIn()) {
                    return;
                }
                // A new top-level comment starts from an empty input; replies keep whatever text
                // it holds.
                commentInput.setText("");
                prepareCommentRequest(null, null, 1, 0);
                commentDialog.show();
                break;
            case R.id.ivCollect:
                if (!loggedIn()) {
                    return;
                }
                showError("");
                // Asks for the opposite of the collect state held in the tag.
                collect(!(Boolean) collectButton.getTag());
                break;
            case R.id.tvShare:
                if (!loggedIn()) {
                    return;
                }
                // The subclass fills its part of the card and calls showShareCard, which shows the
                // dialog once the card is captured.
                showShareDialog();
                break;
            // The platform icons reach this method because initShareDialog registers the activity
            // as their listener.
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
            // The share dialog's cancel; the comment dialog's cancel has its own listener and
            // never reaches here.
            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * The first page of comments, after the article or audio itself has loaded.
     */
    protected void reloadComments() {
        pageNum = 1;
        loadComments(pageNum);
    }

    public void showComments(List<Comment> list) {
        hideLoading();
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        // Only the first page resets the list and decides whether the empty view shows.
        if (pageNum == 1) {
            comments.clear();
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
            noDataLayout.setVisibility(CollectionUtil.isEmpty(list) ? View.VISIBLE : View.GONE);
        }
        if (CollectionUtil.isEmpty(list)) {
            // An empty later page marks the end: page 3 returning nothing after 20 comments sets
            // THE_END, while an empty first page only shows the empty view.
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
        // No further page is requested while the footer refuses, or before any comment has
        // arrived.
        if (!loadMoreFooter.canLoadMore() || CollectionUtil.isEmpty(comments)) {
            return;
        }
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
        // pageNum is advanced before the request, so showComments sees the new page number.
        loadComments(++pageNum);
    }

    public void showCommentResponse(CommentResponse resp) {
        hideLoading();
        // A null response or a commentId of 0 counts as failure, and the input text is kept for
        // another try.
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
            // commentPosition is an adapter position, so 2 is taken off to reach the comment
            // replied to; the reply is appended at the end of its replies.
            Comment target = comments.get(commentPosition - 2);
            if (target.getCommentReply() == null) {
                target.setCommentReply(new ArrayList<CommentReply>());
            }
            target.getCommentReply().add(reply);
        } else {
            // A top-level comment goes to the top of the list with the current user's details and
            // the current time, stamped in the pattern the rows parse.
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

        // The points dialog shows only when points were earned.
        if (resp.getGetPoint() > 0) {
            pointsDialog.setMessage(getString(R.string.dialog_publish_comment_success));
            pointsDialog.setCoins(resp.getGetPoint());
            pointsDialog.setMoney(resp.getGetPoint(), resp.getExchangeRate());
            pointsDialog.show();
        }
    }

    /**
     * Like or unlike a comment. The presenters hand over the error message, so on success the
     * notice is picked here from the old state, which is then toggled.
     */
    public void showResult(boolean isPraise, String message) {
        hideLoading();
        if (isPraise) {
            // Reads the comment whose like was clicked, at the index likePosition took at click
            // time.
            Comment comment = comments.get(likePosition);
            // The old state picks the notice: a comment liked before means the unlike succeeded.
            showNotice(getString(comment.isLikeStatus() ? R.string.cancel_like_success : R.string.like_success));
            comment.setLikeStatus(!comment.isLikeStatus());
            commentAdapter.notifyDataSetChanged();
        } else {
            showNotice(message);
        }
    }

    /**
     * Collect or un-collect; un-collecting sets the result (RESULT_OK, the id under idExtra) the
     * favourites list reads.
     */
    protected void showCollectResult(GetPointResult result, String collectedMessage, String idExtra) {
        hideLoading();
        if (result == null) {
            return;
        }
        if (!result.isResultStatus()) {
            showNotice(result.getErrorMessage());
            return;
        }
        // A false tag means the item was not collected, so this was a collect: the points show and
        // RESULT_CANCELED is set. A true tag means an un-collect, which sets RESULT_OK with the
        // id; collecting again afterwards puts RESULT_CANCELED back.
        if (!(Boolean) collectButton.getTag()) {
            showPointDialog(result, collectedMessage);
            updateCollect(true);
            setResult(RESULT_CANCELED);
        } else {
            showNotice(getString(R.string.cancel_collect_success));
            updateCollect(false);
            Intent intent = new Intent();
            intent.putExtra(idExtra, getDetailId());
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * The points dialog when points were earned, else the message alone.
     */
    protected void showPointDialog(GetPointResult result, String message) {
        // Any exception, a null result included, falls back to the plain message, as does a
        // getPoint of 0.
        try {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                pointsDialog.setMessage(message);
                pointsDialog.setCoins(point);
                // The money comes from the points and the exchange rate the result carries.
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.show();
            } else {
                showNotice(message);
            }
        } catch (Exception e) {
            showNotice(message);
        }
    }

    protected void updateCollect(boolean collected) {
        collectButton.setTag(collected);
        collectButton.setImageResource(collected ? R.mipmap.learn_bottom_collect_select : R.drawable.learn_bottom_collect);
    }

    /**
     * type 1 comments on the article or audio, 2 replies to a comment, 3 replies to a reply.
     */
    private void prepareCommentRequest(Comment comment, CommentReply reply, int type, int position) {
        // The target position and type are stored for showCommentResponse, which reads them when
        // the post returns.
        commentPosition = position;
        commentType = type;
        CommentRequest request = new CommentRequest();
        request.setType(getDetailType());
        request.setCommentType(type);
        request.setDetailId(getDetailId());
        request.setAccountId(UserSession.getInstance().getUserId());
        // The draft starts from the current user; its content is added at submit time.
        replyDraft = new CommentReply();
        replyDraft.setUserId(UserSession.getInstance().getUserId());
        replyDraft.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
        if (type == 1) {
            commentInput.setHint("有何高见，展开讲讲");
        } else if (type == 2) {
            commentInput.setHint(getString(R.string.reply) + StringUtils.nullToEmpty(comment.getNickname()));
            // A reply to a comment points both replyTo and lastReplyTo at that comment and
            // addresses its author.
            request.setReplyTo(comment.getCommentId());
            request.setLastReplyTo(comment.getCommentId());
            request.setAtAccountId(comment.getUserId());
            replyDraft.setToNickname(comment.getNickname());
        } else {
            commentInput.setHint(getString(R.string.reply) + StringUtils.nullToEmpty(reply.getNickname()));
            // A reply to a reply keeps the parent comment in replyTo, points lastReplyTo at the
            // reply and addresses the reply's author.
            request.setReplyTo(comment.getCommentId());
            request.setLastReplyTo(reply.getReplyId());
            request.setAtAccountId(reply.getUserId());
            replyDraft.setToNickname(reply.getNickname());
        }
        // The request waits in the input's tag until submitComment reads it back.
        commentInput.setTag(request);
    }

    private void submitComment() {
        // The input is trimmed: whitespace alone counts as empty, clears the field and sends
        // nothing.
        String content = commentInput.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            commentInput.setText("");
            showNotice("请输入内容");
            return;
        }
        CommentRequest request = (CommentRequest) commentInput.getTag();
        request.setContent(content);
        replyDraft.setContent(content);
        // The dialog closes before the request is sent; showCommentResponse later adds the result
        // to the list.
        commentDialog.dismiss();
        showError("");
        postComment(request);
    }

    private TextView buildReplyView(final Comment comment, final CommentReply reply, final int position) {
        TextView replyView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        // Nicknames and content are HTML-escaped because the line goes through Html.fromHtml,
        // which would otherwise read a name containing < as markup.
        String text = TextUtils.htmlEncode(StringUtils.nullToEmpty(reply.getNickname()));
        // The reply-to part appears only when an addressee exists and differs from the writer, so
        // a reply to oneself reads as a plain reply.
        if (!StringUtils.isEmpty(reply.getToNickname()) && !reply.getToNickname().equals(reply.getNickname())) {
            // Masking with 0xFFFFFF drops the alpha byte so the color fits six hex digits:
            // 0xFF3366CC becomes #3366CC.
            text += String.format("<font color=\"#%06X\">", 0xFFFFFF & getResources().getColor(R.color.commentColor))
                    + getString(R.string.reply) + TextUtils.htmlEncode(reply.getToNickname()) + "</font>";
        }
        replyView.setText(Html.fromHtml(text + ": " + TextUtils.htmlEncode(StringUtils.nullToEmpty(reply.getContent()))));
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn()) {
                    return;
                }
                // Tapping a reply starts a type 3 reply to it under the same comment position.
                prepareCommentRequest(comment, reply, 3, position);
                commentDialog.show();
            }
        });
        return replyView;
    }

    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.customDialog);
        commentDialog.setContentView(R.layout.dialog_comment_input);
        commentInput = commentDialog.findViewById(R.id.etComment);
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
        // The dialog spans the screen width, sits at the bottom and closes on a touch outside it.
        WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        commentDialog.getWindow().setAttributes(params);
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The share dialog with its platforms; the screen then finds the share card's views in it.
     */
    protected Dialog initShareDialog(int layoutId) {
        // Kept in shareDialog, which captureShareCard shows and the share callbacks dismiss.
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(layoutId);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(params);
        return shareDialog;
    }

    /**
     * The share card, as the lists build it: the points of an invite, the invite QR code and the
     * picture (pictureDp square, or none), captured to a bitmap, then the dialog.
     */
    protected void showShareCard(final ImageView picture, String thumb, int pictureDp) {
        User user = UserSession.getInstance().getUser();
        // The card shows the registration points from the user's point rule and their approximate
        // value at the user's exchange rate.
        shareElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
        shareMoneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
        // QR code of the registration page with the user's invite code, 50dp wide; if encoding
        // returns null the view keeps its previous image.
        Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(String.format("http://h5.app.example/#/register?inviteCode=%s", user.getDetail().getInviteCode()),
                DensityUtil.dp2px(this, 50));
        if (qrCode != null) {
            qrCodeImage.setImageBitmap(qrCode);
        }
        // Without a thumbnail the picture shrinks to 1 pixel and hides, and the card is captured
        // at once.
        if (StringUtils.isEmpty(thumb)) {
            picture.getLayoutParams().width = 1;
            picture.getLayoutParams().height = 1;
            picture.setVisibility(View.INVISIBLE);
            captureShareCard();
        } else {
            picture.setVisibility(View.VISIBLE);
            picture.getLayoutParams().width = DensityUtil.dp2px(this, pictureDp);
            picture.getLayoutParams().height = DensityUtil.dp2px(this, pictureDp);
            // With a thumbnail, capture waits for the asynchronous load, however it ends.
            Glide.with(this).load(thumb).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A thumbnail that fails to load is left out of the card, as a missing one is.
                    picture.setVisibility(View.INVISIBLE);
                    captureShareCard();
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    picture.setImageBitmap(resource);
                    captureShareCard();
                }
            });
        }
    }

    private void captureShareCard() {
        // The dialog opens only when a bitmap was captured; otherwise tapping share shows nothing.
        shareBitmap = ShareBitmaps.captureView(shareLayout);
        if (shareBitmap != null) {
            shareDialog.show();
        }
    }

    private void share(final String platform) {
        // Shares the captured card image to the chosen platform; the outcomes come back through
        // the listener.
        ShareHelper.getInstance().shareImage(this, shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                // Only PLATFORM_WEIXIN sets the restarting flag; error, cancel and onDelayedResume
                // all clear it.
                if (ShareHelper.PLATFORM_WEIXIN.equals(platform)) {
                    setRestarting(true);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // A successful share ends in onDelayedResume, which asks for the reward.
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
     * Runs after a share returns: asks for the share reward.
     */
    @Override
    protected void onDelayedResume() {
        hideLoading();
        setRestarting(false);
        shareDialog.dismiss();
        loadShareReward();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
