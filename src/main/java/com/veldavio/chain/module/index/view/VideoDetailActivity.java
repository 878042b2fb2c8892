/*
 * Shows one video's detail screen: a player on a collapsing app bar, a header with related videos,
 * a paged list of comments with replies and likes, and dialogs for writing a comment or sharing a
 * generated image card. initView builds the views and dialogs, then asks VideoDetailPresenter for
 * the details. The presenter answers through the VideoCommentView callbacks (showVideoInfo,
 * showComments, showCommentResponse, showLikeResult and the others), and these fill the adapters
 * and shared fields. Player callbacks lock the app bar while video plays and unlock it when
 * playback stops. Fields such as likePosition, commentPosition, commentType, replyDraft,
 * shareCurrentVideo, selectedVideoItem and shareBitmap carry state from a tap to the later
 * presenter callback.
 */
package com.veldavio.chain.module.index.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.generic.RoundingParams;
import com.gyf.barlibrary.ImmersionBar;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoInfo;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.index.presenter.VideoDetailPresenter;
import com.veldavio.chain.module.index.view.callback.VideoCommentView;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentReply;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.ShareBitmaps;
import com.veldavio.chain.util.ShareHelper;
import com.veldavio.chain.util.SystemInfo;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.common.widget.FullListView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.videoplayer.LandLayoutVideo;
import com.veldavio.common.widget.videoplayer.VideoPlayStateCallback;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the view for VideoDetailPresenter and as the load-more listener of the comment list.
 * The presenter returned by createPresenter is cast back to VideoDetailPresenter at every request.
 */
public class VideoDetailActivity extends BaseActivity implements VideoCommentView, OnLoadMoreListener {
    private static final String logTag = VideoDetailActivity.class.getSimpleName();
    private OrientationUtils orientationUtils;
    /**
     * Set in onPrepared. Together with isPaused it decides whether onConfigurationChanged passes
     * rotation changes on to the player.
     */
    private boolean isPrepared;
    //是否播放完成
    private boolean isPlaybackEnded = false;
    /**
     * Set by the player's stop click and by onPause, and cleared by onResume and onPlayResume.
     */
    private boolean isPaused;
    /**
     * startPlay reads this to choose between onVideoResume and startPlayLogic, and onPlayError
     * reads it to decide whether to show the failure toast.
     */
    private boolean hasPlayStarted = false;
    private boolean isUnusedFlag = false;
    /**
     * Holds the app bar's last known collapsed state, so updateCollapsedState runs only when the
     * state flips and not on every offset change.
     */
    private boolean isCollapsed = false;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Null until showVideoInfo receives a result. The share button and the title tap check it
     * before they use it.
     */
    private VideoInfo videoInfo;
    private LandLayoutVideo videoPlayer;

    //底部评论列表
    private IRecyclerView commentList;
    private FullListView relevantList;

    private LinearLayout noDataLayout;

    /**
     * The window's content view. keyboardListener measures the visible frame against it, and
     * onStart and onStop attach and detach that listener on its tree observer.
     */
    private ViewGroup contentView;

    //提交的评论
    private EditText commentInput;
    //评论弹出框
    private Dialog commentDialog;

    //分享弹出框
    private Dialog shareDialog;
    //点击收藏按钮
    private ImageView collectButton;
    private ImageView backButton;
    private FrameLayout playerContainer;
    private CommonAdapter<VideoItem> relevantAdapter;
    //视频标题
    private TextView titleText;
    //分享弹出框控件
    private TextView shareTitleText;
    private ImageView shareCoverImage;
    private ImageView qrCodeImage;
    private RelativeLayout shareLayout;

    /**
     * Row positions in this adapter run two ahead of indexes into comments, so any code that goes
     * from a row position to the list takes two off first.
     */
    private BaseRecyclerAdapter<Comment> commentAdapter;
    private FrameLayout prePlayLayout;
    private ImageView coverImage;
    private LinearLayout titleLayout;
    private TextView shareElecText;
    private TextView shareMoneyText;
    private ImageView playIcon;
    private TipsDialog pointsDialog;
    /**
     * Page of comments. It starts at 1 for the detail request, and onLoadMore pre-increments it,
     * so the first extra page requested is 2.
     */
    private int pageNum = 1;
    private int videoId;
    /**
     * Handed to commentAdapter through setData. New top-level comments are inserted at index 0,
     * further pages are appended, and like states are toggled here by index.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * 记录评论列表操作位置--点赞
     */
    private int likePosition;
    /**
     * 记录评论列表操作位置--评论/回复
     */
    private int commentPosition;
    /**
     * True when the share dialog was opened from the toolbar share button for this video, false
     * when it was opened from a related item. onDelayedResume and showSharePoints read it to
     * choose which video to report and update.
     */
    private boolean shareCurrentVideo;
    /**
     * 记录选中的视频列表
     * 分享和更新剩余ELEC
     */
    private VideoItem selectedVideoItem;
    /**
     * Footer of commentList. Its status shows loading, the end of the list or nothing, and
     * showVideoInfo hides it when there are no comments.
     */
    private LoadMoreFooterView loadMoreFooter;
    //提交的评论草稿
    private CommentReply replyDraft;
    //最后一条评论类型
    private int commentType;
    //分享生成的位图
    private Bitmap shareBitmap;
    /**
     * 状态栏管理
     */
    private ImmersionBar statusBarConfig;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        setStatusBarColor(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
    }

    @Override
    protected void onResume() {
        // Resumes the player that is on screen, which is the full-window one while it exists,
        // before the base class resumes.
        getCurrentPlayer().onVideoResume();
        super.onResume();
        isPaused = false;
    }

    protected VideoDetailPresenter newPresenter() {
        return new VideoDetailPresenter(this);
    }

    @Override
    protected void initView() {
        statusBarConfig = ImmersionBar.with(this);
        // Sets a transparent status bar and the adjust-resize keyboard mode, so the window shrinks
        // when the keyboard opens; keyboardListener relies on that shrink to notice the keyboard
        // closing.
        statusBarConfig.navigationBarDarkIcon(false).transparentStatusBar().statusBarColorTransformEnable(true).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).navigationBarColor(R.color.black).init();
        statusBarHeight = DensityUtil.getStatusBarHeight(this);
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Height for a 16:9 frame. For example, a 1080 px width divided by 1.78 gives 606.74,
        // which the cast truncates to 606 px. The player, its container and the cover layer all
        // use this height.
        final int imageHeight = (int) (ChainApplication.getInstance().getScreenWidth() / 1.78);//16:9
        // Falls back to 0 when the intent carries no videoId extra. That value is then sent with
        // every request for this screen.
        videoId = getIntent().getIntExtra("videoId", 0);
        commentList = findViewById(R.id.rvComments);
        // This header holds the title, the related list and the no-data layout. Because it is
        // added as a header of commentList, it scrolls together with the comments.
        View headView = View.inflate(this, R.layout.video_info_head_layout, null);
        relevantList = headView.findViewById(R.id.lvArticle);
        noDataLayout = headView.findViewById(R.id.llNoData);

        backButton = findViewById(R.id.ivBack);
        // A single TipsDialog is reused for every points reward: a posted comment, a collect and a
        // share.
        pointsDialog = new TipsDialog(VideoDetailActivity.this);

        //将头部添加到commentList中
        commentList.addHeaderView(headView);

        // Must run before anything touches commentInput, because this call assigns that field from
        // the comment dialog's layout.
        initCommentDialog();
        titleText = headView.findViewById(R.id.tv_title);

        // The footer is fetched once and kept, so that showVideoInfo, showComments and onLoadMore
        // can change its status and visibility.
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setOnLoadMoreListener(this);
        collectButton = findViewById(R.id.ivCollect);

        videoPlayer = findViewById(R.id.videoPlayer);
        //按16:9的宽高比设置视频播放视图的高度
        videoPlayer.getLayoutParams().height = imageHeight;

        appBar = findViewById(R.id.appBar);
        collapsingToolbar = appBar.findViewById(R.id.collapseToolbar);
        titleLayout = collapsingToolbar.findViewById(R.id.llTitle);
        backButton = findViewById(R.id.ivBack);

        playerContainer = findViewById(R.id.lyVideoPlayer);
        prePlayLayout = playerContainer.findViewById(R.id.flVideoPlayerPre);
        coverImage = prePlayLayout.findViewById(R.id.ivPreImage);
        playIcon = prePlayLayout.findViewById(R.id.ivPlayIcon);
        playerContainer.getLayoutParams().height = imageHeight;
        prePlayLayout.getLayoutParams().height = imageHeight;

        // 初始化视频播放器
        initPlayer();
        //初始化列表适配器
        initAdapters();

        // 请求视频详情数据
        ((VideoDetailPresenter) presenter).getVideoDetail(10, pageNum, UserSession.getInstance().getUserId(), videoId);
        //初始化分享弹出框
        initShareDialog();
    }

    /**
     * Wires the player callbacks that keep isPrepared, isPaused, isPlaybackEnded and the app-bar
     * scroll flags in step with playback, and sets how rotation and full screen behave. Rotation
     * stays off from here until onPrepared turns it on.
     */
    private void initPlayer() {
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //禁用旋转
        orientationUtils.setEnable(false);
        hidePlayerChrome();
        videoPlayer.setStandardVideoAllCallBack(new VideoPlayStateCallback() {

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
                super.onClickResumeFullscreen(url, objects);
                Log.e(logTag, "onClickResumeFullscreen" + isPrepared);
            }


            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
                super.onTouchScreenSeekPosition(url, objects);
                Log.e(logTag, "onTouchScreenSeekPosition" + isPrepared);
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                super.onClickSeekbar(url, objects);
                Log.e(logTag, "onClickSeekbar" + isPrepared);
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                super.onClickStop(url, objects);
                // When the user pauses, the app bar is unlocked so the page can scroll the player
                // out of view.
                isPaused = true;
                setScrollFlags(false);
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
                super.onClickStopFullscreen(url, objects);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // These logs read objects[0] and objects[1], so this callback expects at least two
                // extra arguments from the player.
                Debuger.printfError("***** onPrepared **** " + objects[0]);
                Debuger.printfError("***** onPrepared **** " + objects[1]);
                super.onPrepared(url, objects);
                // Once playback is ready, the bar is locked and rotation is enabled.
                // isPlaybackEnded is reset, so quitting full screen will not turn rotation off
                // again.
                setScrollFlags(true);
                orientationUtils.setEnable(true);
                isPlaybackEnded = false;
                isPrepared = true;
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                Debuger.printfError("***** onEnterFullscreen **** " + objects[0]);
                Debuger.printfError("***** onEnterFullscreen **** " + objects[1]);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                Log.e(logTag, "onAutoComplete------");
                // Completion unlocks scrolling and brings the cover layer back. Because
                // isPlaybackEnded is already true when this class's onQuitFullscreen runs,
                // rotation is turned off.
                setScrollFlags(false);
                prePlayLayout.setVisibility(View.VISIBLE);
                isPlaybackEnded = true;
                onQuitFullscreen(url, objects);
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
                super.onClickStartThumb(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                Log.e(logTag, "onQuitFullscreen------");
                Debuger.printfError("***** onQuitFullscreen **** " + objects[0]);
                Debuger.printfError("***** onQuitFullscreen **** " + objects[1]);
                // Portrait is restored on every exit from full screen, whether the user left it or
                // playback ended or failed.
                if (orientationUtils != null) {
                    //退出返回播放
                    orientationUtils.backToProtVideo();
                }

                Log.e(logTag, "onQuitFullscreen------");

                // Rotation is disabled only after the video has ended or failed; leaving full
                // screen during playback keeps rotation on.
                if (isPlaybackEnded) {
                    Log.e(logTag, "orientationUtils.setEnable(false)");
                    orientationUtils.setEnable(false);
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                // Handled like completion: the bar is unlocked, playback counts as ended and full
                // screen is left. The toast is shown only when no playback has started, and it is
                // posted through runOnUiThread so it is made on the main thread.
                setScrollFlags(false);
                isPlaybackEnded = true;
                onQuitFullscreen(url, objects);
                if (!hasPlayStarted) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoDetailActivity.this, "播放失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Log.e(logTag, "onPlayError----------");
            }

            @Override
            public void onPlayResume(String url, Object... objects) {
                super.onPlayResume(url, objects);
                // Resuming locks the bar again, and clearing isPaused lets configuration changes
                // reach the player.
                setScrollFlags(true);
                isPaused = false;
            }

        });
        videoPlayer.setLockClickListener(new LockClickListener() {

            @Override
            public void onClick(View view, boolean lock) {
                // While the player's screen lock is on, rotation is disabled; unlocking enables it
                // again.
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //直接横屏
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                videoPlayer.startWindowFullscreen(VideoDetailActivity.this, true, true);
            }
        });

        //滑动调整进度的比例
        videoPlayer.setSeekRatio(1);

        videoPlayer.setShowFullAnimation(false);//关闭全屏动画
        //是否可以滑动界面改变进度，声音等
        videoPlayer.setIsTouchWiget(true);
        // The player does not rotate its view by itself; rotation goes through orientationUtils,
        // which onPrepared, the lock listener and the quit handler turn on and off.
        videoPlayer.setRotateViewAuto(false);
        videoPlayer.setLockLand(false);
        videoPlayer.setNeedLockFull(true);

    }

    /**
     * 隐藏播放器的标题和返回按钮
     */
    private void hidePlayerChrome() {
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
    }


    /**
     * Returns the full-window player while one exists and the inline player otherwise. onResume,
     * onPause and onDestroy use it so they act on the player that is on screen.
     */
    private GSYVideoPlayer getCurrentPlayer() {
        return videoPlayer.getFullWindowPlayer() != null ? videoPlayer.getFullWindowPlayer() : videoPlayer;
    }


    /**
     * 设置标题栏的滚动标志
     * 锁定（播放中）  AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
     * 可滚动折叠  AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
     *
     * @param locked
     */
    private void setScrollFlags(final boolean locked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();

                if (locked)
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
                else
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);


                collapsingToolbar.requestLayout();
            }
        });

    }

    /**
     * 初始化所有的adapter
     */
    private void initAdapters() {
        //相关视频列表
        relevantAdapter =
                new CommonAdapter<VideoItem>(this
                        , new ArrayList<VideoItem>(), R.layout.rv_item_video) {

                    @Override
                    public void convert(CommonViewHolder holder, final VideoItem item) {

                        final TimeCountdownView view = holder.getView(R.id.tcvTime);
                        // The countdown view works out from remain and deadline whether it is
                        // showing, and the rl_show block below follows isShowing. The remaining
                        // ELEC is written with six decimals inside an HTML font colour.
                        view.updateCountdown(item.getRemain(), item.getDeadline());
                        ((TextView) holder.getView(R.id.tv_elec)).setText(Html.fromHtml("剩余<font color=#D89806>" + DecimalUtil.formatSixDecimals(item.getRemain()) + "</font>ELEC"));

                        TextView share_des = holder.getView(R.id.tv_share);
                        share_des.setText(getString(R.string.str_share_des) + getString(R.string.str_elec));
                        if (view.isShowing()) {
                            holder.getView(R.id.rl_show).setVisibility(View.VISIBLE);

                        } else {
                            holder.getView(R.id.rl_show).setVisibility(View.GONE);
                        }

                        TextView title = holder.getView(R.id.tv_tilte);
                        ImageView vip = holder.getView(R.id.ivVIP);
                        // Level 1 marks a member-only video. The badge is shown and the title gets
                        // eight leading spaces; other levels hide the badge and show the plain
                        // title.
                        if (item.getLevel() == 1) {
                            vip.setVisibility(View.VISIBLE);
                            title.setText("        " + item.getTitle());
                        } else {
                            vip.setVisibility(View.GONE);
                            title.setText(item.getTitle());
                        }

                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Member-only videos need a logged-in user whose member level is
                                // exactly "VIP". Other logged-in users are sent to
                                // AdvertisementActivity with the membership page, and this screen
                                // stays open.
                                if (item.getLevel() == 1) {
                                    if (!UserSession.getInstance().isLoggedIn()) {
                                        UserSession.getInstance().openLogin(VideoDetailActivity.this);
                                        return;
                                    } else {
                                        if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                            Intent i = new Intent(VideoDetailActivity.this, AdvertisementActivity.class);
                                            i.putExtra("title", getString(R.string.str_vip_coin));
                                            i.putExtra("adH5", "http://h5.example/#/vip?userId=" + UserSession.getInstance().getUserId());
                                            i.putExtra("rich_content", "");
                                            startActivity(i);
                                            return;
                                        }
                                    }
                                }
                                // Opening a related video starts a new detail screen with that id
                                // and finishes this one, so the detail screens replace each other
                                // instead of piling up.
                                Intent i = new Intent(VideoDetailActivity.this, VideoDetailActivity.class);
                                i.putExtra("videoId", item.getVideoId());
                                startActivity(i);
                                VideoDetailActivity.this.finish();
                            }
                        });

                        TextView video_time = holder.getView(R.id.tv_video_time);
                        // Formats the duration in seconds as mm:ss with zero padding. For example,
                        // 125 gives 02:05, and 3725 gives 62:05 because minutes are not capped at
                        // 59. A duration of 0 or 1 shows 00:00.
                        if (item.getDuration() > 1) {
                            int minu = item.getDuration() / 60;
                            int sec = item.getDuration() % 60;
                            StringBuffer sb = new StringBuffer();
                            if (minu < 10) {
                                sb.append("0" + minu);
                            } else {
                                sb.append(minu);
                            }
                            sb.append(":");
                            if (sec < 10) {
                                sb.append("0" + sec);
                            } else {
                                sb.append(sec);
                            }

                            video_time.setText(sb.toString());
                        } else {
                            video_time.setText("00:00");
                        }

                        ImageCacheView ivArticle = holder.getView(R.id.ivArticle);
                        ivArticle.setImageSrc(item.getThumb());
                        // Rounds the thumbnail with a 5 dp corner radius through the image view's
                        // drawee hierarchy.
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(VideoDetailActivity.this, 5));
                        ivArticle.getHierarchy().setRoundingParams(roundingParams);

                        //设置分享按钮点击事件
                        holder.getView(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    UserSession.getInstance().openLogin(VideoDetailActivity.this);
                                    return;
                                } else {
                                    // Marks this as a related-item share and remembers the item,
                                    // so showSharePoints can lower that item's remaining ELEC once
                                    // the reward is known.
                                    shareCurrentVideo = false;
                                    UserSession.getInstance().getUser();
                                    selectedVideoItem = item;
                                    showShareDialog(selectedVideoItem.getTitle(), selectedVideoItem.getThumb());
                                    return;
                                }
                            }

                        });

                        // tvTop shows only on the first row and tvBottom only on the last row; a
                        // list with one row shows both.
                        if (!CollectionUtil.isEmpty(relevantAdapter.getData())) {
                            TextView topView = holder.getView(R.id.tvTop);
                            TextView bottomView = holder.getView(R.id.tvBottom);
                            if (holder.getPosition() == 0) {
                                topView.setVisibility(View.VISIBLE);
                            } else {
                                topView.setVisibility(View.GONE);
                            }
                            if (holder.getPosition() == relevantAdapter.getData().size() - 1) {
                                bottomView.setVisibility(View.VISIBLE);
                            } else {
                                bottomView.setVisibility(View.GONE);
                            }

                        }
                    }

                };

        //视频评论列表
        commentAdapter = new BaseRecyclerAdapter<Comment>(this, R.layout.rv_item_comment,
                new ArrayList<Comment>()) {

            @Override
            protected void convert(ViewHolder holder, final Comment comment, final int position) {
                holder.setText(R.id.tvUserName, comment.getNickname());
                holder.setText(R.id.tvComment, comment.getContent());
                // createTime is parsed with the same pattern that showCommentResponse and
                // showReply use when they stamp a new comment, then shown relative to now.
                holder.setText(R.id.tvTime, DateUtils.getInstance().formatRelative(
                        DateUtils.getInstance().parseDate(comment.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), new Date()));

                ImageView ivComment = holder.getView(R.id.ivComment);
                // The comment travels on the view's tag, and the click handler reads it back from
                // there.
                ivComment.setTag(comment);
                ivComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断用户是否登录
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(VideoDetailActivity.this);
                            return;
                        }
                        Comment c = (Comment) v.getTag();
                        //回复被点击,准备评论请求关联
                        prepareCommentRequest(c, null, 2, position);
                        showCommentDialog();
                    }
                });

                ImageView ivLike = holder.getView(R.id.ivLike);
                ivLike.setTag(comment);
                if (comment.isLikeStatus()) {
                    ivLike.setImageResource(R.mipmap.learn_newlaud);
                } else {
                    ivLike.setImageResource(R.drawable.learn_newlaud_none);
                }

                ivLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断用户是否登录
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(VideoDetailActivity.this);
                            return;
                        }
                        // The row position is two ahead of the index into comments, so two is
                        // taken off here; showLikeResult reads and toggles comments at this index.
                        likePosition = position - 2;
                        // The request asks for the opposite of the current state, so a liked
                        // comment is sent as an unlike. The local state changes only when
                        // showLikeResult gets a successful answer.
                        if (comment.isLikeStatus()) {
                            // showError("") comes before each presenter request in this class, and
                            // the matching result callbacks call hideLoading.
                            showError("");
                            ((VideoDetailPresenter) presenter).likeComment(UserSession.getInstance().getUser().getDetail().getUserId(), comment.getCommentId(), false);

                        } else {
                            showError("");
                            ((VideoDetailPresenter) presenter).likeComment(UserSession.getInstance().getUser().getDetail().getUserId(), comment.getCommentId(), true);

                        }

                    }
                });


                CircleImageView ivUser = holder.getView(R.id.ivUser);
                // Loads the avatar with Glide when one is set; an empty avatar falls back to the
                // default head image.
                if (!StringUtils.isEmpty(comment.getAvatar())) {
                    Glide.with(VideoDetailActivity.this).load(comment.getAvatar()).into(ivUser);
                } else {
                    ivUser.setImageResource(R.drawable.my_head);
                }

                LinearLayout replyContainer = holder.getView(R.id.llReply);
                // Rows are recycled, so reply views left by an earlier binding are removed before
                // this comment's replies are added.
                replyContainer.removeAllViews();
                if (!CollectionUtil.isEmpty(comment.getCommentReply())) {
                    //添加回复
                    for (CommentReply reply : comment.getCommentReply()) {

                        replyContainer.addView(buildReplyView(comment, reply, position));
                        replyContainer.setVisibility(View.VISIBLE);

                    }
                } else {
                    replyContainer.setVisibility(View.GONE);
                }
            }
        };

        commentList.setIAdapter(commentAdapter);

        //相关视频
        relevantList.setAdapter(relevantAdapter);
    }


    @Override
    protected void initListener() {
        // All of these views go through the single onClick switch below. The share dialog's
        // buttons are registered the same way in initShareDialog.
        collectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        findViewById(R.id.tvComment).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        playIcon.setOnClickListener(this);
        prePlayLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        //注册AppBarLayout状态监听
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset runs from 0 down to minus the total range, and reaching the full
                // range counts as collapsed. For example, with a range of 500, an offset of -500
                // collapses and -300 expands. An offset of exactly 0 or a zero range returns
                // without any change.
                int totalRange = appBarLayout.getTotalScrollRange();
                if (totalRange == 0 || verticalOffset == 0) {
                    return;
                }


                if (Math.abs(verticalOffset) >= totalRange) {
                    if (!isCollapsed) {
                        isCollapsed = true;
                        Log.e(logTag, "状态栏收缩");
                        updateCollapsedState(isCollapsed);
                    }
                } else {
                    if (isCollapsed) {
                        isCollapsed = false;
                        Log.e(logTag, "折叠完毕");
                        updateCollapsedState(isCollapsed);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvComment:
                //判断用户是否登录
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                // Clears any old text and prepares a top-level comment request (type 1) before the
                // dialog opens. The 0 position is not read for that type.
                commentInput.setText("");
                prepareCommentRequest(null, null, 1, 0);
                showCommentDialog();
                break;
            case R.id.ivCollect:
                //判断用户是否登录
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                } else if (collectButton.getTag() != null) {
                    showError("");
                    // The Boolean tag is set in showVideoInfo and holds the current collect state;
                    // until showVideoInfo has run it is null and a tap does nothing.
                    if (!(Boolean) collectButton.getTag()) {
                        ((VideoDetailPresenter) presenter).collectVideo(UserSession.getInstance().getUser().getDetail().getUserId(), videoId, true);
                    } else {
                        ((VideoDetailPresenter) presenter).cancelCollect(UserSession.getInstance().getUser().getDetail().getUserId(), videoId);
                    }
                }
                break;
            case R.id.ivShare: {
                //判断用户是否登录
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }
                // A toolbar share always targets this video. If the details have not loaded yet,
                // nothing opens.
                shareCurrentVideo = true;
                if (videoInfo != null)
                    showShareDialog(videoInfo.getTitle(), videoInfo.getThumb());
            }
            break;
            case R.id.ivWeixin:
                shareTo(ShareHelper.PLATFORM_WEIXIN);
                break;
            case R.id.ivQQ:
                shareTo(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.ivSina:

                shareTo(ShareHelper.PLATFORM_SINA);

                break;
            // Tapping the collapsed title expands the bar, locks it and starts playback. The
            // collapsed state is reset here as well as in the offset listener.
            case R.id.llTitle:
                if (videoInfo != null) {
                    isCollapsed = false;
                    setScrollFlags(true);
                    updateCollapsedState(isCollapsed);
                    appBar.setExpanded(true);
                    startPlay();
                }
                break;

            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
            case R.id.ivCircle:
                shareTo(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivPlayIcon:
                // The bar is locked before startPlay, even though startPlay may return early with
                // no network or wait for the user to confirm.
                setScrollFlags(true);
                startPlay();
                break;

        }

    }

    /**
     * 弹出分享层
     *
     * @param title        分享标题
     * @param thumbImgUrl 分享图片
     */
    private void showShareDialog(String title, String thumbImgUrl) {
        // Fills the share card with the title, the register reward from the user's point rule
        // written with six decimals, and its money value from that reward and the exchange rate.
        // It also adds a QR code of a registration link that carries the user's invite code. The
        // card is then captured into shareBitmap for shareTo, and the dialog opens only after the
        // capture.
        User user = UserSession.getInstance().getUser();
        shareTitleText.setText(title);
        shareElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
        shareMoneyText.setText("ELEC（" + "约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");

        String qrContent = String.format("http://h5.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode());
        // The QR code is 50 dp square. If encoding returns null, the image from the previous share
        // stays in place.
        Bitmap qrcode = QRCodeEncoder.syncEncodeQRCode(qrContent, DensityUtil.dpToPx(this, 50));
        if (qrcode != null) {
            qrCodeImage.setImageBitmap(qrcode);
        }

        // The card needs a thumbnail that is loaded, missing or failed before it is captured; each
        // of the three branches below ends by capturing the card and showing the dialog.
        if (StringUtils.isEmpty(thumbImgUrl)) {
            // With no thumbnail the cover is shrunk to 1 px and hidden, and the layout is captured
            // and the dialog shown at once.
            shareCoverImage.getLayoutParams().width = 1;
            shareCoverImage.getLayoutParams().height = 1;
            shareCoverImage.setVisibility(View.INVISIBLE);
            shareBitmap = ShareBitmaps.captureView(shareLayout);
            shareDialog.show();
        } else {
            shareCoverImage.setVisibility(View.VISIBLE);
            shareCoverImage.getLayoutParams().width = DensityUtil.dpToPx(this, 200);
            shareCoverImage.getLayoutParams().height = DensityUtil.dpToPx(this, 200);
            // Glide loads the thumbnail as a bitmap, so the card is captured only after the image
            // is in the view.
            Glide.with(this).load(thumbImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A thumbnail that fails to load is left out of the card, as a missing one is.
                    shareCoverImage.setVisibility(View.INVISIBLE);
                    shareBitmap = ShareBitmaps.captureView(shareLayout);
                    shareDialog.show();
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    shareCoverImage.setImageBitmap(resource);
                    // The capture runs on a new thread. The dialog is shown back on the UI thread,
                    // and only if a bitmap was produced.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareBitmap = ShareBitmaps.captureView(shareLayout);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (shareBitmap != null)
                                        shareDialog.show();
                                }
                            });
                        }
                    }).start();
                }
            });
        }
    }


    /**
     * 继续播放
     */
    private void startPlay() {
        // Connection type 1 plays at once. Any other type first asks for confirmation, and the
        // cover layer is hidden only once playback actually starts.
        if (!SystemInfo.isNetworkConnected()) {
            showNotice("当前网络连接不可用, 请稍后再试");
            return;
        } else if (ChainApplication.getInstance().getConnectionType() != 1) {
            showDismissableDialog("提示", "当前非WIFI网络, 继续播放可能产生流量费用,是否继续播放?", "继续播放", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prePlayLayout.setVisibility(View.GONE);
                    // hasPlayStarted chooses between resuming the current position and starting
                    // from the beginning.
                    if (hasPlayStarted)
                        videoPlayer.onVideoResume();
                    else
                        videoPlayer.startPlayLogic();
                }
            }, null, null);
        } else {
            prePlayLayout.setVisibility(View.GONE);
            if (hasPlayStarted)
                videoPlayer.onVideoResume();
            else
                videoPlayer.startPlayLogic();
        }
    }


    /**
     * 更新标题栏折叠状态
     *
     * @param collapsed
     */
    private void updateCollapsedState(boolean collapsed) {
        // The collapsed bar shows the title row and one back icon, and the expanded bar uses the
        // other icon. INVISIBLE hides the title but keeps its space in the layout.
        if (collapsed) {
            Log.e(logTag, "isCollapsed--收缩-" + collapsed);
            titleLayout.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.learn_back);
        } else {
            Log.e(logTag, "isCollapsed--展开-" + collapsed);
            titleLayout.setVisibility(View.INVISIBLE);
            backButton.setImageResource(R.drawable.video_back);
        }
    }

    /**
     * 准备评论关联
     *
     * @param comment 评论
     * @param reply   评论最新回复
     * @param type    评论类型
     */
    private void prepareCommentRequest(Comment comment, CommentReply reply, int type, int position) {
        // Kept for showCommentResponse and showReply, which take two off it to find the comment
        // that receives the new reply.
        commentPosition = position;
        CommentRequest commentRequest = new CommentRequest();
        commentRequest.setType("VIDEO");
        commentRequest.setDetailId(videoId);
        commentRequest.setAccountId(UserSession.getInstance().getUser().getDetail().getUserId());
        // A single draft object is reused. Its target and author are set here, its content at
        // submit, and showCommentResponse or showReply read it back.
        if (replyDraft == null) {
            replyDraft = new CommentReply();
        }

        // Types: 1 is a top-level comment, 2 a reply to a comment and 3 a reply to a reply. Type 3
        // reads both arguments: the comment gives replyTo, and the reply gives lastReplyTo and the
        // account that is mentioned.
        if (1 == type) {
            //1-评论视频
            commentInput.setHint("有何高见，展开讲讲");
            commentRequest = new CommentRequest();
            commentRequest.setCommentType(1);
            commentRequest.setDetailId(videoId);
            commentRequest.setAccountId(UserSession.getInstance().getUser().getDetail().getUserId());

            commentType = 1;
        } else if (2 == type && comment != null) {
            //2-评论回复
            String nickname = StringUtils.isEmpty(comment.getNickname()) ? "" : comment.getNickname();
            commentInput.setHint(getResources().getString(R.string.reply) + nickname);
            commentRequest.setCommentType(2);
            commentType = 2;
            commentRequest.setLastReplyTo(comment.getCommentId());
            commentRequest.setReplyTo(comment.getCommentId());
            commentRequest.setAtAccountId(comment.getUserId());
            replyDraft.setToNickname(comment.getNickname());

        } else if (3 == type) {
            //3-回复回复
            String nickname = StringUtils.isEmpty(reply.getNickname()) ? "" : reply.getNickname();
            commentInput.setHint(getResources().getString(R.string.reply) + nickname);
            commentInput.setHint(getResources().getString(R.string.reply) + reply.getNickname());
            commentRequest.setLastReplyTo(reply.getReplyId());
            commentRequest.setCommentType(3);
            commentRequest.setAtAccountId(reply.getUserId());
            commentRequest.setReplyTo(comment.getCommentId());
            commentType = 3;
            replyDraft.setToNickname(reply.getNickname());
        }

        // The draft's author is the logged-in user for every type, so a reply shown before the
        // next reload carries that user's name.
        replyDraft.setUserId(UserSession.getInstance().getUser().getDetail().getUserId());
        replyDraft.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
        // The request stays on the input's tag until submit reads it, so this method must run
        // before the dialog can send anything.
        commentInput.setTag(commentRequest);
    }

    /**
     * 展示评论弹层
     */
    private void showCommentDialog() {
        // Shows the dialog, then waits 600 ms on a Timer thread before asking for the keyboard, so
        // the input is already in a visible window when the request is made.
        commentDialog.show();
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, 0);
            }

        }, 600);
    }

    /**
     * 评论回复视图构造
     *
     * @param comment 评论
     * @param reply   回复
     * @return
     */
    private TextView buildReplyView(final Comment comment, final CommentReply reply, final int position) {
        // Builds one reply line as HTML: the nickname, then the reply string and the target
        // nickname when both names are non-empty and differ, then ": " and the content. All user
        // text is html-encoded. For example, A replying to B with hi gives "A <reply>B: hi", and
        // if the target is A the middle part is left out.
        TextView replyView = (TextView) View.inflate(this, R.layout.layout_article_comment, null);
        StringBuilder replyText = new StringBuilder();
        replyText.append(wrapWithColor(R.color.black2,
                TextUtils.htmlEncode(reply.getNickname() + " ")));
        if (comment != null && reply != null) {
            if (!StringUtils.isEmpty(reply.getToNickname()) && !StringUtils.isEmpty(reply.getNickname()) && !reply.getNickname().equals(reply.getToNickname())) {
                replyText.append(wrapWithColor(R.color.commentColor,
                        getString(R.string.reply) + TextUtils.htmlEncode(reply.getToNickname())));
            }
        }
        replyText.append(": ");
        replyText.append
                (wrapWithColor(R.color.tab_unselect, TextUtils.htmlEncode(StringUtils.nullToEmpty
                        (reply.getContent()))));
        replyView.setText(Html.fromHtml(replyText.toString()));
        replyView.setMovementMethod(LinkMovementMethod.getInstance());
        // The comment and the reply travel on keyed tags. A tap reads them back to open a type 3
        // reply that keeps the row position.
        replyView.setTag(R.id.article_comment_info, comment);
        replyView.setTag(R.id.article_comment_replys, reply);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户是否登录
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(VideoDetailActivity.this);
                    return;
                }
                Comment commentInfo = (Comment) v.getTag(R.id.article_comment_info);
                CommentReply replys = (CommentReply) v.getTag(R.id.article_comment_replys);
                prepareCommentRequest(commentInfo, replys, 3, position);
                showCommentDialog();

            }
        });

        return replyView;
    }

    private void initCommentDialog() {
        // The dialog fills the screen width at 166.5 dp high and sits at the bottom of the screen.
        // A tap outside it or the back key cancels it.
        commentDialog = new Dialog(this, R.style.customDialog);

        commentDialog.setContentView(R.layout.dialog_comment_input);

        TextView tv_submit = commentDialog.findViewById(R.id.tvPublish);
        commentInput = commentDialog.findViewById(R.id.etComment);

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击软键盘上的发送按钮后提交评论
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    //验证输入框内容
                    String commentText = commentInput.getText().toString();
                    if (!StringUtils.isEmpty(commentText)) {
                        CommentRequest request = (CommentRequest) commentInput.getTag();
                        //更新回复草稿
                        replyDraft.setContent(commentInput.getText().toString());
                        request.setContent(commentInput.getText().toString());
                        ((VideoDetailPresenter) presenter).addComment(request);
                        commentDialog.dismiss();

                        return true;
                    } else {
                        commentInput.setText("");
                        showNotice("请输入内容");

                    }

                }
                // Returning false lets the editor handle other actions and an empty send in its
                // default way.
                return false;
            }

        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            // The publish button follows the same steps as the keyboard's send action.
            void doClick() {
                String commentText = commentInput.getText().toString();
                if (!StringUtils.isEmpty(commentText)) {
                    CommentRequest request = (CommentRequest) commentInput.getTag();
                    //更新回复草稿
                    replyDraft.setContent(commentInput.getText().toString());
                    request.setContent(commentInput.getText().toString());
                    ((VideoDetailPresenter) presenter).addComment(request);
                    commentDialog.dismiss();
                } else {
                    commentInput.setText("");
                    showNotice("请输入内容");
                }
            }

            @Override
            public void onClick(View v) {
                doClick();
            }
        });

        commentDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();

            }
        });

        WindowManager.LayoutParams dialogWindowAttributes = commentDialog
                .getWindow().getAttributes();
        dialogWindowAttributes.width = ChainApplication.getInstance().getScreenWidth();
        dialogWindowAttributes.height = DensityUtil.dpToPx(this, 166.5f);
        commentDialog.getWindow().setAttributes(dialogWindowAttributes);

        // 设置属性
        commentDialog.setCancelable(true); // 点击黑色区域时能取消dialog
        commentDialog.setCanceledOnTouchOutside(true);

        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 为文字添加颜色
     *
     * @param color 颜色
     * @param text  文本值
     * @return
     */
    public String wrapWithColor(int color, String text) {
        // getColor returns an ARGB int, and %X prints it in hex, for example FF333333.
        // substring(2) drops the alpha byte, which leaves 333333 for the HTML font tag.
        String colorTag = "<font color=\"#%s\">";
        colorTag = String.format(colorTag, String.format("%X",
                getResources().getColor(color)).substring(2));
        return colorTag + text + "</font>";
    }

    @Override
    public void showVideoInfo(VideoInfo info) {
        // A null result means the request failed; the notice is shown and the screen keeps its
        // empty state.
        if (info == null) {
            showNotice("网络请求失败, 请稍后重试");
            return;
        }
        this.videoInfo = info;

        //视频标题
        titleText.setText(info.getTitle());

        this.videoInfo = info;
        List<VideoItem> videos = info.getRelevantVideo();

        //相关视频
        relevantAdapter.setData(videos);
        relevantAdapter.notifyDataSetChanged();
        //视频评论
        comments = info.getCommentList() != null ? info.getCommentList() : new ArrayList<Comment>();
        // With no comments, the no-data layout shows and the load-more footer is hidden. Otherwise
        // the reverse happens, and the adapter gets the list itself.
        if (CollectionUtil.isEmpty(comments) || comments.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            loadMoreFooter.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            loadMoreFooter.setVisibility(View.VISIBLE);
        }
        if (!CollectionUtil.isEmpty(comments)) {

            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }

        //视频收藏状态
        collectButton.setTag(info.isCollectStatus());
        if (info.isCollectStatus()) {
            collectButton.setImageResource(R.mipmap.learn_bottom_collect_select);
        } else {
            collectButton.setImageResource(R.drawable.learn_bottom_collect);
        }

        //视频资源
        setupVideoSource(info);
    }

    /**
     * 设置视频数据源
     *
     * @param info 视频信息
     */
    private void setupVideoSource(VideoInfo info) {


        // Sets the cover, the collapsed title and the player source; playback starts here only for
        // connection type 1.
        if (info != null) {
            // Glide shows a placeholder until the cover loads. When the thumbnail is empty, the
            // cover view is left as it is.
            if (!StringUtils.isEmpty(info.getThumb()))
                Glide.with(this).load(info.getThumb()).placeholder(R.drawable.bitmap).into(coverImage);
            ((TextView) titleLayout.findViewById(R.id.tvTitle)).setText(info.getTitle());
            try {
                if (!StringUtils.isEmpty(info.getUrl())) {
                    videoPlayer.setUp(info.getUrl()
                            , false, "");

                    // Only connection type 1 starts playback as soon as the source is set; otherwise
                    // the cover stays until the play icon is tapped.
                    if (ChainApplication.getInstance().getConnectionType() == 1) {
                        prePlayLayout.setVisibility(View.GONE);
                        videoPlayer.startPlayLogic();
                    }
                }

            } catch (NoSuchMethodError err) {
                Log.e(logTag, "" + err.getLocalizedMessage());
            }
        }

    }

    @Override
    public void showCommentResponse(CommentResponse resp) {
        // A null response or a commentId of 0 counts as a failed post, and nothing is added to the
        // list.
        if (resp == null || resp.getCommentId() == 0) {
            showNotice(getString(R.string.publish_comment_fail));
            return;
        }

        // Reply types append a reply built from the draft to the comment at commentPosition minus
        // 2, creating that comment's list if it is null. For example, a tapped row at position 4
        // updates comments[2]. The reply's id is the commentId from the response.
        if (commentType == 2 || commentType == 3) {
            CommentReply reply = new CommentReply();
            reply.setUserId(replyDraft.getUserId());
            reply.setReplyId(resp.getCommentId());
            reply.setNickname(replyDraft.getNickname());
            reply.setToNickname(replyDraft.getToNickname());
            reply.setContent(replyDraft.getContent());
            reply.setUserId(replyDraft.getUserId());
            if (commentAdapter.getData().get(commentPosition - 2).getCommentReply() == null) {
                ArrayList<CommentReply> replies = new ArrayList<CommentReply>();
                commentAdapter.getData().get(commentPosition - 2).setCommentReply(replies);
            }
            commentAdapter.getData().get(commentPosition - 2).getCommentReply().add(reply);
            commentAdapter.notifyDataSetChanged();
        } else {
            //1-评论视频
            Comment comment = new Comment();
            comment.setContent(replyDraft.getContent());
            comment.setUserId(UserSession.getInstance().getUser().getDetail().getUserId());
            comment.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
            comment.setAvatar(UserSession.getInstance().getUser().getDetail().getAvatar());
            comment.setCommentId(resp.getCommentId());
            comment.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comments.add(0, comment);
            commentAdapter.setData(comments);
            commentAdapter.notifyDataSetChanged();
        }

        //提示获得积分
        if (resp.getGetPoint() > 0) {
            pointsDialog.setMessage(getString(R.string.dialog_publish_comment_success));
            pointsDialog.setCoins(resp.getGetPoint());
            pointsDialog.setMoney(resp.getGetPoint(), resp.getExchangeRate());
            pointsDialog.show();
        }
        commentInput.setText("");

        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showReply(CommentResponse resp) {
        if (resp == null || resp.getCommentId() == 0) {
            showNotice(getString(R.string.publish_comment_fail));
            return;
        }
        if (commentType == 2 || commentType == 3) {
            CommentReply reply = new CommentReply();
            reply.setUserId(replyDraft.getUserId());
            reply.setReplyId(resp.getCommentId());
            reply.setNickname(replyDraft.getNickname());
            reply.setToNickname(replyDraft.getToNickname());
            reply.setContent(replyDraft.getContent());
            reply.setUserId(replyDraft.getUserId());
            if (commentAdapter.getData().get(commentPosition - 2).getCommentReply() == null) {
                ArrayList<CommentReply> replies = new ArrayList<CommentReply>();
                commentAdapter.getData().get(commentPosition - 2).setCommentReply(replies);
            }
            commentAdapter.getData().get(commentPosition - 2).getCommentReply().add(reply);
            commentAdapter.notifyDataSetChanged();
        } else {
            //1-评论视频
            Comment comment = new Comment();
            comment.setContent(replyDraft.getContent());
            comment.setUserId(UserSession.getInstance().getUser().getDetail().getUserId());
            comment.setNickname(UserSession.getInstance().getUser().getDetail().getNickname());
            comment.setAvatar(UserSession.getInstance().getUser().getDetail().getAvatar());
            comment.setCommentId(resp.getCommentId());
            comment.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            comments.add(0, comment);
            commentAdapter.setData(comments);
            commentAdapter.notifyItemInserted(0);
        }

        //提示获得积分
        if (resp.getGetPoint() > 0) {
            pointsDialog.setMessage(getString(R.string.dialog_publish_comment_success));
            pointsDialog.setCoins(resp.getGetPoint());
            pointsDialog.setMoney(resp.getGetPoint(), resp.getExchangeRate());
            pointsDialog.show();
        }
        commentInput.setText("");

        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLikeResult(boolean result, String message) {
        hideLoading();
        if (result) {

            if (comments.get(likePosition).isLikeStatus()) {
                showNotice(getString(R.string.cancel_like_success));
            } else {
                showNotice(getString(R.string.like_success));
            }
            comments.get(likePosition).setLikeStatus(!comments.get(likePosition).isLikeStatus());
            commentAdapter.setData(comments);
            commentAdapter.notifyItemChanged(likePosition);
        } else {
            showNotice(message);
        }
    }

    @Override
    public void showCollectPoints(GetPointResult result) {
        hideLoading();
        if (result.isResultStatus()) {

            if (!(Boolean) collectButton.getTag()) {
                if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                    int point = result.getResultData().getGetPoint();
                    pointsDialog.setMessage(getString(R.string.dialog_collect_video_success));
                    pointsDialog.setCoins(point);
                    pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                    pointsDialog.show();
                } else {
                    showNotice(getString(R.string.dialog_collect_video_success));
                }

                collectButton.setImageResource(R.mipmap.learn_bottom_collect_select);
                collectButton.setTag(Boolean.valueOf(true));
                setResult(RESULT_CANCELED);

            } else {
                showNotice(getString(R.string.cancel_collect_success));
                collectButton.setImageResource(R.drawable.learn_bottom_collect);
                collectButton.setTag(Boolean.valueOf(false));
            }
        } else {
            showNotice(result.getErrorMessage());
        }
    }

    @Override
    public void showCollectCanceled(boolean canceled) {
        hideLoading();
        if (canceled) {
            setResult(RESULT_OK, new Intent().putExtra("videoId", videoId));
            showNotice(getString(R.string.cancel_collect_success));
            collectButton.setImageResource(R.drawable.learn_bottom_collect);
            collectButton.setTag(Boolean.valueOf(false));
        }
    }

    @Override
    public void showSharePoints(GetPointResult result) {
        try {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                pointsDialog.setMessage(getString(R.string.dialog_share_video_success));
                pointsDialog.setMoney(point, result.getResultData().getExchangeRate());
                pointsDialog.setCoins(point);
                pointsDialog.show();
                // A related video's share takes the reward off its remaining ELEC, floored at 0.
                // For example remain 3.5 and point 5 gives 0.
                if (!shareCurrentVideo) {
                    // Uses the point value that is already shown in the dialog above.
                    double remain = selectedVideoItem.getRemain() - point;
                    if (remain < 0) {
                        remain = 0;
                    }
                    selectedVideoItem.setRemain(remain);
                    relevantAdapter.notifyDataSetChanged();
                }

            } else {
                showNotice(getString(R.string.dialog_share_video_success));
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_video_success));
        }
    }

    @Override
    public void showComments(List<Comment> comments) {
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        if (CollectionUtil.isEmpty(comments)) {
            if (!CollectionUtil.isEmpty(commentAdapter.getData())) {
                loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
            }
            return;
        }

        this.comments.addAll(comments);
        commentAdapter.setData(this.comments);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        getCurrentPlayer().onVideoPause();
        super.onPause();
        isPaused = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        getCurrentPlayer().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        if (statusBarConfig != null) {
            statusBarConfig.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isPrepared && !isPaused) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils);
        }
    }


    //软键盘收起时关闭评论弹框
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1 so that the first layout pass is always checked.
        private int lastKeyboardHeight = -1;

        @Override
        public void onGlobalLayout() {
            Rect visibleDisplayFrame = new Rect();
            contentView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
            // A frame that starts at the top of the window still includes the status bar, so
            // statusBarHeight is subtracted to get the visible height.
            int visibleHeight = visibleDisplayFrame.top == 0 ? visibleDisplayFrame.bottom - statusBarHeight : visibleDisplayFrame.bottom - visibleDisplayFrame.top;
            int totalHeight = contentView.getHeight();
            int heightDifference = totalHeight - visibleDisplayFrame.bottom;
            // Acts only when the gap below the visible frame changes. For example, a visible
            // height of 1900 in a 2000 px view gives 0.95, which is above 0.80 and closes the
            // comment dialog because the keyboard is taken as gone; 1100 gives 0.55 and keeps it
            // open.
            if (lastKeyboardHeight != heightDifference) {
                double visibleRate = (double) visibleHeight / totalHeight;
                boolean visible = visibleRate > 0.80;
                if (visible) {
                    commentDialog.dismiss();
                }
            }
            lastKeyboardHeight = heightDifference;
        }
    };
    /**
     * Read by the keyboard listener for frames that start at the top of the window; set in
     * initView.
     */
    private int statusBarHeight = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so it is active only while the
        // screen is visible.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    private void initShareDialog() {
        // The dialog fills the screen width. Its title is as wide as the screen minus 140 dp, and
        // its card layout is what showShareDialog captures.
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_audio);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);

        // 设置属性
        WindowManager.LayoutParams dialogWindowAttributes = shareDialog
                .getWindow().getAttributes();
        dialogWindowAttributes.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(dialogWindowAttributes);

        shareTitleText = shareDialog.findViewById(R.id.tvAudioTitle);
        shareTitleText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(this, 140);
        shareCoverImage = shareDialog.findViewById(R.id.ivAudioPicture);
        shareElecText = shareDialog.findViewById(R.id.tvShareElec);
        shareMoneyText = shareDialog.findViewById(R.id.tvShareMoney);
        qrCodeImage = shareDialog.findViewById(R.id.ivAudioQrCode);
        shareLayout = shareDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareLayout);
    }


    @Override
    protected void onDelayedResume() {
        hideLoading();
        setRestarting(false);
        shareDialog.dismiss();
        //分享当前视频或相关视频列表中的视频
        if (shareCurrentVideo) {
            if (videoInfo != null) {
                ((VideoDetailPresenter) presenter).shareVideo(UserSession.getInstance().getUserId(), videoInfo.getVideoId());
            }
        } else {
            if (selectedVideoItem != null) {
                ((VideoDetailPresenter) presenter).shareVideo(UserSession.getInstance().getUserId(), selectedVideoItem.getVideoId());
            }
        }

    }

    /***
     * 分享到指定平台
     *
     * @param platform
     */
    private void shareTo(final String platform) {
        // Sends shareBitmap, which holds whatever showShareDialog captured last, to the chosen
        // platform.
        ShareHelper.getInstance().shareImage(this, shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                // Only the PLATFORM_WEIXIN share sets the restarting flag when the share begins.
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
                showNotice(getString(R.string.share_fail));
                // Error and cancel both clear the restarting flag that a WeChat share sets.
                setRestarting(false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideLoading();
                showNotice(getString(R.string.share_cancel));
                setRestarting(false);
            }
        }, platform);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so that its listener callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadMore() {
        // Stops when the footer refuses to load more or the adapter is empty. A page is requested
        // only when the last visible position is past 1; otherwise the footer is hidden. pageNum
        // is incremented before the request, so the first call asks for page 2.
        if (!loadMoreFooter.canLoadMore() || commentAdapter.getItemCount() <= 0) {
            return;
        }
        if (((LinearLayoutManager) commentList.getLayoutManager()).findLastVisibleItemPosition() > 1) {
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
            ((VideoDetailPresenter) presenter).getCommentList(videoId, ++pageNum);
        } else {
            loadMoreFooter.setVisibility(View.GONE);
        }

    }

}
