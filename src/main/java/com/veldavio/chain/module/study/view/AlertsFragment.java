/*
 * Shows a paged feed of flash alerts for one study category and lets a logged-in user share an
 * alert as an image card to earn points. The presenter sends pages of ten to showAlerts, which
 * replaces the list on page 1 and appends on later pages. onRefresh and the local
 * ACTION_ALERT_NOTIFY broadcast reload page 1. A Handler task calls loadSystemTime every minute
 * with the last requestTime, and showSystemTime turns the returned count into a new-message
 * banner. Tapping share fills a dialog card and captures it as shareBitmap; a successful share
 * asks for points, and showPointResult lowers that alert's remaining ELEC.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.ExpandableTextView;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.SystemTime;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.AlertsResultData;
import com.veldavio.chain.module.study.model.entity.AlertsResultFlash;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.chain.module.study.presenter.StudyHomePresenter;
import com.veldavio.chain.module.study.view.callback.HomeView;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.ShareBitmaps;
import com.veldavio.chain.util.ShareHelper;
import com.veldavio.chain.util.TimeUtils;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 快讯
 */
public class AlertsFragment extends BaseFragment implements HomeView, OnLoadMoreListener, OnRefreshListener {
    private static final String TAG = "AlertsFragment";

    /**
     * Banner showing how many new alerts the last poll reported; onRefresh hides it again.
     */
    private TextView newMessageView;

    private View contentView;
    /**
     * Sticky date header above the list, kept in step with the first visible row by the scroll
     * listener and with the first alert after page 1 loads.
     */
    private TextView weekView;
    /**
     * Page number sent to loadAlerts: 1 replaces the list and higher values append. onRefresh
     * resets it, and onLoadMore increments it before the request.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter itself through setData; convert and the scroll listener
     * index into it directly with a position offset.
     */
    private List<AlertsResultFlash> flashes = new ArrayList<>();
    private IRecyclerView recyclerView;
    private StudyCategory category;
    private LoadMoreFooterView footerView;
    private BaseRecyclerAdapter<AlertsResultFlash> adapter;
    private TipsDialog rewardDialog;
    private int selectedPosition = -1;

    /**
     * Local broadcast action that makes the fragment reload page 1; AlertsReceiver listens for it
     * through LocalBroadcastManager.
     */
    public final static String ACTION_ALERT_NOTIFY = "action_alert_notify";

    private Dialog shareDialog;
    private RelativeLayout shareLayout;

    private TextView shareTitleView;
    private TextView shareTimeView;
    private TextView shareDesView;
    private ImageView sharePictureView;
    private TextView shareElecView;
    private TextView shareMoneyView;
    private ImageView qrCodeView;
    private int shareFlash;

    /**
     * Image of the share card captured from shareLayout; the platform buttons send whichever card
     * was captured last.
     */
    private Bitmap shareBitmap;
    /**
     * Time marker sent with each poll. showAlerts copies systemRequestTime into it, then replaces
     * it with the response's own requestTime when the response is non-null; until then it is empty
     * and the poll sends the current time.
     */
    private String requestTime;
    private Handler refreshHandler;
    /**
     * requestTime reported by the latest poll, copied into requestTime when a page arrives.
     */
    private String systemRequestTime;
    private AlertsReceiver receiver;
    /**
     * Alert whose share button was tapped last; the points request and the remainder update in
     * showPointResult both target it.
     */
    private AlertsResultFlash selectedFlash;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter; later code casts presenter to StudyHomePresenter, so whatever
        // is returned must be one.
        return newPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.inflateView(inflater, R.layout.fragment_alerts, container, false);
        setForceReload(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // category must be supplied here, because every loadAlerts call reads
            // category.getTypeId().
            category = (StudyCategory) bundle.getSerializable("studyCategory");
        }
        // initViews runs first because initAdapter attaches the adapter to recyclerView, which
        // initViews looks up.
        initViews(contentView);
        initAdapter();

        // Both branches post the first poll after 10 ms, so the new-message check starts almost at
        // once; the task then reschedules itself.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
            refreshHandler.postDelayed(refreshTask, 10);
        } else {
            refreshHandler.postDelayed(refreshTask, 10);
        }
        // The receiver is registered once, on the view's context, and unregistered in onDestroy.
        // Each ACTION_ALERT_NOTIFY broadcast triggers a full refresh.
        if (receiver == null) {
            receiver = new AlertsReceiver();
            IntentFilter filter = new IntentFilter(ACTION_ALERT_NOTIFY);
            LocalBroadcastManager.getInstance(contentView.getContext()).registerReceiver(receiver, filter);
        }
        return contentView;
    }

    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<AlertsResultFlash>(getActivity(), R.layout.rv_item_alerts, new ArrayList<AlertsResultFlash>()) {
            @Override
            protected void convert(final ViewHolder holder, final AlertsResultFlash item, final int position) {
                final TimeCountdownView tcvTime = holder.getView(R.id.tcvTime);

                // The countdown is updated first because the rl_show visibility below depends on
                // whether the countdown view is showing afterwards.
                tcvTime.updateCountdown(item.getRemain(), item.getDeadline());
                final TextView tvElec = holder.getView(R.id.tv_elec);

                // Renders 剩余, then the remainder to six decimals in gold, then ELEC.
                tvElec.setText(Html.fromHtml("剩余" + "<font color=#D89806>" + DecimalUtil.formatSixDecimals(item.getRemain()) + "</font>" + "ELEC"));

                final TextView tvShare = holder.getView(R.id.tvShare);
                tvShare.setText(getString(R.string.str_share_des) + getString(R.string.str_elec));

                if (!tcvTime.isShowing()) {
                    holder.getView(R.id.rl_show).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                }

                holder.setText(R.id.tv_title, item.getTitle());
                ExpandableTextView ctv_collapsed_tv = holder.getView(R.id.ctv_collapsed_tv);
                ctv_collapsed_tv.setText(item.getContent());
                holder.setText(R.id.tv_time, TimeUtils.formatTime(item.getShowTime(), "HH:mm:ss"));


                // Rows with a picture get a fixed 224×120 dp image, set again on each bind; rows
                // without one hide the view.
                if (item.getPicture() != null && !TextUtils.isEmpty(item.getPicture())) {
                    holder.getView(R.id.ivAlerts).setVisibility(View.VISIBLE);
                    ImageCacheView ivAlerts = holder.getView(R.id.ivAlerts);
                    ivAlerts.getLayoutParams().width = DensityUtil.dp2px(getActivity(), 224.0f);
                    ivAlerts.getLayoutParams().height = DensityUtil.dp2px(getActivity(), 120.0f);
                    ivAlerts.setImageSrc(item.getPicture());
                } else {
                    holder.getView(R.id.ivAlerts).setVisibility(View.GONE);
                }

                // Rows at positions 0 to 2 never show a date header; a later row shows it only
                // when its show day differs from flashes.get(position - 3). For example, position
                // 5 is compared with flashes index 2, and the header stays hidden if both fall on
                // the same day.
                if (position > 2) {
                    // Cleared first so a recycled row never keeps a stale date.
                    holder.setText(R.id.tv_week, "");
                    if (TimeUtils.parseTime(flashes.get(position - 3).getShowTime(), "yyyy-MM-dd") != (TimeUtils.parseTime(item.getShowTime(), "yyyy-MM-dd"))) {
                        holder.setText(R.id.tv_week, TimeUtils.formatTime(item.getShowTime(), "yyyy.MM.dd") + "  " + TimeUtils.getWeek(TimeUtils.formatTime(item.getShowTime(), "yyyy-MM-dd")));
                        holder.getView(R.id.tv_week).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_week).setVisibility(View.GONE);
                    }
                } else {
                    holder.getView(R.id.tv_week).setVisibility(View.GONE);
                }

                // Overwritten on every bind, so it holds the position of the row bound most
                // recently.
                selectedPosition = position;

                tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs a logged-in user; otherwise the login screen opens and no
                        // card is prepared.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(getActivity());
                            return;
                        }
                        // Remembered so that the points request after a successful share, and the
                        // remainder update in showPointResult, apply to this alert.
                        selectedFlash = item;
                        User user = UserSession.getInstance().getUser();

                        shareTimeView.setText(selectedFlash.getShowTime());
                        shareTitleView.setText(selectedFlash.getTitle());
                        shareDesView.setText(selectedFlash.getContent());
                        // The card shows the registration reward from the user's point rule and,
                        // in brackets, its approximate yuan value, computed by formatScaledProduct
                        // with the exchange rate.
                        shareElecView.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                        shareMoneyView.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
                        // QR code, 50 dp wide, for the registration invite link carrying the
                        // user's invite code; if encoding returns null the previous code image
                        // stays.
                        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(String.format("http://h5.invite.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dp2px(getActivity(), 50.0f));
                        if (bitmap != null) {
                            qrCodeView.setImageBitmap(bitmap);
                        }

                        // The card is captured only once its content is final: at once when there
                        // is no picture, or in the Glide callbacks after the download finishes or
                        // fails.
                        if (StringUtils.isEmpty(selectedFlash.getPicture())) {

                            // An INVISIBLE view still takes up space, so it is also shrunk to 1×1
                            // px to keep an empty picture area out of the captured card.
                            sharePictureView.getLayoutParams().width = 1;
                            sharePictureView.getLayoutParams().height = 1;
                            sharePictureView.setVisibility(View.INVISIBLE);
                            shareBitmap = ShareBitmaps.captureView(shareLayout);
                            if (shareBitmap != null) {
                                shareDialog.show();
                            }
                        } else {
                            // Size and visibility are restored because the same dialog views are
                            // reused, and an earlier share without a picture may have shrunk them.
                            sharePictureView.setVisibility(View.VISIBLE);
                            sharePictureView.getLayoutParams().width = DensityUtil.dp2px(getActivity(), 224.0f);
                            sharePictureView.getLayoutParams().height = DensityUtil.dp2px(getActivity(), 120.0f);
                            Glide.with(getActivity()).load(selectedFlash.getPicture())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            // A thumbnail that fails to load is left out of the card, as a missing one is.
                                            sharePictureView.setVisibility(View.INVISIBLE);
                                            shareBitmap = ShareBitmaps.captureView(shareLayout);
                                            shareDialog.show();
                                        }
                                        @Override
                                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                            //设置图片
                                            sharePictureView.setImageBitmap(bitmap);

                                            // Captured after setImageBitmap so the picture is part
                                            // of the card; the dialog opens only if the capture
                                            // yields a bitmap.
                                            shareBitmap = ShareBitmaps.captureView(shareLayout);
                                            if (shareBitmap != null) {
                                                shareDialog.show();
                                            }
                                        }
                                    });
                        }

                    }
                });
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    private void initViews(View rootView) {
        weekView = rootView.findViewById(R.id.tv_week_one);
        recyclerView = rootView.findViewById(R.id.rvItem);
        newMessageView = rootView.findViewById(R.id.tvNewMessage);
        // The list's load-more and pull-to-refresh events call onLoadMore and onRefresh.
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setBackgroundResource(R.color.white);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.e(TAG, "newState=" + newState);
                super.onScrollStateChanged(recyclerView, newState);
                // Fresco's pipeline is paused only while a fling settles and resumed when dragging
                // or idle, so images are not fetched for rows flying past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    Log.e(TAG, "firstItemPosition" + firstVisibleItemPosition);
                    // The first visible row is mapped to flashes.get(position - 2), and positions
                    // below 2 leave the header unchanged. For example, first visible position 4
                    // shows flashes index 2 as yyyy.MM.dd, two spaces and the weekday.
                    if (firstVisibleItemPosition >= 2) {
                        String time = TimeUtils.formatTime(flashes.get(firstVisibleItemPosition - 2).getShowTime(), "yyyy.MM.dd");
                        weekView.setText(time + "  " + TimeUtils.getWeek(TimeUtils.formatTime(flashes.get(firstVisibleItemPosition - 2).getShowTime(), "yyyy-MM-dd")));
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rewardDialog = new TipsDialog(getActivity());
        initShareDialog();

        newMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner does not load anything itself; it puts the list into its refreshing
                // state.
                recyclerView.setRefreshing(true);
            }
        });
    }

    /**
     * Factory used by createPresenter; subclasses can override it.
     */
    protected StudyHomePresenter newPresenter() {
        return new StudyHomePresenter(this);
    }

    @Override
    public void loadData() {
        // Requests the current page of ten alerts for this category; unlike onRefresh it does not
        // reset page.
        showError("");
        ((StudyHomePresenter) presenter).loadAlerts("", page, 10, category.getTypeId());
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1: the footer and the banner are hidden, and showAlerts will replace
        // flashes because page is 1.
        showError("");
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((StudyHomePresenter) presenter).loadAlerts("", page, 10, category.getTypeId());
        newMessageView.setVisibility(View.GONE);
    }


    @Override
    public void onLoadMore() {
        // The next page is loaded only when the footer allows it, the adapter has items and the
        // last visible position is beyond 2; otherwise the footer is hidden. For example, with
        // page 3 loaded, scrolling to the end requests page 4.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2) {
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // Advanced before the request so showAlerts sees a page above 1 and appends.
                page++;
                ((StudyHomePresenter) presenter).loadAlerts("", page, 10, category.getTypeId());
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAlerts(AlertsResultData alertsResultData) {
        // Taken from the last poll first, so even an empty response moves the poll's time marker;
        // a non-null response overrides it below.
        requestTime = systemRequestTime;
        hideLoading();

        recyclerView.setVisibility(View.VISIBLE);
        // An empty first page hides the list and returns without clearing flashes. An empty later
        // page ends paging with THE_END, but only when the adapter already holds data.
        if (page == 1) {
            //下拉刷新返回数据后判断是否为空
            recyclerView.setRefreshing(false);
            if (alertsResultData == null || CollectionUtil.isEmpty(alertsResultData.getFlashList())) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (alertsResultData == null || CollectionUtil.isEmpty(alertsResultData.getFlashList())) {
                if (!CollectionUtil.isEmpty(adapter.getData()))
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                return;
            }
        }
        // Page 1 replaces the list and later pages append to it.
        if (page == 1) {
            flashes.clear();
            if (alertsResultData != null && !CollectionUtil.isEmpty(alertsResultData.getFlashList()))
                flashes.addAll(alertsResultData.getFlashList());
            if (flashes.size() > 0) {
                // This raw time is replaced by the formatted date below, since flashes is
                // non-empty here.
                weekView.setText(alertsResultData.getFlashList().get(0).getShowTime());
            }
        } else {
            if (alertsResultData != null && !CollectionUtil.isEmpty(alertsResultData.getFlashList())) {
                flashes.addAll(alertsResultData.getFlashList());
            }
        }
        if (alertsResultData != null) {
            requestTime = alertsResultData.getRequestTime();
            shareFlash = alertsResultData.getShareFlash();
        }

        if (flashes != null && flashes.size() > 0) {
            weekView.setVisibility(View.VISIBLE);
            // Only page 1 resets the header to the first alert's date; after later pages the
            // scroll listener keeps it current.
            if (page == 1) {
                weekView.setText(TimeUtils.formatTime(flashes.get(0).getShowTime(), "yyyy.MM.dd") + "  " + TimeUtils.getWeek(TimeUtils.formatTime(flashes.get(0).getShowTime(), "yyyy-MM-dd")));
            }
        } else {
            weekView.setVisibility(View.GONE);
        }

        // The adapter gets the same flashes list and is fully rebound.
        adapter.setData(flashes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPointResult(GetPointResult result) {
        // With points above zero, the reward dialog shows them and their money value, and the
        // shared alert's remainder drops by the points but not below zero: remain 3.5 with 5
        // points gives 0, and remain 10 with 4 gives 6. With no points, or on any exception such
        // as a null result or no selected alert, only the success notice appears.
        try {
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                rewardDialog.setMessage(getString(R.string.dialog_share_alerts_success));
                rewardDialog.setCoins(point);
                rewardDialog.setMoney(point, result.getResultData().getExchangeRate());
                rewardDialog.show();

                double remain = selectedFlash.getRemain() - point;
                if (remain < 0) {
                    remain = 0;
                }
                selectedFlash.setRemain(remain);

                // Full rebind so the row's countdown and remainder text show the new value.
                adapter.notifyDataSetChanged();
            } else {
                showNotice(getString(R.string.dialog_share_alerts_success));
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_alerts_success));
        }
    }

    @Override
    public void showSystemTime(SystemTime systemTime) {
        // Stored for showAlerts to copy; a count of zero leaves the banner as it is.
        systemRequestTime = systemTime.getRequestTime();
        if (systemTime.getFlashNum() > 0) {
            newMessageView.setText(systemTime.getFlashNum() + "条新快讯");
            newMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void initShareDialog() {
        // Built once for each view creation; its views are kept in fields and refilled for every
        // share.
        shareDialog = new Dialog(getActivity(), R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_alert);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);

        // The four platform icons and the cancel button all go to onClick below.
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);

        WindowManager.LayoutParams layoutParams = shareDialog.getWindow()
                .getAttributes();
        // The dialog spans the full screen width, and the time text gets that width minus 114 dp.
        layoutParams.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(layoutParams);

        shareTitleView = shareDialog.findViewById(R.id.tvShareTitle);
        shareTimeView = shareDialog.findViewById(R.id.tvTime);
        shareTimeView.setVisibility(View.VISIBLE);
        shareTimeView.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(getActivity(), 114.0f);
        shareDesView = shareDialog.findViewById(R.id.tvDes);

        sharePictureView = shareDialog.findViewById(R.id.ivPicture);

        shareElecView = shareDialog.findViewById(R.id.tvElec);
        shareMoneyView = shareDialog.findViewById(R.id.tvMoney);
        qrCodeView = shareDialog.findViewById(R.id.ivQrCode);
        shareLayout = shareDialog.findViewById(R.id.rlShare);
        LayoutUtil.layoutDesMargins(shareLayout);

        shareDialog.findViewById(R.id.viewLine).setVisibility(View.GONE);
    }

    @Override
    protected void onLazyLoad() {
        // Runs after a successful share: onResult calls it directly, and for WeChat onStart also
        // sets the pending lazy-load flag. It clears that flag, closes the dialog and requests
        // points for the selected alert, which come back in showPointResult.
        LogUtil.log("shareSuccess ");

        hideLoading();
        setPendingLazyLoad(false);

        shareDialog.dismiss();
        if (selectedFlash != null) {
            ((StudyHomePresenter) presenter).loadPoints(UserSession.getInstance().getUserId(), selectedFlash.getFlashId());
        }
    }

    private void share(final String platform) {
        // Sends shareBitmap, captured before the dialog opened, to the chosen platform.
        ShareHelper.getInstance().shareImage(getActivity(), shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                // Only WeChat sets the pending lazy load; onError and onCancel clear it again.
                if (ShareHelper.PLATFORM_WEIXIN.equals(platform)) {
                    setPendingLazyLoad(true);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                LogUtil.log("" + platform);
                onLazyLoad();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                hideLoading();
                showNotice(getString(R.string.share_fail));
                setPendingLazyLoad(false);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideLoading();
                showNotice(getString(R.string.share_cancel));
                setPendingLazyLoad(false);
            }
        }, platform);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivWeixin:
                share(ShareHelper.PLATFORM_WEIXIN);
                break;
            case R.id.ivCircle:
                share(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivQQ:
                share(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.ivSina:
                share(ShareHelper.PLATFORM_SINA);
                break;
            case R.id.tvCancel:
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the share SDK, which needs it to finish shares with platforms that return
        // through an activity result.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    // Polls for new alerts once a minute
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Before the first page arrives requestTime is empty, so the current time is sent
            // instead.
            if (TextUtils.isEmpty(requestTime)) {
                ((StudyHomePresenter) presenter).loadSystemTime(String.valueOf(TimeUtils.currentTime()));
            } else {
                ((StudyHomePresenter) presenter).loadSystemTime(requestTime);
            }
            // Reschedules itself every 60 s until onDestroy removes it.
            refreshHandler.postDelayed(this, 60000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the poll loop so it no longer calls the presenter once the fragment is destroyed.
        refreshHandler.removeCallbacks(refreshTask);
        if (contentView != null && receiver != null) {
            LocalBroadcastManager.getInstance(contentView.getContext()).unregisterReceiver(receiver);
        }
    }

    /**
     * Handles the ACTION_ALERT_NOTIFY broadcast registered in onCreateView by reloading page 1
     * through onRefresh.
     */
    class AlertsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_ALERT_NOTIFY.equals(intent.getAction())) {
                onRefresh();
            }
        }

    }
}
