package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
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
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.model.entity.AudioDetail;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentReply;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.module.study.presenter.AudioPresenter;
import com.veldavio.chain.module.study.view.callback.AudioDetailView;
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
import com.veldavio.common.widget.ImageCacheView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 音频详情 / player. Extras: "audioId", optionally the playlist "listAudio" with "playPos", and
 * "typeId" (the playlist is then loaded when none was passed). Plays through MediaPlayer; comments
 * (paged), comment and reply, like, collect and share as on the article screen. Un-collecting
 * returns RESULT_OK with "audioId".
 */
public class AudioDetailActivity extends BaseActivity implements AudioDetailView, OnLoadMoreListener {

    private int audioId;
    private int typeId;
    private int playPos;
    private List<Audio> audioList;
    private AudioDetail audioDetail;

    private MediaPlayer mediaPlayer;
    private boolean prepared;

    private IRecyclerView commentList;
    private LoadMoreFooterView loadMoreFooter;
    private BaseRecyclerAdapter<Comment> commentAdapter;
    private List<Comment> comments = new ArrayList<>();
    private int pageNum = 1;

    private ImageCacheView coverImage;
    private TextView titleText, contentText, playButton, playPosText, currentTimeText, durationText;
    private SeekBar seekBar;
    private ImageView collectButton;
    private LinearLayout noDataLayout;

    private Dialog commentDialog;
    private EditText commentInput;
    private CommentReply replyDraft;
    private int commentType;
    private int commentPosition;
    private int likePosition;

    private TipsDialog pointsDialog;
    private Dialog shareDialog;
    private RelativeLayout shareLayout;
    private TextView shareTitleText, shareElecText, shareMoneyText;
    private ImageView shareCoverImage, qrCodeImage;
    private Bitmap shareBitmap;

    @Override
    protected BasePresenter createPresenter() {
        return new AudioPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        audioId = getIntent().getIntExtra("audioId", 0);
        typeId = getIntent().getIntExtra("typeId", 0);
        playPos = getIntent().getIntExtra("playPos", 0);
        audioList = (List<Audio>) getIntent().getSerializableExtra("listAudio");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);
        loadAudio();
        if (CollectionUtil.isEmpty(audioList) && typeId > 0) {
            ((AudioPresenter) presenter).loadAudioIndex(typeId);
        }
        updatePlayPos();
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        setTitle2("音频详情");
        pointsDialog = new TipsDialog(this);

        commentList = (IRecyclerView) findViewById(R.id.rvComments);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setRefreshEnabled(false);
        commentList.setLoadMoreEnabled(true);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();

        View headerView = View.inflate(this, R.layout.header_audio_detail, null);
        coverImage = (ImageCacheView) headerView.findViewById(R.id.ivAudioCover);
        titleText = (TextView) headerView.findViewById(R.id.tvAudioTitle);
        contentText = (TextView) headerView.findViewById(R.id.tvAudioContent);
        playButton = (TextView) headerView.findViewById(R.id.tvPlay);
        playPosText = (TextView) headerView.findViewById(R.id.tvPlayPos);
        currentTimeText = (TextView) headerView.findViewById(R.id.tvCurrentTime);
        durationText = (TextView) headerView.findViewById(R.id.tvDuration);
        seekBar = (SeekBar) headerView.findViewById(R.id.sbProgress);
        noDataLayout = (LinearLayout) headerView.findViewById(R.id.llNoData);
        headerView.findViewById(R.id.tvPrev).setOnClickListener(this);
        headerView.findViewById(R.id.tvNext).setOnClickListener(this);
        commentList.addHeaderView(headerView);

        collectButton = (ImageView) findViewById(R.id.ivCollect);
        collectButton.setTag(Boolean.FALSE);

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
                            UserSession.getInstance().openLogin(AudioDetailActivity.this);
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
                            UserSession.getInstance().openLogin(AudioDetailActivity.this);
                            return;
                        }
                        likePosition = position - 2;
                        showError("");
                        ((AudioPresenter) presenter).submitAudioResult(UserSession.getInstance().getUserId2(), comment.getCommentId(), !comment.isLikeStatus());
                    }
                });

                CircleImageView ivUser = (CircleImageView) holder.getView(R.id.ivUser);
                if (!StringUtils.isEmpty(comment.getAvatar())) {
                    Glide.with(AudioDetailActivity.this).load(comment.getAvatar()).into(ivUser);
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

        mediaPlayer = new MediaPlayer();
        initCommentDialog();
        initShareDialog();
    }

    @Override
    protected void initListener() {
        commentList.setOnLoadMoreListener(this);
        playButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        findViewById(R.id.tvWriteComment).setOnClickListener(this);
        findViewById(R.id.tvShare).setOnClickListener(this);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekBar.setMax(mp.getDuration());
                durationText.setText(DateUtils.formatDuration(mp.getDuration() / 1000));
                startPlay();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("播放");
                mainHandler.removeCallbacks(progressTask);
                // Play all: the next audio of the playlist follows.
                if (!CollectionUtil.isEmpty(audioList) && playPos + 1 < audioList.size()) {
                    playAt(playPos + 1);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (prepared) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                currentTimeText.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void loadAudio() {
        showError("");
        ((AudioPresenter) presenter).loadAudioDetail(audioId, UserSession.getInstance().getUserId2());
    }

    private void startPlay() {
        mediaPlayer.start();
        playButton.setText("暂停");
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
    }

    private void pausePlay() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setText("播放");
        mainHandler.removeCallbacks(progressTask);
    }

    private void prepare(String url) {
        prepared = false;
        pausePlay();
        mediaPlayer.reset();
        seekBar.setProgress(0);
        currentTimeText.setText(DateUtils.formatDuration(0));
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            showNotice("音频加载失败");
        }
    }

    /**
     * Moves to another audio of the playlist; member-only audio passes the same gate as the lists
     * that open this screen.
     */
    private void playAt(int pos) {
        Audio audio = audioList.get(pos);
        if (audio.getLevel() == 1) {
            if (!UserSession.getInstance().isLoggedIn()) {
                UserSession.getInstance().openLogin(this);
                return;
            } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                Intent intent = new Intent(this, AdvertisementActivity.class);
                intent.putExtra("title", getString(R.string.str_vip_coin));
                intent.putExtra("adH5", "http://h5.app.example/#/vip?userId=" + UserSession.getInstance().getUserId2());
                intent.putExtra("rich_content", "");
                startActivity(intent);
                return;
            }
        }
        playPos = pos;
        audioId = audio.getAudioId();
        updatePlayPos();
        loadAudio();
    }

    private void updatePlayPos() {
        if (CollectionUtil.isEmpty(audioList)) {
            playPosText.setText("");
        } else {
            playPosText.setText((playPos + 1) + "/" + audioList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPlay:
                if (!prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
                break;
            case R.id.tvPrev:
                if (!CollectionUtil.isEmpty(audioList) && playPos > 0) {
                    playAt(playPos - 1);
                }
                break;
            case R.id.tvNext:
                if (!CollectionUtil.isEmpty(audioList) && playPos + 1 < audioList.size()) {
                    playAt(playPos + 1);
                }
                break;
            case R.id.tvWriteComment:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                commentInput.setText("");
                prepareCommentRequest(null, null, 1, 0);
                commentDialog.show();
                break;
            case R.id.ivCollect:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                showError("");
                ((AudioPresenter) presenter).loadAudioPointResult(UserSession.getInstance().getUserId2(), audioId, !(Boolean) collectButton.getTag());
                break;
            case R.id.tvShare:
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                if (audioDetail != null) {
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
    public void showAudioDetail(AudioDetail detail) {
        hideLoading();
        if (detail == null) {
            showNotice("网络请求失败, 请稍后重试");
            return;
        }
        audioDetail = detail;
        titleText.setText(detail.getTitle());
        contentText.setText(Html.fromHtml(StringUtils.nullToEmpty(detail.getContent())));
        coverImage.setImageSrc(detail.getThumb());
        updateCollect(detail.isCollectStatus());
        prepare(detail.getUrl());

        pageNum = 1;
        ((AudioPresenter) presenter).loadAudioComments(audioId, pageNum);
    }

    /**
     * The playlist of the category, when the screen was opened without one.
     */
    @Override
    public void showAudioIndex(AudioIndex index) {
        if (index == null || CollectionUtil.isEmpty(index.getAudioList())) {
            return;
        }
        audioList = index.getAudioList();
        playPos = 0;
        for (int i = 0; i < audioList.size(); i++) {
            if (audioList.get(i).getAudioId() == audioId) {
                playPos = i;
            }
        }
        updatePlayPos();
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
        ((AudioPresenter) presenter).loadAudioComments(audioId, ++pageNum);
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
     * Like or unlike a comment. AudioPresenter hands over the error message in both cases, so the
     * notice on success is chosen here.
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
     * Collect or un-collect; un-collecting sets the result the favourites list reads.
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
                pointsDialog.setMessage(getString(R.string.dialog_collect_audio_success));
                pointsDialog.setCoins(point);
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.show();
            } else {
                showNotice(getString(R.string.dialog_collect_audio_success));
            }
            updateCollect(true);
            setResult(RESULT_CANCELED);
        } else {
            showNotice(getString(R.string.cancel_collect_success));
            updateCollect(false);
            Intent intent = new Intent();
            intent.putExtra("audioId", audioId);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * The share reward.
     */
    @Override
    public void showPointAdded(GetPointResult result) {
        showPointDialog(result, getString(R.string.dialog_share_audio_success));
    }

    /**
     * Answers AudioPresenter.loadAudioScore (the audio upload), which this screen does not call.
     */
    @Override
    public void showPointDeducted(GetPointResult result) {
        hideLoading();
    }

    private void showPointDialog(GetPointResult result, String message) {
        try {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                pointsDialog.setMessage(message);
                pointsDialog.setCoins(point);
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.show();
            } else {
                showNotice(message);
            }
        } catch (Exception e) {
            showNotice(message);
        }
    }

    private void updateCollect(boolean collected) {
        collectButton.setTag(collected);
        collectButton.setImageResource(collected ? R.mipmap.learn_bottom_collect_select : R.drawable.learn_bottom_collect);
    }

    /**
     * type 1 comments on the audio, 2 replies to a comment, 3 replies to a reply.
     */
    private void prepareCommentRequest(Comment comment, CommentReply reply, int type, int position) {
        commentPosition = position;
        commentType = type;
        CommentRequest request = new CommentRequest();
        request.setType("AUDIO");
        request.setCommentType(type);
        request.setDetailId(audioId);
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
        ((AudioPresenter) presenter).postAudioComment(request);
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
                    UserSession.getInstance().openLogin(AudioDetailActivity.this);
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
        shareDialog.setContentView(R.layout.dialog_share_audio);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(params);
        shareTitleText = (TextView) shareDialog.findViewById(R.id.tvAudioTitle);
        shareTitleText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(this, 140);
        shareCoverImage = (ImageView) shareDialog.findViewById(R.id.ivAudioPicture);
        shareElecText = (TextView) shareDialog.findViewById(R.id.tvShareElec);
        shareMoneyText = (TextView) shareDialog.findViewById(R.id.tvShareMoney);
        qrCodeImage = (ImageView) shareDialog.findViewById(R.id.ivAudioQrCode);
        shareLayout = (RelativeLayout) shareDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareLayout);
    }

    /**
     * The share card, as AudioActivity builds it: captured to a bitmap, then the dialog.
     */
    private void showShareDialog() {
        User user = UserSession.getInstance().getUser();
        shareTitleText.setText(audioDetail.getTitle());
        shareElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
        shareMoneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
        Bitmap qrCode = QRCodeEncoder.syncEncodeQRCode(String.format("http://h5.app.example/#/register?inviteCode=%s", user.getDetail().getInviteCode()),
                DensityUtil.dpToPx(this, 50));
        if (qrCode != null) {
            qrCodeImage.setImageBitmap(qrCode);
        }
        if (StringUtils.isEmpty(audioDetail.getThumb())) {
            shareCoverImage.getLayoutParams().width = 1;
            shareCoverImage.getLayoutParams().height = 1;
            shareCoverImage.setVisibility(View.INVISIBLE);
            captureShareCard();
        } else {
            shareCoverImage.setVisibility(View.VISIBLE);
            shareCoverImage.getLayoutParams().width = DensityUtil.dpToPx(this, 200);
            shareCoverImage.getLayoutParams().height = DensityUtil.dpToPx(this, 200);
            Glide.with(this).load(audioDetail.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    shareCoverImage.setImageBitmap(resource);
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
     * Runs after a share returns: asks for the share reward of this audio.
     */
    @Override
    protected void onDelayedResume() {
        hideLoading();
        setRestarting(false);
        shareDialog.dismiss();
        ((AudioPresenter) presenter).recordAudioPlay(UserSession.getInstance().getUserId2(), audioId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(progressTask);
        mediaPlayer.release();
    }
}
