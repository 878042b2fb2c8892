/*
 * Drives the home tab. It inflates the screen, attaches adapters for the banner, icon menu,
 * articles, audio and video categories and store goods, and fills them when the presenter delivers
 * an IndexModel through showIndex. A share tap stores the chosen item in a selected field plus
 * shareType, renders a poster card into shareBitmap and shows a dialog. A platform tap sends that
 * bitmap through ShareHelper, and a finished share is reported back to the presenter, whose reward
 * arrives in showPoints. Sign-in runs through a separate PointPresenter into showPointResult. The
 * cached UserSession user decides most labels.
 */
package com.veldavio.chain.module.index.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.Adverting;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.CommodityTopic;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.IndexAudio;
import com.veldavio.chain.module.index.model.entity.IndexBanner;
import com.veldavio.chain.module.index.model.entity.IndexIcon;
import com.veldavio.chain.module.index.model.entity.IndexModel;
import com.veldavio.chain.module.index.model.entity.IndexVideo;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.index.presenter.IndexPointPresenter;
import com.veldavio.chain.module.index.view.callback.IndexPointView;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.PointPresenter;
import com.veldavio.chain.module.me.view.AssetRecordActivity;
import com.veldavio.chain.module.me.view.InvitationUserActivity;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.me.view.callback.PointView;
import com.veldavio.chain.module.newretail.view.NewRetailDetailActivity;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.module.study.view.AudioActivity;
import com.veldavio.chain.module.study.view.AudioDetailActivity;
import com.veldavio.chain.module.study.view.SearchDetailActivity;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.LayoutUtil;
import com.veldavio.chain.util.ShareBitmaps;
import com.veldavio.chain.util.ShareHelper;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.util.SharedPrefsManager;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.FullListView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.RoundedCornersTransformation;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//首页
public class IndexFragment extends BaseFragment implements IndexPointView, PointView {
    /**
     * Root returned from onCreateView. loadData, refreshUnreadMsg and the lazy lookups for the
     * asset and unread views search it later, so it must be assigned before any of those run.
     */
    private View fragmentView;
    private BGABanner banner; //轮播图
    private FullGridView menuGrid; // icon入口
    private FullListView articleList; //文章列表
    private FullListView audioCategoryList; //音频分类列表
    private FullGridView commodityGrid; //商品推荐列表

    private RelativeLayout shareLayout; //分享布局
    private ImageView pictureView; //文章图片
    private TextView shareTitleText; //文章标题
    private TextView timeText; //时间
    private TextView desText; //简介
    private TextView elecText; //elec
    private TextView moneyText; //折合的人民币
    private ImageView qrCodeView; //二维码
    private Dialog shareArticleDialog; //分享弹窗

    private RelativeLayout shareAudioLayout; //分享音频布局
    private ImageView audioPictureView; //音频图片
    private TextView shareAudioTitleText; //音频标题
    private TextView audioElecText; //elec
    private TextView audioMoneyText; //折合的人民币
    private ImageView audioQrCodeView; //二维码
    private Dialog shareAudioDialog; //分享弹窗

    private CommonAdapter<IndexIcon> menuAdapter; //icon适配器
    private CommonAdapter<Article> articleAdapter; //文章适配器
    private CommonAdapter<IndexAudio> audioAdapter; //音频适配器

    private CommonAdapter<CommodityTopic.Product> commodityAdapter; //商品适配器

    private TextView totalAssetsText; //总资产
    private TextView rmbText; //折合人民币

    private ImageCacheView commodityImage; //商城主题图
    private ImageCacheView bannerImage; //图片
    private ImageCacheView todayOneImage, todayTwoImage; //今日推荐图片一、二
    private ImageCacheView memberImage; //优质首发图片
    private ImageCacheView topicImage; //专题约惠图片
    private TextView signText; //签到
    private LinearLayout todayLayout; //今日推荐
    private TextView todayTitleText, todayDesText; //标题、描述
    private LinearLayout memberLayout; //优质首发
    private TextView memberTitleText, memberDesText; //标题、描述
    private LinearLayout topicLayout; //专题约惠
    private TextView topicTitleText, topicDesText; //标题、描述
    private TextView goodTitleText; //物品标题
    private Dialog signDialog; //签到弹窗
    private TextView daysSignText, sevenSignText; //每日签到说明、7天累计签到送xxx
    private GridView signGrid; //签到列表
    private CommonAdapter<String> signAdapter; //签到适配器
    private TextView signButton; //签到按钮

    private TipsDialog rewardDialog; //积分获取弹框
    private PointPresenter signPresenter; //签到获取积分

    /**
     * Poster bitmap captured from shareLayout or shareAudioLayout by the most recent share tap, of
     * whatever kind. shareTo sends whatever this field holds at the moment a platform icon is
     * tapped.
     */
    private Bitmap shareBitmap; //分享的图片
    private boolean isLoading = false;
    /**
     * Decides which dialog tvCancel and onLazyLoad dismiss, which presenter share call onLazyLoad
     * makes, and which message showPoints shows. AUDIO and VIDEO both map to shareAudioDialog.
     * Every share tap overwrites it before the card is filled in.
     */
    private String shareType = "ARTICLE"; //ARTICLE: 文章, AUDIO：音频, VIDEO：视频

    private RelativeLayout searchLayout; //搜索布局
    private ImageView searchIcon; //搜索
    private RelativeLayout messageLayout; //消息布局
    private ImageView messageIcon; //消息
    private TextView unreadMsgText; //消息个数

    /**
     * Edge length in pixels of the square partition images. It is computed in showIndex before
     * bindTodayTopic, bindMemberTopic and bindTopicSection read it. The commodity adapter declares
     * its own local with the same name and does not touch this field.
     */
    private int itemWidth;
    //今日推荐、优质首发、专题约惠分区
    private List<CommodityTopic> partitionTopics;
    /**
     * Backs the goods title, the goods grid and the more-goods button. The tvMoreCommodity branch
     * of onClick does nothing while this is null.
     */
    private CommodityTopic goodsTopic; //商品
    /**
     * Latest payload passed to showIndex. Banner clicks and the article footer read their lists
     * from here when they run, not from what the row was bound with, so they always follow the
     * newest data.
     */
    private IndexModel indexModel;
    /**
     * Last article whose share button was tapped. With selectedAudio and selectedVideo, it is what
     * onLazyLoad reports for the matching shareType; a null selection skips the report.
     */
    private Article selectedArticle;
    private Audio selectedAudio;
    private VideoItem selectedVideo;
    private List<Audio> audioList;
    private CommonAdapter<IndexVideo> videoAdapter;
    private FullListView videoCategoryList;
    /**
     * Store banner behind ivCommodity. onClick ignores taps on that image while this is null.
     */
    private Adverting advert;

    @Override
    protected BasePresenter createPresenter() {
        // The object returned here is cast to IndexPointPresenter in onResume, setUserVisibleHint
        // and onLazyLoad, so it must stay of that type.
        return newIndexPresenter();
    }

    /**
     * Override point for the index presenter. It receives this fragment, which implements
     * IndexPointView, so callbacks such as showIndex and showPoints land here; any override must
     * still return an IndexPointPresenter.
     */
    protected IndexPointPresenter newIndexPresenter() {
        return new IndexPointPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = super.inflateView(inflater, R.layout.fragment_index, container, false);
        setForceReload(false);
        // Views and the three dialogs must exist before initAdapters runs, because that method
        // attaches adapters to the grids and lists found by this call.
        bindIndexViews(fragmentView);
        initAdapters();
        // Starts listening for updateSystemMsg on the host activity. unregisterMsgReceiver in
        // onDestroy is the matching removal.
        registerMsgReceiver();
        return fragmentView;
    }

    @Override
    public void loadData() {
        if (isLoading) {
            showError("");
            isLoading = true;
        }
        // Refreshes the id that later getIndexDetail calls read from currentUserId.
        currentUserId = UserSession.getInstance().getUserId();
        // The asset views are looked up again only when the fields are still null, so a repeated
        // load reuses the views bound in bindIndexViews.
        if (null == totalAssetsText) {
            totalAssetsText = fragmentView.findViewById(R.id.tvTotalAssets);
            totalAssetsText.setOnClickListener(this);
        }
        if (null == rmbText) {
            rmbText = fragmentView.findViewById(R.id.tvRmb);
        }
    }

    @Override
    public void onResume() {
        // Every resume re-requests the index for the current session user, so a login or logout
        // made on another screen shows up when this tab returns. The answer comes back through
        // showIndex.
        super.onResume();
        currentUserId = UserSession.getInstance().getUserId();
        ((IndexPointPresenter) presenter).getIndexDetail(currentUserId);
        // Re-reads the stored unread flag, which msgReceiver may have set while the screen was
        // away.
        refreshUnreadMsg();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also refetches whenever the tab becomes visible inside a pager. The presenter check is
        // needed because the framework may deliver this hint before the fragment has created its
        // presenter.
        if (isVisibleToUser) {
            currentUserId = UserSession.getInstance().getUserId();
            if (presenter != null) {
                ((IndexPointPresenter) presenter).getIndexDetail(currentUserId);
            }
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * 更新系统消息提醒
     */
    private void refreshUnreadMsg() {
        if (UserSession.getInstance().isLoggedIn()) {
            // The flag is stored per user under hasSystemMsg followed by the user id, and
            // msgReceiver writes it. A missing key reads as false, so the badge stays hidden by
            // default.
            boolean hasSystemMsg = SharedPrefsManager.getInstance().getBoolean("hasSystemMsg" + UserSession.getInstance().getUserId(), false);
            // Lazy lookup in case bindIndexViews has not run or did not find the view.
            if (unreadMsgText == null) {
                unreadMsgText = fragmentView.findViewById(R.id.tvUnreadMsg);
            }
            if (hasSystemMsg) {
                unreadMsgText.setVisibility(View.VISIBLE);
            } else {
                unreadMsgText.setVisibility(View.GONE);
            }
        } else {
            unreadMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every home view and routes most clicks to this fragment's onClick. It sizes the banner
     * and store image from the screen width, installs the banner adapter, and builds the sign
     * dialog and both share dialogs. The share taps in the adapters later write into those
     * dialogs' views.
     */
    private void bindIndexViews(View view) {
        TextView titleTextView = view.findViewById(R.id.tvTitle);
        ImageView logoImageView = view.findViewById(R.id.home_logo);
        // The header shows the text title and hides the logo image.
        titleTextView.setVisibility(View.VISIBLE);
        logoImageView.setVisibility(View.GONE);
        menuGrid = view.findViewById(R.id.gvMenu);
        articleList = view.findViewById(R.id.lvArticle);
        audioCategoryList = view.findViewById(R.id.lvAudioCategory);
        videoCategoryList = view.findViewById(R.id.lvVideoCategory);
        commodityGrid = view.findViewById(R.id.gvCommodity);
        banner = view.findViewById(R.id.bgaBanner);
        commodityImage = view.findViewById(R.id.ivCommodity);
        commodityImage.setOnClickListener(this);
        // The height is 40% of the screen width less 32dp. On a 1080-pixel screen where 32dp is 96
        // pixels, (1080 − 96) × 0.4 = 393.6, which the cast truncates to 393.
        commodityImage.getLayoutParams().height = (int) ((ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 32)) * 0.4);
        todayLayout = view.findViewById(R.id.llToday);
        todayLayout.setOnClickListener(this);
        memberLayout = view.findViewById(R.id.llMember);
        memberLayout.setOnClickListener(this);
        topicLayout = view.findViewById(R.id.llTopic);
        topicLayout.setOnClickListener(this);
        goodTitleText = view.findViewById(R.id.tvGoodTitle);
        todayTitleText = view.findViewById(R.id.tvTodayTitle);
        todayDesText = view.findViewById(R.id.tvTodayDes);
        todayOneImage = view.findViewById(R.id.ivTodayOne);
        todayTwoImage = view.findViewById(R.id.ivTodayTwo);
        todayOneImage.setOnClickListener(this);
        todayTwoImage.setOnClickListener(this);
        memberTitleText = view.findViewById(R.id.tvMemberTitle);
        memberDesText = view.findViewById(R.id.tvMemberDes);
        memberImage = view.findViewById(R.id.ivMemberCommodity);
        memberImage.setOnClickListener(this);
        topicTitleText = view.findViewById(R.id.tvTopicTitle);
        topicDesText = view.findViewById(R.id.tvTopicDes);
        topicImage = view.findViewById(R.id.ivTopicCommodity);
        topicImage.setOnClickListener(this);
        searchIcon = view.findViewById(R.id.iv_search);
        messageIcon = view.findViewById(R.id.iv_message);
        searchLayout = view.findViewById(R.id.rl_search);
        messageLayout = view.findViewById(R.id.rl_message);
        unreadMsgText = view.findViewById(R.id.tvUnreadMsg);
        messageIcon.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.VISIBLE);
        // Same base width as the store image but at 0.46: (1080 − 96) × 0.46 = 452.64, truncated
        // to 452 pixels on that screen.
        banner.getLayoutParams().height = (int) ((ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 32)) * 0.46);
        // BGABanner calls fillBannerItem for each page, passing an ImageView and one IndexBanner
        // from the list handed to setData in showIndex. Glide center-crops the thumbnail and
        // rounds it with an 8 radius.
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                ImageView imageView = (ImageView) itemView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                IndexBanner item = (IndexBanner) model;
                Glide.with(getActivity()).load(item.getThumb())
                        .bitmapTransform(new CenterCrop(getActivity()), new RoundedCornersTransformation(getActivity(), 8)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click looks the item up again by position in indexModel rather than
                        // using the bound model, so it follows the current list. It does nothing
                        // until showIndex has stored a non-empty picture list.
                        Log.e("fillBannerItem", "position---" + position);
                        if (null != indexModel && !CollectionUtil.isEmpty(indexModel.getIndexPicture())) {
                            IndexBanner bannerItem = indexModel.getIndexPicture().get(position);
                            // pictureType chooses the target. ARTICLE, AUDIO, VIDEO and LEARN_TYPE
                            // pass targetId to a detail or category page. ACTIVITY opens an H5
                            // page with the item's url and content. INVITE first requires login.
                            // SELL switches tabs. Any other value is ignored.
                            if ("ARTICLE".equals(bannerItem.getPictureType())) {
                                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                                intent.putExtra("articleId", bannerItem.getTargetId());
                                startActivity(intent);
                            } else if ("AUDIO".equals(bannerItem.getPictureType())) {
                                Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                                intent.putExtra("audioId", bannerItem.getTargetId());
                                startActivity(intent);
                            } else if ("ACTIVITY".equals(bannerItem.getPictureType())) {
                                //进入活动页面
                                Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                                intent.putExtra("title", "");
                                intent.putExtra("adH5", bannerItem.getUrl());
                                intent.putExtra("rich_content", bannerItem.getContent());
                                startActivity(intent);
                            } else if ("INVITE".equals(bannerItem.getPictureType())) {
                                //邀请好友
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    UserSession.getInstance().openLogin(getActivity());
                                } else {
                                    Intent intent = new Intent(host, InvitationUserActivity.class);
                                    startActivity(intent);
                                }
                            } else if ("SELL".equals(bannerItem.getPictureType())) {
                                // Nothing in this fragment handles updateTab. It sends the
                                // broadcast with pos 2 for another component to switch the visible
                                // tab.
                                Intent intent = new Intent();
                                intent.setAction("updateTab");
                                intent.putExtra("pos", 2);
                                getActivity().sendBroadcast(intent);
                            } else if ("LEARN_TYPE".equals(bannerItem.getPictureType())) {
                                //分类音频
                                Intent intent = new Intent(host, AudioActivity.class);
                                intent.putExtra("categoryId", bannerItem.getTargetId());
                                startActivity(intent);
                            } else if ("VIDEO".equals(bannerItem.getPictureType())) {
                                //视频
                                Intent intent = new Intent(host, VideoDetailActivity.class);
                                intent.putExtra("videoId", bannerItem.getTargetId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.tvMoreArticle).setOnClickListener(this);
        view.findViewById(R.id.tvMoreCommodity).setOnClickListener(this);

        searchLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        // One reward dialog is shared by share rewards in showPoints and sign rewards in
        // showPointResult. Whichever callback fires last sets its message, coins and money.
        rewardDialog = new TipsDialog(host);
        signText = view.findViewById(R.id.tvSign);
        signText.setOnClickListener(this);
        totalAssetsText = view.findViewById(R.id.tvTotalAssets);
        totalAssetsText.setOnClickListener(this);
        rmbText = view.findViewById(R.id.tvRmb);
        // A second presenter that handles only sign-in. It receives this fragment as its
        // PointView, so its results arrive in showPointResult, apart from the index presenter.
        signPresenter = new PointPresenter(this);
        initSignDialog();
        initShareDialog();
        initAudioShareDialog();
    }

    private void initSignDialog() {
        // The sign dialog is built once per view creation. Only its button routes to onClick, as
        // tvDialogSign, and touching outside cancels it.
        signDialog = new Dialog(getActivity(), R.style.customDialog);
        signDialog.setContentView(R.layout.dialog_sign);
        signDialog.setCanceledOnTouchOutside(true);
        signDialog.setCancelable(true);

        Window window = signDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_slide_top_in_out_fade);

        daysSignText = signDialog.findViewById(R.id.tvDaysSign);
        sevenSignText = signDialog.findViewById(R.id.tvDialogSevenSign);
        signGrid = signDialog.findViewById(R.id.gvSign);
        signButton = signDialog.findViewById(R.id.tvDialogSign);
        signButton.setOnClickListener(this);

        signAdapter = new CommonAdapter<String>(getActivity(), new ArrayList<>(), R.layout.gv_item_sign) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                TextView dayView = holder.getView(R.id.tvDay);
                LinearLayout linearLayout = holder.getView(R.id.llSign);
                TextView getCoinText = holder.getView(R.id.tvGetCoin);
                // Cells are labelled by position plus one, so position 0 reads 1天 and position 6
                // reads 7天.
                dayView.setText((holder.getPosition() + 1) + "天");
                User user = UserSession.getInstance().getUser();
                // Each day's reward comes from the cached user's point rule, sign1 through sign7,
                // formatted to six decimals. Position p shows the value of sign(p+1).
                String[] sevenSignArray = new String[]{DecimalUtil.formatSixDecimals(user.getPointRule().getSign1()), DecimalUtil.formatSixDecimals(user.getPointRule().getSign2())
                        , DecimalUtil.formatSixDecimals(user.getPointRule().getSign3()), DecimalUtil.formatSixDecimals(user.getPointRule().getSign4())
                        , DecimalUtil.formatSixDecimals(user.getPointRule().getSign5()), DecimalUtil.formatSixDecimals(user.getPointRule().getSign6())
                        , DecimalUtil.formatSixDecimals(user.getPointRule().getSign7())};
                if (null != user) {
                    getCoinText.setText("+" + sevenSignArray[holder.getPosition()]);
                    // Days up to the stored signDay get the filled style. With signDay 3,
                    // positions 0–2 (days 1–3) are filled. From position 3 on, 3 < position + 1
                    // holds, so those cells stay plain.
                    if (user.getDetail().getSignDay() < holder.getPosition() + 1) {
                        dayView.setTextColor(getResources().getColor(R.color.black2));
                        getCoinText.setTextColor(getResources().getColor(R.color.color_more));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.color_z6));
                    } else {
                        dayView.setTextColor(getResources().getColor(R.color.white));
                        getCoinText.setTextColor(getResources().getColor(R.color.white));
                        linearLayout.setBackgroundColor(getResources().getColor(R.color.color_more));
                    }
                }
            }
        };
        signGrid.setAdapter(signAdapter);
        // The seven items are empty placeholders. A cell depends only on its position and the
        // cached user, so the count of seven is what matters, and it must match the seven-entry
        // reward array.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            strings.add("");
        }
        signAdapter.setData(strings);
        signAdapter.notifyDataSetChanged();
    }

    private void initShareDialog() {
        // Builds the article poster dialog. Its four platform icons and its cancel button route to
        // onClick. Only rlShare, not the whole dialog, is captured into shareBitmap.
        shareArticleDialog = new Dialog(getActivity(), R.style.customDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_alert, null, false);
        shareArticleDialog.setContentView(view);
        shareArticleDialog.setCanceledOnTouchOutside(true);
        shareArticleDialog.setCancelable(true);
        shareArticleDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareArticleDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareArticleDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareArticleDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareArticleDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareArticleDialog.getWindow().getAttributes();
        // The dialog window is stretched to the full screen width.
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareArticleDialog.getWindow().setAttributes(params);

        shareTitleText = shareArticleDialog.findViewById(R.id.tvShareTitle);
        timeText = shareArticleDialog.findViewById(R.id.tvTime);
        // The time text is capped at the screen width less 114dp, so long dates cannot push the
        // rest of the card's row out of the captured area.
        timeText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 114);
        desText = shareArticleDialog.findViewById(R.id.tvDes);
        pictureView = shareArticleDialog.findViewById(R.id.ivPicture);
        elecText = shareArticleDialog.findViewById(R.id.tvElec);
        moneyText = shareArticleDialog.findViewById(R.id.tvMoney);
        qrCodeView = shareArticleDialog.findViewById(R.id.ivQrCode);

        shareLayout = shareArticleDialog.findViewById(R.id.rlShare);
        LayoutUtil.layoutDesMargins(shareLayout);
    }

    private void initAudioShareDialog() {
        // Dialog shared by audio and video shares. It reuses the ids ivQQ, ivCircle, ivWeixin,
        // ivSina and tvCancel from the article dialog, so onClick cannot tell the two dialogs
        // apart and relies on shareType instead.
        shareAudioDialog = new Dialog(getActivity(), R.style.customDialog);
        shareAudioDialog.setContentView(R.layout.dialog_share_audio);
        shareAudioDialog.setCanceledOnTouchOutside(true);
        shareAudioDialog.setCancelable(true);
        shareAudioDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareAudioDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareAudioDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareAudioDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareAudioDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareAudioDialog.getWindow().getAttributes();
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareAudioDialog.getWindow().setAttributes(params);

        shareAudioTitleText = shareAudioDialog.findViewById(R.id.tvAudioTitle);
        // The title width is the screen width less 140dp. rlAudioShare is the region later
        // captured into shareBitmap.
        shareAudioTitleText.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 140);
        audioPictureView = shareAudioDialog.findViewById(R.id.ivAudioPicture);
        audioElecText = shareAudioDialog.findViewById(R.id.tvShareElec);
        audioMoneyText = shareAudioDialog.findViewById(R.id.tvShareMoney);
        audioQrCodeView = shareAudioDialog.findViewById(R.id.ivAudioQrCode);

        shareAudioLayout = shareAudioDialog.findViewById(R.id.rlAudioShare);
        LayoutUtil.fitDesWidth(shareAudioLayout);
    }

    /**
     * Creates the five adapters with empty lists; showIndex swaps in data later. This must run
     * after bindIndexViews, because each adapter attaches to a view found there.
     */
    private void initAdapters() {
        menuAdapter = new CommonAdapter<IndexIcon>(getActivity(), new ArrayList<>(), R.layout.gv_item_menu) {
            @Override
            public void convert(CommonViewHolder holder, IndexIcon icon) {
                // Each icon shows its name and remote image. Its click is chosen by category.
                holder.setText(R.id.tvMenu, icon.getIconName());
                ImageCacheView imageCacheView = holder.getView(R.id.ivMenu);
                imageCacheView.setImageSrc(icon.getIconUrl());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // FLASH sends two broadcasts in order: updateTab with pos 1, the same one
                        // tvMoreArticle sends, and then a bare FLASH action. AUDIO opens the
                        // category by typeId, VIDEO opens the video list, and other categories do
                        // nothing.
                        if ("FLASH".equals(icon.getCategory())) {
                            //快讯
                            Intent intent = new Intent();
                            intent.setAction("updateTab");
                            intent.putExtra("pos", 1);
                            getActivity().sendBroadcast(intent);
                            Intent flashIntent = new Intent();
                            flashIntent.setAction("FLASH");
                            getActivity().sendBroadcast(flashIntent);
                        } else if ("AUDIO".equals(icon.getCategory())) {
                            //分类音频
                            Intent intent = new Intent(getActivity(), AudioActivity.class);
                            intent.putExtra("categoryId", icon.getTypeId());
                            startActivity(intent);
                        } else if ("VIDEO".equals(icon.getCategory())) {
                            //视频
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        menuGrid.setAdapter(menuAdapter);
        articleAdapter = new CommonAdapter<Article>(getActivity(), new ArrayList<>(), R.layout.rv_item_index_article) {
            @Override
            public void convert(CommonViewHolder holder, Article article) {
                holder.setText(R.id.tvArticle, article.getTitle());
                TextView shareText = holder.getView(R.id.tvShare);
                TimeCountdownView timeCountdownView = holder.getView(R.id.tcvTime);
                // The countdown is updated first because the rl_show visibility below depends on
                // whether the countdown view decided to show itself.
                timeCountdownView.updateCountdown(article.getRemain(), article.getDeadline());
                //设置文字特定颜色
                TextView tv_elec = holder.getView(R.id.tv_elec);
                // The remaining amount is passed through Html.fromHtml so that only the
                // six-decimal number takes the gold color, framed by the 剩余 and ELEC text.
                String eleStr = "剩余<font color=#D89806>" + DecimalUtil.formatSixDecimals(article.getRemain()) + "</font>ELEC";
                tv_elec.setText(Html.fromHtml(eleStr));
                String str_share_des = getString(R.string.str_share_des);
                String str_elec = getString(R.string.str_elec);
                shareText.setText(str_share_des + str_elec);
                if (timeCountdownView.isShowing()) {
                    holder.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.rl_show).setVisibility(View.GONE);
                }
                ImageCacheView imageCacheView = holder.getView(R.id.ivArticle);
                imageCacheView.setImageSrc(article.getThumb());
                // Thumbnails get 5dp rounded corners through the Fresco hierarchy of the
                // ImageCacheView.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(getActivity(), 5));
                imageCacheView.getHierarchy().setRoundingParams(roundingParams);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("articleId", article.getArticleId());
                        startActivity(intent);
                    }
                });
                shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing requires login. Otherwise this tap becomes the active share: the
                        // article is stored, shareType becomes ARTICLE, and the poster fields are
                        // filled from the article and the cached user.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(getActivity());
                        } else {
                            selectedArticle = article;
                            shareType = "ARTICLE";
                            String introduction = selectedArticle.getIntroduction();
                            // Long introductions are cut to their first 300 characters plus an
                            // ellipsis. A 450-character text becomes 303 characters. Null, empty
                            // and shorter texts pass through unchanged.
                            if (!StringUtils.isEmpty(selectedArticle.getIntroduction()) && selectedArticle.getIntroduction().length() > 300) {
                                introduction = selectedArticle.getIntroduction().substring(0, 300) + "...";
                            }
                            User user = UserSession.getInstance().getUser();
                            timeText.setText(selectedArticle.getCreateTime());
                            shareTitleText.setText(selectedArticle.getTitle());
                            desText.setText(introduction);
                            // The card shows the register reward from the user's point rule, not
                            // the article's remaining amount. The yuan estimate comes from
                            // formatScaledProduct with that reward and the user's exchange rate.
                            elecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                            moneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");

                            //生成二维码图片
                            Bitmap codeBitmap = QRCodeEncoder.syncEncodeQRCode(String.format("http://web.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dpToPx(getActivity(), 50));
                            if (null != codeBitmap) {
                                qrCodeView.setImageBitmap(codeBitmap);
                            }
                            // With a thumbnail, the card is shown at 100dp square and captured
                            // only after the load ends, successfully or not. Without one, the
                            // picture is shrunk to 1×1 and hidden, so the card is captured at once
                            // without an image.
                            if (!StringUtils.isEmpty(selectedArticle.getThumb())) {
                                pictureView.setVisibility(View.VISIBLE);
                                pictureView.getLayoutParams().width = DensityUtil.dpToPx(getActivity(), 100);
                                pictureView.getLayoutParams().height = DensityUtil.dpToPx(getActivity(), 100);
                                //加载封面图
                                Glide.with(getActivity()).load(selectedArticle.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // A thumbnail that fails to load is left out of the card, as a missing one is.
                                        pictureView.setVisibility(View.INVISIBLE);
                                        shareBitmap = ShareBitmaps.captureView(shareLayout);
                                        shareArticleDialog.show();
                                    }
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        pictureView.setImageBitmap(resource);
                                        // The capture runs on a new thread, then switches back to
                                        // the UI thread to show the dialog. The dialog appears
                                        // only when a bitmap was produced.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                shareBitmap = ShareBitmaps.captureView(shareLayout);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (null != shareBitmap) {
                                                            shareArticleDialog.show();
                                                        }
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                });
                            } else {
                                pictureView.getLayoutParams().width = 1;
                                pictureView.getLayoutParams().height = 1;
                                pictureView.setVisibility(View.INVISIBLE);
                                shareBitmap = ShareBitmaps.captureView(shareLayout);
                                shareArticleDialog.show();
                            }
                        }
                    }
                });
                // The footer under an article appears only at the last position of indexModel's
                // article list; with 5 articles, only position 4 shows it. Without a list, the
                // footer keeps the visibility it already had.
                if (null != indexModel && null != indexModel.getIndexArticle()
                        && !CollectionUtil.isEmpty(indexModel.getIndexArticle().getArticleList())) {
                    TextView tvBottom = holder.getView(R.id.tvBottom);
                    if (holder.getPosition() == indexModel.getIndexArticle().getArticleList().size() - 1) {
                        tvBottom.setVisibility(View.VISIBLE);
                    } else {
                        tvBottom.setVisibility(View.GONE);
                    }
                }
            }
        };
        articleList.setAdapter(articleAdapter);

        // Each row is a category with its own nested list. Every bind builds a fresh inner
        // adapter, named like the outer field, and fills it from that category's audio list.
        audioAdapter = new CommonAdapter<IndexAudio>(getActivity(), new ArrayList<>(), R.layout.lv_item_audio_category) {
            @Override
            public void convert(CommonViewHolder holder, IndexAudio indexAudio) {
                holder.setText(R.id.tvAudioCategory, indexAudio.getName());
                FullListView audioListView = holder.getView(R.id.lvAudio);
                CommonAdapter<Audio> audioAdapter = new CommonAdapter<Audio>(getActivity(), new ArrayList<>(), R.layout.rv_item_audio) {
                    @Override
                    public void convert(CommonViewHolder holder2, Audio audio) {
                        // Audios with an empty title are skipped entirely, and none of their views
                        // or listeners are set.
                        if (!StringUtils.isEmpty(audio.getTitle())) {
                            TextView shareText = holder2.getView(R.id.tvShare);
                            TimeCountdownView timeCountdownView = holder2.getView(R.id.tcvTime);
                            timeCountdownView.updateCountdown(audio.getRemain(), audio.getDeadline());

                            //设置文字特定颜色
                            TextView tv_elec = holder2.getView(R.id.tv_elec);
                            String eleStr = "剩余<font color=#D89806>" + DecimalUtil.formatSixDecimals(audio.getRemain()) + "</font>ELEC";
                            tv_elec.setText(Html.fromHtml(eleStr));
                            String str_share_des = getString(R.string.str_share_des);
                            String str_elec = getString(R.string.str_elec);
                            shareText.setText(str_share_des + str_elec);

                            if (timeCountdownView.isShowing()) {
                                holder2.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                            } else {
                                holder2.getView(R.id.rl_show).setVisibility(View.GONE);
                            }

                            TextView tvAudioTitle = holder2.getView(R.id.tvAudio);
                            ImageView ivVIP = holder2.getView(R.id.ivVIP);

                            // Level 1 marks VIP content. The badge is shown and the title is
                            // prefixed with eight spaces; other levels hide the badge and show the
                            // plain title.
                            if (audio.getLevel() == 1) {
                                ivVIP.setVisibility(View.VISIBLE);
                                tvAudioTitle.setText("        " + audio.getTitle());
                            } else {
                                ivVIP.setVisibility(View.GONE);
                                tvAudioTitle.setText(audio.getTitle());
                            }
                            FrescoCircleImageView circleImageView = holder2.getView(R.id.ivAudio);
                            circleImageView.setImageSrc(audio.getThumb());
                            holder2.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //进入音频详情
                                    if (!CollectionUtil.isEmpty(indexAudio.getAudioList())) {
                                        if (audio.getLevel() == 1) {
                                            if (!UserSession.getInstance().isLoggedIn()) {
                                                UserSession.getInstance().openLogin(getActivity());
                                                return;
                                            } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                                Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                                                intent.putExtra("title", getString(R.string.str_vip_coin));
                                                intent.putExtra("adH5", "http://web.example/#/vip?userId=" + UserSession.getInstance().getUserId());
                                                intent.putExtra("rich_content", "");
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                        // The detail page receives the whole category list, the
                                        // category typeId, the clicked audioId and its position as
                                        // playPos.
                                        Intent intent = new Intent(getActivity(), AudioDetailActivity.class);
                                        intent.putExtra("listAudio", (Serializable) indexAudio.getAudioList());
                                        intent.putExtra("typeId", indexAudio.getTypeId());
                                        intent.putExtra("audioId", audio.getAudioId());
                                        intent.putExtra("playPos", holder2.getPosition());
                                        intent.putExtra("typeId", indexAudio.getTypeId());
                                        startActivity(intent);
                                    }
                                }
                            });
                            shareText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!UserSession.getInstance().isLoggedIn()) {
                                        UserSession.getInstance().openLogin(getActivity());
                                    } else {
                                        // Audio shares fill the shared audio dialog with the
                                        // title, register reward, yuan estimate and invite QR. A
                                        // 200dp square thumbnail follows, and the card is captured
                                        // from rlAudioShare.
                                        selectedAudio = audio;
                                        shareType = "AUDIO";
                                        User user = UserSession.getInstance().getUser();
                                        shareAudioTitleText.setText(selectedAudio.getTitle());
                                        audioElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                                        audioMoneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
                                        //生成二维码图片
                                        Bitmap codeBitmap = QRCodeEncoder.syncEncodeQRCode(String.format("http://web.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dpToPx(getActivity(), 50));
                                        if (null != codeBitmap) {
                                            audioQrCodeView.setImageBitmap(codeBitmap);
                                        }
                                        if (!StringUtils.isEmpty(selectedAudio.getThumb())) {
                                            audioPictureView.setVisibility(View.VISIBLE);
                                            audioPictureView.getLayoutParams().width = DensityUtil.dpToPx(getActivity(), 200);
                                            audioPictureView.getLayoutParams().height = DensityUtil.dpToPx(getActivity(), 200);
                                            //加载封面图
                                            Glide.with(getActivity()).load(selectedAudio.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                    // A thumbnail that fails to load is left out of the card, as a missing one is.
                                                    audioPictureView.setVisibility(View.INVISIBLE);
                                                    shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                                    shareAudioDialog.show();
                                                }
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    audioPictureView.setImageBitmap(resource);
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                                            // Unlike the article path, the null check happens
                                                            // before switching to the UI thread, so nothing is
                                                            // posted when the capture fails.
                                                            if (null != shareBitmap) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        shareAudioDialog.show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            });
                                        } else {
                                            // With no thumbnail, the picture is reduced to 1×1 and
                                            // hidden, and the card is captured and shown
                                            // immediately.
                                            audioPictureView.getLayoutParams().width = 1;
                                            audioPictureView.getLayoutParams().height = 1;
                                            audioPictureView.setVisibility(View.INVISIBLE);
                                            shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                            shareAudioDialog.show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                audioListView.setAdapter(audioAdapter);
                // The nested list is filled with the category's own items, so every category row
                // renders its own audios.
                audioAdapter.setData(indexAudio.getAudioList());
                audioAdapter.notifyDataSetChanged();
                holder.getView(R.id.tvMoreAudio).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // More opens AudioActivity for this category's typeId.
                        Intent intent = new Intent(getActivity(), AudioActivity.class);
                        intent.putExtra("categoryId", indexAudio.getTypeId());
                        startActivity(intent);
                    }
                });
            }
        };
        audioCategoryList.setAdapter(audioAdapter);

        // Same pattern as the audio categories: each bind creates a fresh inner adapter over the
        // category's video list.
        videoAdapter = new CommonAdapter<IndexVideo>(getActivity(), new ArrayList<>(), R.layout.lv_item_video_category) {
            @Override
            public void convert(CommonViewHolder holder, IndexVideo indexVideo) {
                holder.setText(R.id.tvVideoCategory, indexVideo.getName());
                FullListView videoListView = holder.getView(R.id.lvVideo);
                CommonAdapter<VideoItem> videoItemAdapter = new CommonAdapter<VideoItem>(getActivity(), new ArrayList<>(), R.layout.rv_item_video) {
                    @Override
                    public void convert(CommonViewHolder holder2, VideoItem videoItem) {
                        TextView videoTitle = holder2.getView(R.id.tv_tilte);
                        ImageView ivVIP = holder2.getView(R.id.ivVIP);
                        // Level 1 videos show the VIP badge and an eight-space title prefix, as
                        // audio items do.
                        if (videoItem.getLevel() == 1) {
                            ivVIP.setVisibility(View.VISIBLE);
                            videoTitle.setText("        " + videoItem.getTitle());
                        } else {
                            ivVIP.setVisibility(View.GONE);
                            videoTitle.setText(videoItem.getTitle());
                        }
                        TimeCountdownView timeCountdownView = holder2.getView(R.id.tcvTime);
                        timeCountdownView.updateCountdown(videoItem.getRemain(), videoItem.getDeadline());

                        //设置文字特定颜色
                        TextView tv_elec = holder2.getView(R.id.tv_elec);
                        String eleStr = "剩余<font color=#D89806>" + DecimalUtil.formatSixDecimals(videoItem.getRemain()) + "</font>ELEC";
                        tv_elec.setText(Html.fromHtml(eleStr));
                        TextView shareText = holder2.getView(R.id.tv_share);
                        String str_share_des = getString(R.string.str_share_des);
                        String str_elec = getString(R.string.str_elec);
                        shareText.setText(str_share_des + str_elec);
                        if (timeCountdownView.isShowing()) {
                            holder2.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                        } else {
                            holder2.getView(R.id.rl_show).setVisibility(View.GONE);
                        }
                        TextView tv_video_time = holder2.getView(R.id.tv_video_time);
                        // The duration goes through DateUtils.formatDuration for the time label.
                        tv_video_time.setText(DateUtils.formatDuration(videoItem.getDuration()));
                        ImageCacheView imageCacheView = holder2.getView(R.id.ivArticle);
                        imageCacheView.setImageSrc(videoItem.getThumb());
                        RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(getActivity(), 5));
                        imageCacheView.getHierarchy().setRoundingParams(roundingParams);
                        holder2.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same VIP gate as audio, without the list check: logged-out
                                // users are sent to login, non-VIP users to the VIP page, and
                                // anyone else to VideoDetailActivity by videoId.
                                if (videoItem.getLevel() == 1) {
                                    if (!UserSession.getInstance().isLoggedIn()) {
                                        UserSession.getInstance().openLogin(getActivity());
                                        return;
                                    } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                        Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                                        intent.putExtra("title", getString(R.string.str_vip_coin));
                                        intent.putExtra("adH5", "http://web.example/#/vip?userId=" + UserSession.getInstance().getUserId());
                                        intent.putExtra("rich_content", "");
                                        startActivity(intent);
                                        return;
                                    }
                                }
                                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                                intent.putExtra("videoId", videoItem.getVideoId());
                                getActivity().startActivity(intent);
                            }
                        });
                        shareText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    UserSession.getInstance().openLogin(getActivity());
                                } else {
                                    // Video shares reuse the audio dialog and its fields. The
                                    // shareType of VIDEO is what later makes onLazyLoad call
                                    // shareVideo rather than shareAudio.
                                    selectedVideo = videoItem;
                                    shareType = "VIDEO";
                                    User user = UserSession.getInstance().getUser();
                                    shareAudioTitleText.setText(selectedVideo.getTitle());
                                    audioElecText.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                                    audioMoneyText.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(), user.getDetail().getExchangeRate()) + "）");
                                    //生成二维码图片
                                    Bitmap codeBitmap = QRCodeEncoder.syncEncodeQRCode(String.format("http://web.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()), DensityUtil.dpToPx(getActivity(), 50));
                                    if (null != codeBitmap) {
                                        audioQrCodeView.setImageBitmap(codeBitmap);
                                    }
                                    if (!StringUtils.isEmpty(selectedVideo.getThumb())) {
                                        audioPictureView.setVisibility(View.VISIBLE);
                                        audioPictureView.getLayoutParams().width = DensityUtil.dpToPx(getActivity(), 200);
                                        audioPictureView.getLayoutParams().height = DensityUtil.dpToPx(getActivity(), 200);
                                        //加载封面图
                                        Glide.with(getActivity()).load(selectedVideo.getThumb()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                // A thumbnail that fails to load is left out of the card, as a missing one is.
                                                audioPictureView.setVisibility(View.INVISIBLE);
                                                shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                                shareAudioDialog.show();
                                            }
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                audioPictureView.setImageBitmap(resource);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (null != shareBitmap) {
                                                                    shareAudioDialog.show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }
                                        });
                                    } else {
                                        audioPictureView.getLayoutParams().width = 1;
                                        audioPictureView.getLayoutParams().height = 1;
                                        audioPictureView.setVisibility(View.INVISIBLE);
                                        shareBitmap = ShareBitmaps.captureView(shareAudioLayout);
                                        shareAudioDialog.show();
                                    }
                                }
                            }
                        });
                        // Separators mark the list ends: the first row shows tvTop and the last
                        // shows tvBottom. A one-item list shows both, and middle rows hide both.
                        if (!CollectionUtil.isEmpty(indexVideo.getVideoList())) {
                            TextView topView = holder2.getView(R.id.tvTop);
                            TextView bottomView = holder2.getView(R.id.tvBottom);
                            int pos = holder2.getPosition();
                            if (pos == 0) {
                                topView.setVisibility(View.VISIBLE);
                            } else {
                                topView.setVisibility(View.GONE);
                            }
                            if (pos == indexVideo.getVideoList().size() - 1) {
                                bottomView.setVisibility(View.VISIBLE);
                            } else {
                                bottomView.setVisibility(View.GONE);
                            }
                        }
                    }
                };
                videoListView.setAdapter(videoItemAdapter);
                videoItemAdapter.setData(indexVideo.getVideoList());
                videoItemAdapter.notifyDataSetChanged();
                holder.getView(R.id.tvMoreVideo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // More videos opens VideoActivity without any category extra.
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
        videoCategoryList.setAdapter(videoAdapter);

        commodityAdapter = new CommonAdapter<CommodityTopic.Product>(getActivity(), new ArrayList<>(), R.layout.gv_item_commodity) {
            @Override
            public void convert(CommonViewHolder holder, CommodityTopic.Product product) {
                ImageCacheView imageCacheView = holder.getView(R.id.ivCommodity);
                // Three squares share the width less 64dp. On a 1080-pixel screen where 64dp is
                // 192 pixels, (1080 − 192) / 3 = 296 pixels per side; integer division drops any
                // remainder.
                int itemWidth = (ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 64)) / 3;
                imageCacheView.getLayoutParams().width = itemWidth;
                imageCacheView.getLayoutParams().height = itemWidth;
                imageCacheView.setImageSrc(product.getImgThumb());
                holder.setText(R.id.tvTitle, product.getCommName());
                // The price is shown in ELEC and the value in yuan, each taken directly from the
                // product fields.
                holder.setText(R.id.tvMoney, product.getCoinPrice() + " ELEC");
                holder.setText(R.id.tvValue, "价值¥" + product.getCurrentPrice());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到H5商品详情
                        Intent intent = new Intent(getActivity(), NewRetailDetailActivity.class);
                        intent.putExtra("title", "");
                        // Opens the product page built from commId and the session user id, passed
                        // as the token parameter.
                        intent.putExtra("adH5", String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", product.getCommId(), UserSession.getInstance().getUserId()));
                        startActivity(intent);
                    }
                });
            }
        };
        commodityGrid.setAdapter(commodityAdapter);
    }

    /**
     * The annotation matches setBackground(Drawable) in the tvSign branch, which needs API 16. A
     * single listener serves the home views and both share dialogs, dispatched by view id.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCommodity:
                //启动商城顶部广告位
                if (null != advert) {
                    // Type 1 opens the product page of the advert's commId, and type 2 opens the
                    // advert's own URL. Other types do nothing.
                    if (advert.getType().equals("1")) {
                        startH5Page(advert.getAdvertName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", advert.getData().getCommId(), UserSession.getInstance().getUserId()));
                    } else if (advert.getType().equals("2")) {
                        startH5Page(advert.getAdvertName(), advert.getAdUrl());
                    }
                }
                break;
            // The three store blocks map to partitionTopics by position: today uses index 0,
            // member 1, topic 2. Each block opens its partition's goods list, and each image opens
            // one product page.
            case R.id.llToday:
                //今日推荐
                if (!CollectionUtil.isEmpty(partitionTopics))
                    startH5Page(partitionTopics.get(0).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/goodslist/goodslist.html?title=%s&type=1&data=%s&token=%s", partitionTopics.get(0).getAliasName(), partitionTopics.get(0).getParId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.ivTodayOne:
                //今日推荐-图片一
                if (!CollectionUtil.isEmpty(partitionTopics) && !CollectionUtil.isEmpty(partitionTopics.get(0).getProduct()) && partitionTopics.get(0).getProduct().size() >= 1)
                    startH5Page(partitionTopics.get(0).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", partitionTopics.get(0).getProduct().get(0).getCommId(), UserSession.getInstance().getUserId()));
                break;
            // The second today image needs at least two products and opens product 1. The first
            // image needs only one.
            case R.id.ivTodayTwo:
                //今日推荐-图片二
                if (!CollectionUtil.isEmpty(partitionTopics) && !CollectionUtil.isEmpty(partitionTopics.get(0).getProduct()) && partitionTopics.get(0).getProduct().size() >= 2)
                    startH5Page(partitionTopics.get(0).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", partitionTopics.get(0).getProduct().get(1).getCommId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.llMember:
                //优质首发
                if (!CollectionUtil.isEmpty(partitionTopics))
                    startH5Page(partitionTopics.get(1).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/goodslist/goodslist.html?title=%s&type=1&data=%s&token=%s", partitionTopics.get(1).getAliasName(), partitionTopics.get(1).getParId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.ivMemberCommodity:
                // The member image opens the first product of partition 1 when that partition has
                // any products.
                if (!CollectionUtil.isEmpty(partitionTopics) && !CollectionUtil.isEmpty(partitionTopics.get(1).getProduct()) && partitionTopics.get(1).getProduct().size() >= 1)
                    startH5Page(partitionTopics.get(1).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", partitionTopics.get(1).getProduct().get(0).getCommId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.llTopic:
                //专题约惠
                if (!CollectionUtil.isEmpty(partitionTopics))
                    startH5Page(partitionTopics.get(2).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/goodslist/goodslist.html?title=%s&type=1&data=%s&token=%s", partitionTopics.get(2).getAliasName(), partitionTopics.get(2).getParId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.ivTopicCommodity:
                //专题约惠-第一个商品
                if (!CollectionUtil.isEmpty(partitionTopics) && !CollectionUtil.isEmpty(partitionTopics.get(2).getProduct()) && partitionTopics.get(2).getProduct().size() >= 1)
                    startH5Page(partitionTopics.get(2).getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/productDetails/productDetails.html?proId=%s&token=%s", partitionTopics.get(2).getProduct().get(0).getCommId(), UserSession.getInstance().getUserId()));
                break;
            case R.id.tvMoreCommodity:
                //更多商品，进入商品列表
                if (null != goodsTopic) {
                    startH5Page(goodsTopic.getAliasName(), String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/goodslist/goodslist.html?title=%s&type=1&data=%s&token=%s", goodsTopic.getAliasName(), goodsTopic.getParId(), UserSession.getInstance().getUserId()));
                }

                break;
            case R.id.tvMoreArticle:
                // The same updateTab broadcast with pos 1 that the FLASH icon sends.
                Intent intent = new Intent();
                intent.setAction("updateTab");
                intent.putExtra("pos", 1);
                getActivity().sendBroadcast(intent);
                break;
            case R.id.tvSign:
                //每日签到
                if (!UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(host, LoginActivity.class));
                } else {
                    User user = UserSession.getInstance().getUser();
                    daysSignText.setText(Html.fromHtml("<font color=#333333>" + getString(R.string.str_everyday_sign) + "</font>"));
                    sevenSignText.setText(Html.fromHtml("<font color=#333333>" + getString(R.string.str_seven_sign) + "</font>"));
                    // Not yet signed: the button reads 立即签到, is clickable and has the red border.
                    // Signed: it reads 签到成功, has white text, the signed background, and is not
                    // clickable. The dialog opens in both cases.
                    if (!user.getDetail().isSignStatus()) {
                        signButton.setText("立即签到");
                        signButton.setClickable(true);
                        signButton.setBackground(getResources().getDrawable(R.drawable.bg_border_red_22));
                    } else {
                        signButton.setText("签到成功");
                        signButton.setClickable(false);
                        signButton.setTextColor(getResources().getColor(R.color.white));
                        signButton.setBackground(getResources().getDrawable(R.drawable.bg_border_signed));
                    }
                    signDialog.show();
                }

                break;
            case R.id.tvDialogSign:
                // Sign-in goes to the sign presenter; its answer arrives in showPointResult.
                signPresenter.signIn(UserSession.getInstance().getUserId());
                break;
            case R.id.tvTotalAssets:
                //查看资产记录
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(getActivity());
                } else {
                    startActivity(new Intent(host, AssetRecordActivity.class));
                }
                break;
            case R.id.tvCancel:
                // Cancel closes the dialog that belongs to the current shareType, since both
                // dialogs send the same id.
                if ("ARTICLE".equals(shareType)) {
                    shareArticleDialog.dismiss();
                } else if ("AUDIO".equals(shareType)) {
                    shareAudioDialog.dismiss();
                } else if ("VIDEO".equals(shareType)) {
                    shareAudioDialog.dismiss();
                }
                break;
            case R.id.ivWeixin:
                // The four platform icons map to ShareHelper platform constants and all share the
                // current shareBitmap.
                shareTo(ShareHelper.PLATFORM_WEIXIN);
                break;
            case R.id.ivCircle:
                shareTo(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivSina:
                shareTo(ShareHelper.PLATFORM_SINA);
                break;
            case R.id.ivQQ:
                shareTo(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.rl_search:
                //搜索页面
                startActivity(new Intent(host, SearchDetailActivity.class));
                break;
            case R.id.rl_message:
                //消息提醒
                if (!UserSession.getInstance().isLoggedIn()) {
                    UserSession.getInstance().openLogin(getActivity());
                } else {
                    startActivity(new Intent(host, MessageInformActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every store link opens NewRetailDetailActivity with the page title under title and the URL
     * under adH5.
     */
    private void startH5Page(String title, String adH5) {
        Log.e("handlerStartActivity", "url" + adH5);
        Intent intent = new Intent(getActivity(), NewRetailDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("adH5", adH5);
        startActivity(intent);
    }

    /**
     * Finishes a share. onResult calls it directly. It clears the busy state and the pending flag,
     * closes the dialog matching shareType, and asks the index presenter to record the share of
     * the selected item. The reward comes back in showPoints.
     */
    @Override
    protected void onLazyLoad() {
        hideLoading();
        setPendingLazyLoad(false);
        if ("ARTICLE".equals(shareType)) {
            shareArticleDialog.dismiss();
            if (null != selectedArticle) {
                ((IndexPointPresenter) presenter).shareArticle(UserSession.getInstance().getUserId(), selectedArticle.getArticleId());
            }
        } else if ("AUDIO".equals(shareType)) {
            shareAudioDialog.dismiss();
            if (null != selectedAudio) {
                ((IndexPointPresenter) presenter).shareAudio(UserSession.getInstance().getUserId(), selectedAudio.getAudioId());
            }
        } else if ("VIDEO".equals(shareType)) {
            shareAudioDialog.dismiss();
            if (null != selectedVideo) {
                ((IndexPointPresenter) presenter).shareVideo(UserSession.getInstance().getUserId(), selectedVideo.getVideoId());
            }
        }
    }

    /**
     * Sends shareBitmap to the chosen platform. onStart shows the busy state and, for WeChat only,
     * marks a lazy load as pending. onResult finishes through onLazyLoad. Error and cancel clear
     * the flag and show a notice, so no share is recorded.
     */
    private void shareTo(final String platform) {
        ShareHelper.getInstance().shareImage(getActivity(), shareBitmap, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                if (ShareHelper.PLATFORM_WEIXIN.equals(platform)) {
                    setPendingLazyLoad(true);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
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

    /**
     * Presenter callback with the home payload. Each list is replaced only when the new one is
     * non-empty, so an empty section keeps its earlier rows. Afterwards asset and sign status are
     * copied into the cached user, and the sign and asset views are redrawn.
     */
    @Override
    public void showIndex(IndexModel index) {
        hideLoading();
        this.indexModel = index;
        if (null != index) {
            Log.e("TAG1", "asset:" + index.getAsset() + ", signStatus:" + index.isSignStatus());
            if (null != index.getIndexArticle() && !CollectionUtil.isEmpty(index.getIndexArticle().getArticleList())) {
                articleAdapter.setData(index.getIndexArticle().getArticleList());
                articleAdapter.notifyDataSetChanged();
            }
            if (!CollectionUtil.isEmpty(index.getIndexAudio())) {
                audioAdapter.setData(index.getIndexAudio());
                audioAdapter.notifyDataSetChanged();
            }
            if (!CollectionUtil.isEmpty(index.getIndexVideo())) {
                videoAdapter.setData(index.getIndexVideo());
                videoAdapter.notifyDataSetChanged();
            }
            if (!CollectionUtil.isEmpty(index.getIndexPicture())) {
                // Autoplay runs only when there are at least two pictures; a single picture stays
                // still.
                banner.setAutoPlayAble(index.getIndexPicture().size() > 1);
                banner.setData(index.getIndexPicture(), null);
            }
            List<IndexIcon> icons = index.getIndexIcon();
            if (!CollectionUtil.isEmpty(icons)) {
                // 单个图标时没有列间距
                if (icons.size() > 1) {
                    // The leftover width is spread over the gaps between icons. Four 80dp icons on
                    // a 1080-pixel screen where 320dp is 960 pixels give (1080 − 960) / 3 = 40
                    // pixels between columns.
                    menuGrid.setHorizontalSpacing((ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), icons.size() * 80)) / (icons.size() - 1));
                }
                menuAdapter.setData(icons);
                menuAdapter.notifyDataSetChanged();
                // The column count equals the icon count, so all icons sit in a single row.
                menuGrid.setNumColumns(icons.size());
            }
            if (null != index.getRetail()) {
                advert = index.getRetail().getAdvertise();
                advert = null;
                if (null != advert) {
                    commodityImage.setImageSrc(advert.getIcon());
                }
                // The 4dp rounding is applied to the store image whether or not an advert image
                // was set.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(getActivity(), 4));
                commodityImage.getHierarchy().setRoundingParams(roundingParams);
                partitionTopics = index.getRetail().getPartition();
                partitionTopics = null;
                if (!CollectionUtil.isEmpty(partitionTopics)) {
                    // The partition count picks the layout. One shows only today's block, at
                    // (width − 48dp) / 2. Two add the member block, at (width − 64dp) / 3. Three
                    // show all blocks, at (width − 80dp) / 4, which on a 1080-pixel screen with
                    // 80dp as 240 pixels gives 210 pixels. Counts above three change nothing.
                    if (partitionTopics.size() == 1) {
                        itemWidth = (ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 48)) / 2;
                        todayLayout.setVisibility(View.VISIBLE);
                        topicLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.GONE);
                        bindTodayTopic(partitionTopics.get(0));
                    } else if (partitionTopics.size() == 2) {
                        itemWidth = (ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 64)) / 3;
                        todayLayout.setVisibility(View.VISIBLE);
                        topicLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);
                        bindTodayTopic(partitionTopics.get(0));
                        bindMemberTopic(partitionTopics.get(1));
                    } else if (partitionTopics.size() == 3) {
                        itemWidth = (ChainApplication.getInstance().getScreenWidth() - DensityUtil.dpToPx(getActivity(), 80)) / 4;
                        topicLayout.setVisibility(View.VISIBLE);
                        todayLayout.setVisibility(View.VISIBLE);
                        memberLayout.setVisibility(View.VISIBLE);
                        bindTodayTopic(partitionTopics.get(0));
                        bindMemberTopic(partitionTopics.get(1));
                        bindTopicSection(partitionTopics.get(2));
                    }
                } else {
                    // Without partitions, all three store blocks are hidden.
                    memberLayout.setVisibility(View.GONE);
                    topicLayout.setVisibility(View.GONE);
                    todayLayout.setVisibility(View.GONE);
                }
                goodsTopic = index.getRetail().getGoods();
                goodsTopic = null;
                if (null != goodsTopic) {
                    goodTitleText.setText(goodsTopic.getAliasName());
                    if (!CollectionUtil.isEmpty(goodsTopic.getProduct())) {
                        commodityAdapter.setData(goodsTopic.getProduct());
                        commodityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Copies the freshly loaded asset and sign status into the session user and saves it.
        // refreshSignState, the sign dialog and the share cards all read from that saved user.
        if (UserSession.getInstance().isLoggedIn()) {
            User user = UserSession.getInstance().getUser();
            if (null != user && null != index) {
                user.getDetail().setAsset(index.getAsset());
                user.getDetail().setSignStatus(index.isSignStatus());
                UserSession.getInstance().saveUser(user);
            }
        }
        // Runs even when index is null, so the sign and asset views always match the session state
        // after a load.
        refreshSignState();
    }

    /**
     * Fills today's block from partition 0. Both images are sized to itemWidth, but their pictures
     * are set only when the topic has at least two products.
     */
    private void bindTodayTopic(CommodityTopic topic) {
        todayTitleText.setText(topic.getAliasName());
        todayDesText.setText(topic.getRemark());
        List<CommodityTopic.Product> products = topic.getProduct();
        todayOneImage.getLayoutParams().width = itemWidth;
        todayOneImage.getLayoutParams().height = itemWidth;
        todayTwoImage.getLayoutParams().width = itemWidth;
        todayTwoImage.getLayoutParams().height = itemWidth;
        if (!CollectionUtil.isEmpty(products) && products.size() >= 2) {
            Log.e("refreshTodayCommodity", "products.get(0).getImgThumb()" + products.get(0).getImgThumb());
            todayOneImage.setImageSrc(products.get(0).getImgThumb());
            todayTwoImage.setImageSrc(products.get(1).getImgThumb());
        }
    }

    /**
     * Fills the member block from partition 1. The image is sized to itemWidth and shows the first
     * product's thumbnail when the topic has one.
     */
    private void bindMemberTopic(CommodityTopic topic) {
        memberTitleText.setText(topic.getAliasName());
        memberDesText.setText(topic.getRemark());
        memberImage.getLayoutParams().width = itemWidth;
        memberImage.getLayoutParams().height = itemWidth;
        List<CommodityTopic.Product> products = topic.getProduct();
        if (!CollectionUtil.isEmpty(products) && products.size() >= 1) {
            memberImage.setImageSrc(products.get(0).getImgThumb());
        }
    }

    /**
     * Fills the topic block from partition 2, with the same sizing and first-product rule as the
     * member block.
     */
    private void bindTopicSection(CommodityTopic topic) {
        topicTitleText.setText(topic.getAliasName());
        topicDesText.setText(topic.getRemark());
        topicImage.getLayoutParams().width = itemWidth;
        topicImage.getLayoutParams().height = itemWidth;
        List<CommodityTopic.Product> products = topic.getProduct();
        if (!CollectionUtil.isEmpty(products) && products.size() >= 1) {
            topicImage.setImageSrc(products.get(0).getImgThumb());
        }
    }

    @Override
    public void showPoints(GetPointResult result) {
        try {
            // Missing data or zero or negative points shows the plain success notice. Any
            // exception in this method, such as a null result, falls back to the same notice.
            if (null == result.getResultData() || result.getResultData().getGetPoint() <= 0) {
                showNotice(getString(R.string.dialog_share_success));
            } else {
                int points = result.getResultData().getGetPoint();
                // The reward message follows shareType. The coins and the yuan value use the
                // granted points and the exchange rate from the result.
                if ("ARTICLE".equals(shareType)) {
                    rewardDialog.setMessage(getString(R.string.dialog_share_article_success));
                } else if ("AUDIO".equals(shareType)) {
                    rewardDialog.setMessage(getString(R.string.dialog_share_audio_success));
                } else if ("VIDEO".equals(shareType)) {
                    rewardDialog.setMessage(getString(R.string.dialog_share_video_success));
                }
                rewardDialog.setCoins(points);
                rewardDialog.setMoney(points, result.getResultData().getExchangeRate());
                rewardDialog.show();
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_success));
        }
    }

    @Override
    public void showPointResult(GetPointResult result) {
        // A failed status shows the message looked up for the error code, and the dialog stays
        // open.
        if (result.isResultStatus()) {
            signDialog.dismiss();
            signAdapter.notifyDataSetChanged();
            // Only a non-zero grant updates the label and the cached user. signStatus becomes true
            // and signDay rises by one, for example from 2 to 3, before the user is saved.
            if (null != result.getResultData() && result.getResultData().getGetPoint() != 0) {
                int points = result.getResultData().getGetPoint();
                signText.setText(getString(R.string.str_already_sign_in));
                signText.setBackgroundResource(R.drawable.sign_back_none);
                rewardDialog.setMessage(getString(R.string.dialog_sign_in_success));
                rewardDialog.setCoins(points);
                rewardDialog.setMoney(points, result.getResultData().getExchangeRate());
                rewardDialog.show();
                if (UserSession.getInstance().isLoggedIn()) {
                    User user = UserSession.getInstance().getUser();
                    user.getDetail().setAsset(user.getDetail().getAsset());
                    user.getDetail().setSignStatus(true);
                    user.getDetail().setSignDay(user.getDetail().getSignDay() + 1);
                    UserSession.getInstance().saveUser(user);
                }
            }
            // Runs after the save and rewrites signText from the stored status, which replaces the
            // label and background set above.
            refreshSignState();
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(result.getErrorCode()));
        }
    }

    /**
     * Redraws the sign chip and asset texts from the session. A logged-in user gets the signed or
     * unsigned style plus the formatted asset and yuan estimate. A logged-out user sees zeros and
     * the unsigned style with the plain icon.
     */
    private void refreshSignState() {
        if (UserSession.getInstance().isLoggedIn()) {
            User user = UserSession.getInstance().getUser();
            if (user.getDetail().isSignStatus()) {
                setLeftIcon(R.mipmap.home_icon_sign_pre, signText);
                signText.setText(getString(R.string.str_index_already_sign_in));
                signText.setTextColor(getResources().getColor(R.color.white));
                signText.setBackgroundResource(R.drawable.bg_sign_in);
                signText.setEnabled(true);
            } else {
                signText.setText(getString(R.string.str_index_sign_in));
                signText.setTextColor(getResources().getColor(R.color.color_more));
                signText.setBackgroundResource(R.drawable.bg_sign_out);
                signText.setEnabled(true);
            }

            if (null != totalAssetsText && null != rmbText) {
                totalAssetsText.setText(DecimalUtil.formatSixDecimals(user.getDetail().getAsset()));
                // The yuan estimate is the str_about_worth prefix followed by formatScaledProduct
                // of the asset and the user's exchange rate.
                rmbText.setText(getString(R.string.str_about_worth) + DecimalUtil.formatScaledProduct(user.getDetail().getAsset(), user.getDetail().getExchangeRate()));
            }

        } else {
            // The logged-out state shows 0 assets and 约¥0.
            totalAssetsText.setText("0");
            rmbText.setText("约¥0");
            signText.setText(getString(R.string.str_index_sign_in));
            setLeftIcon(R.mipmap.home_icon_sign, signText);
            signText.setBackgroundResource(R.drawable.bg_sign_out);
            signText.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, which needs them to finish callbacks such as
        // onResult after returning from a platform app.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    private void registerMsgReceiver() {
        // Listens only for updateSystemMsg, registered on the host activity rather than on the
        // fragment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateSystemMsg");
        getActivity().registerReceiver(msgReceiver, intentFilter);
    }

    private void unregisterMsgReceiver() {
        // Removes the registration made in registerMsgReceiver.
        if (msgReceiver != null) {
            getActivity().unregisterReceiver(msgReceiver);
        }
    }

    //接收到消息后通知界面更新
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logged-in users get the badge and the persisted per-user flag. refreshUnreadMsg
            // restores the badge from that flag on the next resume.
            if ("updateSystemMsg".equals(intent.getAction())) {
                //更新界面状态等
                if (UserSession.getInstance().isLoggedIn()) {
                    unreadMsgText.setVisibility(View.VISIBLE);
                    SharedPrefsManager.getInstance().putBoolean("hasSystemMsg" + UserSession.getInstance().getUserId(), true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册广播接收者
        unregisterMsgReceiver();
    }

    /**
     * Id of the session user, refreshed in loadData, onResume and setUserVisibleHint, and passed
     * to getIndexDetail.
     */
    private String currentUserId = "";

    /**
     * Puts the drawable in the left slot only and clears the other three, sized to its minimum
     * width and height.
     */
    public void setLeftIcon(int drawableId, TextView tv) {
        Drawable drawable = getResources().getDrawable(drawableId);
        //这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }
}
