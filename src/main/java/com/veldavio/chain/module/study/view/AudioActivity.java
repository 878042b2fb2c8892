/*
 * Shows a paged, refreshable list of audio items for one category, under a header with the
 * category cover, name and description. initData asks AudioIndexPresenter for page 1, and the
 * answers arrive in showAudioIndex, which replaces audioList on page 1 and appends on later pages.
 * Rows open AudioDetailActivity with the whole list, with login and VIP checks for level-1 items.
 * A row's share button renders a card into shareBitmap and opens a platform dialog. After sharing,
 * onDelayedResume requests a status result that returns through showPointResult or
 * showPointDeducted.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.chain.module.study.presenter.AudioIndexPresenter;
import com.veldavio.chain.module.study.view.callback.AudioIndexView;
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
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.common.widget.ImageCacheView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音频列表
 */
public class AudioActivity extends BaseActivity implements AudioIndexView, OnLoadMoreListener, OnRefreshListener {

    /**
     * Root of the share card inside the dialog; this is the view captured into shareBitmap.
     */
    private RelativeLayout shareLayout;

    private BaseRecyclerAdapter<Audio> adapter;
    private IRecyclerView recyclerView;
    /**
     * Page number of the last request sent. showAudioIndex compares it with 1 to choose between
     * replacing and appending, so it must be set before each load call.
     */
    private int currentPage;
    private LoadMoreFooterView footerView;

    private View headerView;

    private ImageCacheView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView reverseButton;
    /**
     * Type id from the last non-null index, forwarded to AudioDetailActivity; it stays 0 until a
     * page arrives.
     */
    private int typeId;

    /**
     * Card image that share() passes to ShareHelper; it is reassigned each time a row's share
     * button is pressed.
     */
    private Bitmap shareBitmap;
    /**
     * Category name and thumb from the last index; the header share button returns early while
     * either one is empty.
     */
    private String shareName,shareThumb;

    private Dialog shareDialog;
    private ImageView shareIcon;
    private TextView shareTitleView,shareElecView,shareMoneyView;
    private ImageView sharePictureView,shareQrCodeView;
    /**
     * Audio whose share button was pressed last; onDelayedResume sends its id and
     * showPointDeducted lowers its remain.
     */
    private Audio currentAudio;
    private StudyCategory category;
    /**
     * Chooses which id onDelayedResume sends: the category's typeId when true, currentAudio's id
     * when false.
     */
    private boolean loadFromCategory = false;
    /**
     * List shared by the adapter, the reverse button, play-all and every detail launch; it is null
     * until the first page arrives.
     */
    private List<Audio> audioList;
    /**
     * Category id from the launching intent, or 0 when absent; it is sent with every page request.
     */
    private int categoryId;

    @Override
    protected BasePresenter createPresenter() {
        // Later code casts presenter to AudioIndexPresenter, so this must keep returning that type.
        return newPresenter();
    }

    protected AudioIndexPresenter newPresenter() {
        return new AudioIndexPresenter(this);
    }

    /**
     * Tracks only the state shown on the reverse button; audioList itself is flipped on each
     * press.
     */
    private boolean reversed = false;

    public AudioActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        // initAdapter hands the adapter to recyclerView, so initView must have assigned
        // recyclerView before this line runs.
        initAdapter();
    }

    @Override
    protected void initView() {
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_audio));
        setStatusBarColor(R.color.white);
        pointDialog = new TipsDialog(AudioActivity.this);

        recyclerView = findViewById(R.id.rvItem);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses only while a fling settles and resumes when idle or
                // dragging, so no image requests start mid-fling.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        headerView = View.inflate(this, R.layout.header_audio, null);
        reverseButton = headerView.findViewById(R.id.tvReverse);
        reverseButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(
                headerView);

        //刷新监听。
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        //header 点击


        headerView.findViewById(R.id.tvShare).setOnClickListener(this);

        coverView = headerView.findViewById(R.id.ivCover);
        titleView = headerView.findViewById(R.id.tvTitle);
        descView = headerView.findViewById(R.id.tvDes);

        headerView.findViewById(R.id.tvShare).setOnClickListener(this);

        headerView.findViewById(R.id.tvPlayAll).setOnClickListener(this);

        initShareDialog();
    }

    /**
     * Created in initView; it shows the reward amounts from showPointResult and showPointDeducted.
     */
    private TipsDialog pointDialog;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A missing extra gives 0, and 0 is then sent as the category id.
        categoryId = getIntent().getIntExtra("categoryId", 0);
        //刷新数据
        currentPage = 1;
        showError("");
        ((AudioIndexPresenter) presenter).loadAudioIndex(currentPage, categoryId);
    }


    /**
     * Builds the dialog once; its views are reused and rewritten for each share.
     */
    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_audio);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);

        reverseButton.setOnClickListener(this);

        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);

        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        // Makes the dialog as wide as the screen.
        lp.width = ChainApplication.getInstance().getScreenWidth(); //设置宽度
        shareDialog.getWindow().setAttributes(lp);


        shareTitleView = shareDialog.findViewById(R.id.tvAudioTitle);
        // Sets the title width to the screen width minus 140dp; if 140dp converts to 420px on a
        // 1080px screen, the title gets 660px.
        shareTitleView.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dip2px(this,140);
        sharePictureView = shareDialog.findViewById(R.id.ivAudioPicture);
        shareElecView = shareDialog.findViewById(R.id.tvShareElec);
        shareMoneyView = shareDialog.findViewById(R.id.tvShareMoney);
        shareQrCodeView = shareDialog.findViewById(R.id.ivAudioQrCode);
        shareLayout = shareDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareLayout);

    }

    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<Audio>(this, R.layout.rv_item_audio, new ArrayList<Audio>()) {

            @Override
            protected void convert(ViewHolder holder, Audio audio, final int p) {
                // Rows with an empty title get no binding and no click handlers; showAudioIndex
                // inserts a bare new Audio() when page 1 is empty.
                if (StringUtils.isEmpty(audio.getTitle())) {
                    return;
                }

                TextView shareView = holder.getView(R.id.tvShare);
                TimeCountdownView timeCountdownView = holder.getView(R.id.tcvTime);
                // The countdown gets the remaining amount and the deadline, and rl_show below
                // follows whether the countdown ends up showing.
                timeCountdownView.updateCountdown(audio.getRemain(), audio.getDeadline());
                TextView tv_elec = holder.getView(R.id.tv_elec);
                // Shows the remaining amount with six decimals in a highlighted font colour,
                // between the fixed words.
                tv_elec.setText(Html.fromHtml("剩余" + "<font color=" + "#D89806"+ ">" + DecimalUtil.formatSixDecimals(audio.getRemain()) + "</font>" + "ELEC"));


                shareView.setText(getString(R.string.str_share_des) + getString(R.string.str_elec));
                RelativeLayout rl_show = holder.getView(R.id.rl_show);
                if(timeCountdownView.isShowing()){
                   rl_show.setVisibility(View.VISIBLE);
                }else{
                    rl_show.setVisibility(View.GONE);
                }

                TextView tvAudio = holder.getView(R.id.tvAudio);

                ImageView ivVIP = holder.getView(R.id.ivVIP);
                // Level 1 marks VIP-only audio: the badge shows and the title is indented by seven
                // spaces. Any other level hides the badge.
                if(audio.getLevel()==1){
                    ivVIP.setVisibility(View.VISIBLE);
                    tvAudio.setText("       "+audio.getTitle());
                }else{
                    ivVIP.setVisibility(View.GONE);
                    tvAudio.setText(audio.getTitle());
                }

                FrescoCircleImageView ivAudio = holder.getView(R.id.ivAudio);
                ivAudio.setImageSrc(audio.getThumb());

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Level-1 audio needs a logged-in user whose member level is exactly
                        // "VIP". Otherwise the login screen opens, or a VIP page in
                        // AdvertisementActivity, and the detail screen does not start.
                        if(audio.getLevel()==1) {
                            if (!UserSession.getInstance().isLoggedIn()) {
                                UserSession.getInstance().openLogin(AudioActivity.this);
                                return;
                            }else{
                                if(!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                    Intent intent = new Intent(AudioActivity.this, AdvertisementActivity.class);
                                    intent.putExtra("title",AudioActivity.this.getString(R.string.str_vip_coin));
                                    intent.putExtra("adH5", "http://h5.app.example/#/vip?userId=" + UserSession.getInstance().getUserId());
                                    intent.putExtra("rich_content","");
                                    AudioActivity.this.startActivity(intent);
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(AudioActivity.this, AudioDetailActivity.class);
                        // The detail screen gets the whole list in its current order, which the
                        // reverse button may have flipped.
                        intent.putExtra("listAudio", (Serializable) audioList);
                        intent.putExtra("audioId", audio.getAudioId());
                        // playPos is p - 2, so the row at adapter position 2 maps to list index 0;
                        // this relies on two rows coming before the first audio.
                        intent.putExtra("playPos", p - 2);
                        intent.putExtra("typeId", typeId);
                        startActivity(intent);

                    }
                });

                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs a logged-in user; without one the login screen opens and
                        // no card is built.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(AudioActivity.this);
                            return;
                        }

                        // Makes onDelayedResume report this audio instead of the category.
                        loadFromCategory = false;

                        currentAudio = audio;

                        User user =  UserSession.getInstance().getUser();

                        shareTitleView.setText(currentAudio.getTitle());
                        // The reward shown is the register rule value, and the money line
                        // multiplies it by the user's exchange rate through formatScaledProduct.
                        shareElecView.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                        shareMoneyView.setText("ELEC"+ "（约" + "¥" +DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(),user.getDetail().getExchangeRate())+ "）");

                        // Encodes the user's invite-code link into a QR code 50dp square.
                        Bitmap mBitmap = QRCodeEncoder.syncEncodeQRCode(String
                                .format("http://h5.app.example/#/register?inviteCode=%s",
                                        UserSession.getInstance().getUser().getDetail().getInviteCode()),
                                DensityUtil.dip2px(AudioActivity.this, 50));
                        // If the generation is successful, set the Bitmap
                        if (mBitmap != null) {
                            shareQrCodeView.setImageBitmap(mBitmap);
                        }

                        // Without a thumb, the picture shrinks to 1px and stays INVISIBLE, and the
                        // card is captured and shown at once.
                        if(StringUtils.isEmpty(currentAudio.getThumb())) {
                            sharePictureView.getLayoutParams().width = 1;
                            sharePictureView.getLayoutParams().height = 1;
                            sharePictureView.setVisibility(View.INVISIBLE);
                            shareBitmap = ShareBitmaps.captureView(shareLayout);
                            shareDialog.show();
                        }else {


                            // With a thumb, the picture goes back to 200dp square, which undoes
                            // the 1px shrink left by an earlier share without a thumb.
                            sharePictureView.setVisibility(View.VISIBLE);
                            sharePictureView.getLayoutParams().width = DensityUtil.dip2px(AudioActivity.this, 200);
                            sharePictureView.getLayoutParams().height = DensityUtil.dip2px(AudioActivity.this, 200);

                            Glide.with(AudioActivity.this)
                                    .load(currentAudio.getThumb())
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
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                            sharePictureView.setImageBitmap(resource);

                                            // Captures the card off the UI thread, then shows the
                                            // dialog on the UI thread only if a bitmap came back.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AudioActivity.this.shareBitmap = ShareBitmaps.captureView(shareLayout);
                                                    AudioActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (AudioActivity.this.shareBitmap != null) {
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
                });
            }

        };
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Handles the header buttons, the reverse button and the dialog buttons; all four platform
        // buttons share the current shareBitmap.
        switch (v.getId()) {
            case R.id.ivQQ:
                share(ShareHelper.PLATFORM_QQ);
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

            case R.id.ivCircle:
                share(ShareHelper.PLATFORM_CIRCLE);
                break;

            case R.id.tvShare:
                // Header share needs a logged-in user, then returns early unless both the category
                // name and the thumb have loaded.
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(this);
                    return;
                }

                if(StringUtils.isEmpty(shareName)){
                    return;
                }

                if(StringUtils.isEmpty(shareThumb)){
                    return;
                }

                break;

            case R.id.tvPlayAll: //全部播放

                // Play-all opens the detail screen at position 0 with the first item's id, in the
                // list's current order.
                if(CollectionUtil.isEmpty(audioList) || audioList.size() == 0){
                    return;
                }

                Intent intent = new Intent(this, AudioDetailActivity.class);
                intent.putExtra("listAudio", (Serializable) audioList);
                intent.putExtra("playPos", 0);
                intent.putExtra("audioId", audioList.get(0).getAudioId());
                startActivity(intent);

                break;


            case R.id.tvReverse:
                // Flips audioList in place. Pages loaded later are appended after it. A refresh
                // refills it in server order, while reversed and the button keep their state.
                // Before a first page has arrived there is nothing to flip.
                if (audioList == null) {
                    return;
                }
                reversed = !reversed;

                // The icon and the label follow the new reversed state.
                int iconId = reversed ? R.mipmap.learn_sortingun : R.mipmap.learn_sortingon;
                Drawable drawable = getResources().getDrawable(iconId);
// / 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                reverseButton.setCompoundDrawables(drawable, null, null, null);
                reverseButton.setText(reversed ? "倒序" : "正序");

                Collections.reverse(audioList);//倒序排列

                adapter.setData(audioList);
                adapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    protected void onDelayedResume() {
        // Runs on return to the screen and from share onResult. It clears the loading and
        // restarting state, closes the share dialog, and requests the status result chosen by
        // loadFromCategory; nothing is requested when that category or audio is null.
        hideLoading();
        setRestarting(false);

        shareDialog.dismiss();

        if (loadFromCategory) {
            if (null != category) {
                ((AudioIndexPresenter) presenter).loadStatusResult(UserSession.getInstance().getUserId(), category.getTypeId());
            }
        } else {
            if (null != currentAudio) {
                ((AudioIndexPresenter) presenter).loadStatusResult(UserSession.getInstance().getUserId(), currentAudio.getAudioId());
            }
        }
    }

    /**
     * 分享
     */
    private void share(final String platform) {
        // Only PLATFORM_WEIXIN sets restarting at the start; every outcome clears it, either
        // directly or through onDelayedResume.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share SDK so it can finish the platform callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadMore() {
        // Sends no request while the footer refuses more loading or the list is empty.
        if (!footerView.canLoadMore() || adapter.getItemCount() <= 0) {
            return;
        }

        int lastVisibleItemLoc = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        // A last visible position of 2 or less hides the footer and skips the request.
        if (lastVisibleItemLoc <= 2) {
            footerView.setVisibility(View.GONE);
            return;
        }
        // currentPage goes up before the response arrives, so showAudioIndex sees the page that
        // was asked for.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
        ((AudioIndexPresenter) presenter).loadAudioIndex(++currentPage, categoryId);
    }

    @Override
    public void onRefresh() {
        // Goes back to page 1, so showAudioIndex replaces audioList instead of appending to it.
        currentPage = 1;

        ((AudioIndexPresenter) presenter).loadAudioIndex(currentPage, categoryId);

    }


    @Override
    public void showAudioIndex(AudioIndex index) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);

        // Page 1 stops the refresh spinner and hides the list when the page is empty, then still
        // goes on to refill audioList and the header.
        if (currentPage == 1) {
            recyclerView.setRefreshing(false);
            if (index == null || CollectionUtil.isEmpty(index.getAudioList())) {
                recyclerView.setVisibility(View.GONE);
            }
        } else { //加载更多
            // On later pages, an empty response sets THE_END when rows already exist, then returns
            // without touching the list or the header.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (index == null || CollectionUtil.isEmpty(index.getAudioList())) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }

        // Created lazily, so the reverse and play-all handlers can tell that no page has arrived
        // yet.
        if(null == audioList){
            audioList = new ArrayList<>();
        }

        if (currentPage == 1) {
            audioList.clear();
            if(null != index && !CollectionUtil.isEmpty(index.getAudioList())) {
                audioList.addAll(index.getAudioList());
            }else{
                // An empty page 1 leaves a single bare Audio in the list.
                Audio audio = new Audio();
                audioList.add(audio);
            }
        }else{
            // index is not null here, because the empty later-page case has already returned
            // above.
            audioList.addAll(index.getAudioList());
        }

        adapter.setData(audioList);
        adapter.notifyDataSetChanged();

        // The header and share fields update from any non-null index, including on later pages.
        if (index != null) {
            shareThumb = index.getThumb();
            shareName = index.getName();

            coverView.setImageSrc(index.getThumb());
            titleView.setText(index.getName());
            descView.setText(index.getContent());

            typeId = index.getTypeId();
        }
    }

    @Override
    public void showPointResult(GetPointResult result) {

        try {
            // The reward dialog shows only for a positive point count. Zero, a missing result body
            // or any exception, such as a null result, falls back to a plain notice.
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int getPoint = result.getResultData().getGetPoint();

                pointDialog.setMessage(getString(R.string.dialog_share_audio_success));
                pointDialog.setMoney(getPoint, result.getResultData().getExchangeRate());
                pointDialog.setCoins(getPoint);

                pointDialog.show();
            }else{
                showNotice(getString(R.string.dialog_share_audio_success));
            }
        }catch (Exception e){
            showNotice(getString(R.string.dialog_share_audio_success));
        }

    }

    @Override
    public void showPointDeducted(GetPointResult result){

        try {
            // The reward check and the fallback work as in showPointResult, and this path also
            // deducts from the shared audio.
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int getPoint = result.getResultData().getGetPoint();

                pointDialog.setMessage(getString(R.string.dialog_share_audio_success));
                pointDialog.setMoney(getPoint, result.getResultData().getExchangeRate());
                pointDialog.setCoins(getPoint);

                pointDialog.show();

                // Deducts the points from currentAudio with a floor of zero, so remain 3.5 with 5
                // points gives 0, then redraws the rows.
                double remain = currentAudio.getRemain() - getPoint;
                if(remain < 0){
                    remain = 0;
                }
                currentAudio.setRemain(remain);
                adapter.notifyDataSetChanged();

            }else{
                showNotice(getString(R.string.dialog_share_audio_success));
            }
        }catch (Exception e){
            showNotice(getString(R.string.dialog_share_audio_success));
        }


    }

}
