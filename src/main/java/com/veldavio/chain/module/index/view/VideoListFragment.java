/*
 * Shows a paged list of videos for one typeId and lets the user share any of them as an image card
 * for a reward. VideoListPresenter loads the pages: refresh sets pageNo back to 1, load-more
 * raises it, and showVideoItems either replaces or extends videoList, which backs the adapter. A
 * row's share button fills the card inside shareDialog, captures it into shareBitmap and shows the
 * dialog. The dialog's platform buttons go through onClick to shareTo. After a share, onLazyLoad
 * asks the presenter for the reward, and showPointResult shows it and lowers the remaining amount
 * of selectedVideo, so the share click must have set selectedVideo and shareBitmap first.
 */
package com.veldavio.chain.module.index.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.AttributeSet;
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
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.index.presenter.VideoListPresenter;
import com.veldavio.chain.module.index.view.callback.VideoListView;
import com.veldavio.chain.module.me.model.entity.User;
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
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment receives presenter results as a VideoListView and refresh and load-more events from
 * the IRecyclerView. It is also passed as the click listener for every button in the share dialog.
 */
public class VideoListFragment extends BaseFragment implements VideoListView, OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private LoadMoreFooterView footerView;
    /**
     * Each request asks for 10 items.
     */
    private int pageSize = 10;
    /**
     * The first page is 1. showVideoItems reads this value to decide whether a result replaces the
     * list or is appended to it.
     */
    private int pageNo = 1;
    /**
     * loadData reads this from the arguments, and onRefresh and onLoadMore reuse it, so loadData
     * has to run before either of them sends a request.
     */
    private int typeId;
    /**
     * Holds every page loaded so far, and is handed to the adapter on each update. The adapter is
     * created with its own empty list and has no rows until the first result arrives.
     */
    private List<VideoItem> videoList = new ArrayList<>();

    private Dialog shareDialog;
    private TipsDialog rewardDialog;
    private ImageView coverView;

    private TextView shareTitleView;
    private ImageView audioPictureView;
    private TextView shareElecView;
    private TextView shareMoneyView;
    private ImageView qrCodeView;
    private RelativeLayout shareLayout;
    /**
     * Holds the captured share card that shareTo sends. It is set only by the share-button paths
     * in convert.
     */
    private Bitmap shareBitmap;
    /**
     * The row whose share button was pressed last. onLazyLoad reads it for the video id, and
     * showPointResult lowers its remaining amount.
     */
    private VideoItem selectedVideo;
    private View fragmentView;

    @Override
    public BasePresenter createPresenter() {
        // newPresenter is the only place the presenter is built, so the casts to
        // VideoListPresenter further down depend on it.
        return newPresenter();
    }

    public VideoListPresenter newPresenter(){
        return new VideoListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView =  super.inflateView(inflater, R.layout.fragment_video, container, false);
        setForceReload(true);
        // initView runs before initAdapter because initAdapter reads the load-more footer from
        // recyclerView and attaches the adapter to it.
        initView(fragmentView);
        initAdapter();
        return fragmentView;
    }
    private void initAdapter() {
        // Each bind reads the row's VideoItem. For the top and bottom markers it also reads the
        // fragment's videoList.
        adapter = new BaseRecyclerAdapter<VideoItem>(getActivity(), R.layout.rv_item_video, new ArrayList<VideoItem>()) {
            @Override
            protected void convert(ViewHolder holder, final VideoItem item, final int position) {
                holder.setText(R.id.tv_tilte, item.getTitle());
                TextView mTitle = holder.getView(R.id.tv_tilte);
                ImageView ivVIP = holder.getView(R.id.ivVIP);
                // Level 1 rows show the ivVIP badge, and their title is prefixed with eight spaces
                // to leave room for it. Other rows hide the badge and show the plain title.
                if (item.getLevel() == 1){
                    ivVIP.setVisibility(View.VISIBLE);
                    mTitle.setText("        "+item.getTitle());
                }else{
                    ivVIP.setVisibility(View.GONE);
                    mTitle.setText(item.getTitle());
                }

                final TimeCountdownView view=holder.getView(R.id.tcvTime);
                // The countdown is updated before its isShowing() is read, so the visibility of
                // rl_show below follows the values just bound.
                view.updateCountdown(item.getRemain(),item.getDeadline());
                ((TextView) holder.getView(R.id.tv_elec)).setText(Html.fromHtml("剩余<font color=" + "#D89806" + ">" + DecimalUtil.formatSixDecimals(item.getRemain()) + "</font>ELEC"));
                ((TextView) holder.getView(R.id.tv_share)).setText(getString(R.string.str_share_des)+getString(R.string.str_elec));
                if (view.isShowing()){
                    holder.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.rl_show).setVisibility(View.GONE);
                }
                final TextView mtvShare = holder.getView(R.id.tv_share);
                final TextView mtv_video_time = holder.getView(R.id.tv_video_time);
                // The duration is written as mm:ss. For example, 125 gives minute 2 and seconds 5,
                // so "02:05". Minutes of 100 or more are printed in full, so 6000 gives "100:00".
                // A duration of 0 or 1 shows "00:00".
                if (item.getDuration()>1){
                    int minute=item.getDuration()/60;
                    int seconds=item.getDuration()%60;
                    StringBuffer time =new StringBuffer();
                    if (minute<10){
                        time.append("0"+minute);
                    }else{
                        time.append(minute);
                    }
                    time.append(":");
                    if (seconds<10){
                        time.append("0"+seconds);
                    }else{
                        time.append(seconds);
                    }
                    mtv_video_time.setText(time.toString());
                } else{
                    mtv_video_time.setText("00:00");
                }

                final ImageCacheView ivArticle=holder.getView(R.id.ivArticle);
                ivArticle.setImageSrc(item.getThumb());
                // Thumbnail corners are rounded with a 5dp radius.
                RoundingParams params = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(getActivity(), 5.0F));
                ivArticle.getHierarchy().setRoundingParams(params);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Level 1 videos need a login, then a member level of exactly "VIP". A
                        // non-VIP user is sent to AdvertisementActivity with the VIP page instead
                        // of the video. Rows of any other level open VideoDetailActivity directly.
                        if (item.getLevel() == 1 ){
                            if (!UserSession.getInstance().isLoggedIn()){
                                UserSession.getInstance().openLogin(getActivity());
                            }else if(!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())){
                                Intent intent =new Intent(getActivity(),AdvertisementActivity.class);
                                intent.putExtra("title", getString(R.string.str_vip_coin));
                                intent.putExtra("adH5","http://mobile.example/#/vip?userId="+UserSession.getInstance().getUserId());
                                intent.putExtra("rich_content","");
                                startActivity(intent);

                            } else {
                                Intent intent =new Intent(getActivity(),VideoDetailActivity.class);
                                intent.putExtra("videoId",item.getVideoId());
                                getActivity().startActivity(intent);
                            }
                        }else {
                            Intent intent =new Intent(getActivity(),VideoDetailActivity.class);
                            intent.putExtra("videoId",item.getVideoId());
                            getActivity().startActivity(intent);
                        }

                    }
                });
                mtvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs a login. Otherwise the share card is filled from the
                        // logged-in user's point rule, detail and invite code.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(getActivity());
                        } else {

                            User user = UserSession.getInstance().getUser();
                            // The item is stored before the card is filled, because the reward
                            // request and the remaining-amount update made after the share read
                            // selectedVideo.
                            selectedVideo = item;
                            shareTitleView.setText(selectedVideo.getTitle());
                            shareElecView.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                            // The money text converts the register point amount with the user's
                            // exchange rate. The ELEC figure above it is the same amount shown to
                            // six decimals.
                            shareMoneyView.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
                            // The QR code holds the registration link with the user's invite code
                            // and is 50dp square. If the encoder returns null, qrCodeView keeps
                            // whatever bitmap it showed before.
                            Bitmap qrBitmap= QRCodeEncoder.syncEncodeQRCode(String.format("http://mobile.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dpToPx(getActivity(), 50.0F));
                            if (qrBitmap != null){
                                qrCodeView.setImageBitmap(qrBitmap);
                            }
                            // With no thumbnail, the picture view shrinks to 1x1 and turns
                            // invisible instead of GONE, and the card is captured and shown at
                            // once.
                            if (StringUtils.isEmpty(selectedVideo.getThumb())) {
                                //如果没有图片则隐藏
                                audioPictureView.getLayoutParams().width=1;
                                audioPictureView.getLayoutParams().height=1;
                                audioPictureView.setVisibility(View.INVISIBLE);
                                shareBitmap = ShareBitmaps.captureView(shareLayout);
                                shareDialog.show();
                            } else {
                                // The size is set back to 200dp because an earlier share of a row
                                // with no thumbnail may have shrunk this view to 1x1.
                                audioPictureView.setVisibility(View.VISIBLE);
                                //如果有，则加载图片，加载完成后在子线程截图
                                audioPictureView.getLayoutParams().width= DensityUtil.dpToPx(getActivity(),200.0F);
                                audioPictureView.getLayoutParams().height=DensityUtil.dpToPx(getActivity(),200.0F);

                                // Both callbacks show the dialog only after the card has been
                                // captured, so it never appears with an unfinished picture.
                                Glide.with(getActivity()).load(selectedVideo.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // A thumbnail that fails to load is left out of the card, as a missing one is.
                                        audioPictureView.setVisibility(View.INVISIBLE);
                                        shareBitmap = ShareBitmaps.captureView(shareLayout);
                                        shareDialog.show();
                                    }
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        audioPictureView.setImageBitmap(resource);
                                        // The capture runs on a new thread. The dialog is then
                                        // shown on the UI thread, and only if the capture returned
                                        // a bitmap.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                shareBitmap = ShareBitmaps.captureView(shareLayout);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (shareBitmap != null) {
                                                            shareDialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                });
                            }
                        }
                    }
                });

                if(!CollectionUtil.isEmpty(videoList)) {
                    // 首项显示顶部标记，末项显示底部标记（位置减去 2）
                    TextView tvTop = holder.getView(R.id.tvTop);
                    TextView tvBottom = holder.getView(R.id.tvBottom);
                    // With 10 videos loaded, position 2 shows tvTop and position 11 (2 + 9) shows
                    // tvBottom. If videoList is empty, neither marker is touched.
                    if(position-2==0) {
                        tvTop.setVisibility(View.VISIBLE);
                    }else {
                        tvTop.setVisibility(View.GONE);
                    }
                    if(position-2==videoList.size()-1) {
                        tvBottom.setVisibility(View.VISIBLE);
                    }else {
                        tvBottom.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The footer taken here is the one whose status onRefresh, onLoadMore and showVideoItems
        // change.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);
    }
    private void initView(View rootview) {

        // The share dialog and the reward dialog are built once per view here and reused for every
        // share.
        recyclerView = rootview.findViewById(R.id.rvItem);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        initShareDialog();
        rewardDialog = new TipsDialog(getActivity());
    }
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }
    @Override
    public void loadData() {
        // The fragment expects an arguments bundle with an int under "typeId". The first request
        // always uses the current pageNo, which starts at 1.
        typeId=getArguments().getInt("typeId");
        ((VideoListPresenter) presenter).loadVideoList(pageSize, pageNo, typeId);
    }


    @Override
    public void onRefresh() {
        // Hiding the footer clears any LOADING or THE_END status left by an earlier load-more.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        pageNo = 1;
        ((VideoListPresenter) presenter).loadVideoList(pageSize, pageNo, typeId);
    }

    @Override
    public void onLoadMore() {
        // Nothing is requested unless the footer allows loading and the adapter already has rows.
        // For example, if the last visible position is 2 or less, the footer is hidden and pageNo
        // stays as it is.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager.findLastVisibleItemPosition() > 2) {
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // pageNo is raised before the request, so showVideoItems treats the response as a
                // later page and appends it.
                pageNo++;
                ((VideoListPresenter) presenter).loadVideoList(pageSize, pageNo, typeId);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showVideoItems(List<VideoItem> videoItems) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // On the first page the refresh spinner stops. An empty or null result hides the whole
        // list and returns without clearing videoList.
        if (pageNo == 1) {
            recyclerView.setRefreshing(false);
            if (null == videoItems || videoItems.size() < 1) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            // On a later page the loading footer is cleared first. An empty result marks THE_END,
            // but only if rows are already shown, and nothing is appended.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (CollectionUtil.isEmpty(videoItems)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // The first page replaces the list and later pages are appended. For example, pages of 10,
        // 10 and 4 leave 24 items.
        if (pageNo == 1) {
            videoList.clear();
            videoList.addAll(videoItems);
        } else {
            videoList.addAll(videoItems);
        }

        // The adapter gets videoList itself, so the reward update in showPointResult only needs a
        // notify to redraw the changed remaining amount.
        adapter.setData(videoList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPointResult(GetPointResult result) {
        try {
            // A positive point amount opens the reward dialog with that amount and its money
            // value. Any other result, or any exception here such as a null result, only shows the
            // success notice.
            if (null != result.getResultData() && result.getResultData().getGetPoint() > 0) {
                int point = result.getResultData().getGetPoint();
                rewardDialog.setMessage(getString(R.string.dialog_share_video_success));
                rewardDialog.setMoney(point, result.getResultData().getExchangeRate());
                rewardDialog.setCoins(point);
                rewardDialog.show();
                // The remaining amount is reduced and held at zero. For example, remain 3.5 with 5
                // points gives -1.5, which is stored as 0.
                double remain = selectedVideo.getRemain() - point;
                remain = (remain < 0) ? 0 : remain;
                selectedVideo.setRemain(remain);
                adapter.notifyDataSetChanged();
            } else {
                showNotice(getString(R.string.dialog_share_video_success));
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_video_success));
        }
    }

    /**
     * 懒加載
     */
    @Override
    protected void onLazyLoad() {
        // The pending flag is cleared before the request, and the share dialog is closed,
        // whichever way this method was reached.
        hideLoading();
        setPendingLazyLoad(false);
        shareDialog.dismiss();
        ((VideoListPresenter) presenter).loadShareResult(UserSession.getInstance().getUserId(), selectedVideo.getVideoId());
    }
    private void shareTo(final String platform) {
        // Every callback clears or settles the loading and pending state. A successful result goes
        // straight to onLazyLoad, and error or cancel only show a notice.
        ShareHelper.getInstance().shareImage(getActivity(), shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                showError("");
                // Only PLATFORM_WEIXIN sets the pending lazy-load flag when the share starts.
                // Other platforms rely on onResult to request the reward.
                if (ShareHelper.PLATFORM_WEIXIN.equals(platform)) {
                    setPendingLazyLoad(true);// 如果是微信分享,设置从新加載
                }
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                onLazyLoad();
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                hideLoading();
                showNotice(getString(R.string.share_fail));
                setPendingLazyLoad(false);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                hideLoading();
                showNotice(getString(R.string.share_cancel));
                setPendingLazyLoad(false);
            }
        }, platform);
    }
    private void initShareDialog() {
        // The dialog is cancelable by touching outside it, and its window is set to the full
        // screen width.
        shareDialog = new Dialog(getActivity(), R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_audio);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(params);
        shareTitleView = shareDialog.findViewById(R.id.tvAudioTitle);
        // The title is limited to the screen width minus 140dp.
        shareTitleView.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 140.0F);
        audioPictureView = shareDialog.findViewById(R.id.ivAudioPicture);
        shareElecView = shareDialog.findViewById(R.id.tvShareElec);
        shareMoneyView = shareDialog.findViewById(R.id.tvShareMoney);
        qrCodeView = shareDialog.findViewById(R.id.ivAudioQrCode);
        // The views stored as fields here are the ones the share click fills. shareLayout is the
        // part that ShareBitmaps captures.
        shareLayout = shareDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareLayout);
    }
    @Override
    public void onClick(View v) {
        // Each platform button sends the same shareBitmap through shareTo. tvCancel only closes
        // the dialog.
        switch (v.getId()) {
            case R.id.ivWeixin: {
                shareTo(ShareHelper.PLATFORM_WEIXIN);
                break;
            }
            case R.id.ivQQ: {
                shareTo(ShareHelper.PLATFORM_QQ);
                break;
            }
            case R.id.ivSina: {
                shareTo(ShareHelper.PLATFORM_SINA);
                break;
            }
            case R.id.tvCancel: {
                shareDialog.dismiss();
                break;
            }
            case R.id.ivCircle: {
                shareTo(ShareHelper.PLATFORM_CIRCLE);
                break;
            }
        }
    }
}
