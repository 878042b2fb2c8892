/*
 * Shows a paged list of articles for one study category and lets a logged-in user share an article
 * as an image card. loadData and onRefresh set page to 1, and onLoadMore increments it.
 * showArticles reads page to decide whether to replace or append to the articles list that the
 * adapter shows. Tapping a row's share text fills the share dialog, captures rlShare into
 * shareBitmap and shows the dialog; the platform icons then send shareBitmap through ShareHelper.
 * After a share result, onLazyLoad asks the presenter for points for currentArticle, and
 * showPointResult shows them and lowers that article's remaining amount.
 */
package com.veldavio.chain.module.study.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.TimeCountdownView;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.chain.module.study.presenter.ArticleListPresenter;
import com.veldavio.chain.module.study.view.callback.ArticleListView;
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
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章
 */
public class ArticleListFragment extends BaseFragment implements ArticleListView,
        OnLoadMoreListener, OnRefreshListener {
    private final static String TAG = ArticleListFragment.class.getSimpleName();

    private IRecyclerView recyclerView;
    private BaseRecyclerAdapter<Article> adapter;
    /**
     * Backing list handed to the adapter. It is created on the first non-empty result, cleared and
     * refilled for page 1, and appended to for later pages.
     */
    private List<Article> articles;

    private StudyCategory studyCategory;

    /**
     * One-based number of the page last requested. showArticles reads it when the result arrives,
     * so it must be set before the presenter call is made.
     */
    private int page;
    private LoadMoreFooterView footerView;
    private ImageView shareIcon;
    private TipsDialog pointDialog;

    /**
     * Article whose share text was tapped last. It is kept after the dialog closes so that
     * onLazyLoad and showPointResult can use it once the share finishes.
     */
    private Article currentArticle;

    private TextView tvShareTitle;
    private TextView tvTime;
    private TextView tvDes;
    private ImageView ivPicture;
    private TextView tvElec;
    private TextView tvMoney;
    private ImageView ivQrCode;
    /**
     * Container of the share card; its captured image becomes shareBitmap.
     */
    private RelativeLayout rlShare;
    private Dialog shareDialog;
    /**
     * Image of rlShare captured while the dialog is prepared; share() sends whatever bitmap is
     * held here at the time of the click.
     */
    private Bitmap shareBitmap;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the overridable factory, so the casts to ArticleListPresenter elsewhere in
        // this class hold only if an override also returns that type.
        return createArticlePresenter();
    }

    protected ArticleListPresenter createArticlePresenter() {
        return new ArticleListPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.inflateView(inflater, R.layout.fragment_article, container, false);
        setForceReload(false);
        initViews(rootView);
        // Must run after initViews, because the adapter is attached through
        // recyclerView.setIAdapter.
        initAdapter();
        return rootView;
    }

    @Override
    public void loadData() {
        // StudyFragment stores the category under the key "studyCategory", and its type id selects
        // which articles the presenter loads.
        Bundle bundle = getArguments();
        if (bundle != null) {
            studyCategory = (StudyCategory) bundle.getSerializable("studyCategory");
        }
        // Starting at page 1 makes showArticles clear the current list before adding the result.
        page = 1;
        showError("");
        ((ArticleListPresenter) presenter).loadArticles(page, studyCategory.getTypeId(),"");
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvItem);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 惯性滑动时暂停加载图片
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Kept so that load-more and results can switch the footer between LOADING, GONE and
        // THE_END.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        // Built once and reused for every point reward shown by showPointResult.
        pointDialog = new TipsDialog(getActivity());


        // The dialog and its views are built once here; each share tap only refills their
        // contents.
        initShareDialog();
    }

    private void initShareDialog() {
        shareDialog = new Dialog(getActivity(), R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_alert);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        // The four platform icons and Cancel all route to this fragment's onClick, which maps each
        // view id to a platform constant.
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivSina).setOnClickListener(this);
        shareDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        // Stretches the dialog window to the full screen width.
        params.width = ChainApplication.getInstance().getScreenWidth();
        shareDialog.getWindow().setAttributes(params);
        tvShareTitle = shareDialog.findViewById(R.id.tvShareTitle);
        tvTime = shareDialog.findViewById(R.id.tvTime);
        // Width is the screen width minus 114dp; for example, a 1080px screen at density 3 gives
        // 1080 - 342 = 738px.
        tvTime.getLayoutParams().width = ChainApplication.getInstance().getScreenWidth() - DensityUtil.dp2px(getActivity(), 114);
        tvDes = shareDialog.findViewById(R.id.tvDes);
        ivPicture = shareDialog.findViewById(R.id.ivPicture);
        tvElec = shareDialog.findViewById(R.id.tvElec);
        tvMoney = shareDialog.findViewById(R.id.tvMoney);
        ivQrCode = shareDialog.findViewById(R.id.ivQrCode);
        rlShare = shareDialog.findViewById(R.id.rlShare);
        LayoutUtil.layoutDesMargins(rlShare);
    }

    private void initAdapter() {
        // Starts empty; showArticles later supplies the list through setData.
        adapter = new BaseRecyclerAdapter<Article>(getActivity(), R.layout.rv_item_article, new ArrayList<Article>()) {
            @Override
            protected void convert(ViewHolder holder, final Article article, int position) {
                TimeCountdownView timeCountdownView=holder.getView(R.id.tcvTime);
                // Must run before isShowing is checked below, since the countdown's state after
                // this update decides whether rl_show is visible.
                timeCountdownView.updateCountdown(article.getRemain(),article.getDeadline());
                TextView tvElec = holder.getView(R.id.tv_elec);
                // Remaining amount is formatted to six decimals inside a colored span.
                tvElec.setText(Html.fromHtml("剩余<font color=#D89806>" + DecimalUtil.formatSixDecimals(article.getRemain()) + "</font>ELEC"));
                TextView tvShare = holder.getView(R.id.tvShare);
                tvShare.setText(getString(R.string.str_share_des) + getString(R.string.str_elec));
                if(timeCountdownView.isShowing()){
                    holder.getView(R.id.rl_show).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.rl_show).setVisibility(View.GONE);
                }
                holder.setText(R.id.tvArticle, article.getTitle());
                ImageCacheView imageView = holder.getView(R.id.ivArticle);
                imageView.setImageSrc(article.getThumb());
                // A 5dp corner radius is applied on every bind, because rows are recycled.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dp2px(getActivity(), 5));
                imageView.getHierarchy().setRoundingParams(roundingParams);
                // Tapping the whole row opens the detail screen, passing only the article id.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("articleId",article.getArticleId());
                        startActivity(intent);
                    }
                });
                tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For a logged-out user this only opens login; the user lookups below
                        // depend on being logged in.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            UserSession.getInstance().openLogin(getActivity());
                        } else {
                            // Remembered so that the point request after sharing refers to this
                            // article.
                            currentArticle = article;
                            //文章信息
                            String des = currentArticle.getIntroduction();
                            // An introduction longer than 300 characters is cut to its first 300
                            // plus "..."; for example, a 450-character text becomes 303
                            // characters. A null or empty introduction is passed through
                            // unchanged.
                            if (!StringUtils.isEmpty(currentArticle.getIntroduction()) && currentArticle.getIntroduction().length() > 300) {
                                des = currentArticle.getIntroduction().substring(0,300)+"...";
                            }

                            User user = UserSession.getInstance().getUser();
                            tvTime.setText(currentArticle.getCreateTime());
                            tvShareTitle.setText(currentArticle.getTitle());
                            tvDes.setText(des);
                            // Qualified with ArticleListFragment.this because the local tvElec
                            // inside convert shadows the share card's field.
                            ArticleListFragment.this.tvElec.setText(DecimalUtil.formatSixDecimals(user.getPointRule().getRegister()));
                            // The money figure is the register point rule scaled by the user's
                            // exchange rate, through formatScaledProduct.
                            tvMoney.setText("ELEC（约¥" + DecimalUtil.formatScaledProduct(user.getPointRule().getRegister(),user.getDetail().getExchangeRate()) + "）");

                            // Encodes a registration address carrying the user's invite code as a
                            // 50dp QR code. If encoding returns null, ivQrCode keeps the image
                            // from the previous share.
                            Bitmap qrCodeBitmap = cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(String.format("http://h5.app.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode()),
                                    DensityUtil.dp2px(getActivity(), 50));
                            if (qrCodeBitmap != null) {
                                ivQrCode.setImageBitmap(qrCodeBitmap);
                            }

                            // Without a thumbnail the picture is shrunk to 1x1 and hidden, and
                            // the card is captured and shown at once.
                            if (StringUtils.isEmpty(currentArticle.getThumb())) {
                                ivPicture.getLayoutParams().width = 1;
                                ivPicture.getLayoutParams().height = 1;
                                ivPicture.setVisibility(View.INVISIBLE);
                                shareBitmap = ShareBitmaps.captureView(rlShare);
                                shareDialog.show();
                            } else {
                                // Size and visibility are restored before loading, because an
                                // earlier share without a thumbnail may have shrunk the picture to
                                // 1x1 and hidden it.
                                ivPicture.setVisibility(View.VISIBLE);
                                ivPicture.getLayoutParams().width = DensityUtil.dp2px(getActivity(), 100);
                                ivPicture.getLayoutParams().height = DensityUtil.dp2px(getActivity(), 100);
                                // Glide loads the thumbnail asynchronously, so the capture and the
                                // dialog happen only in its callbacks.
                                Glide.with(getActivity())
                                        .load(currentArticle.getThumb())
                                        .asBitmap()
                                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                // A thumbnail that fails to load is left out of the card, as a missing one is.
                                                ivPicture.setVisibility(View.INVISIBLE);
                                                // Here the layout size stays at 100dp, so the card
                                                // keeps a blank area where the picture would be.
                                                shareBitmap = ShareBitmaps.captureView(rlShare);
                                                shareDialog.show();
                                            }
                                            @Override
                                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                                ivPicture.setImageBitmap(resource);
                                                // The capture runs after the loaded bitmap has been
                                                // set, and it runs on a separate thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        shareBitmap = ShareBitmaps.captureView(rlShare);
                                                        // Showing the dialog has to happen on the main
                                                        // thread, and only while the fragment is still
                                                        // added to its activity.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (shareBitmap != null && isAdded()) {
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

                // The top and bottom markers are only updated once articles have been loaded.
                if (!CollectionUtil.isEmpty(articles)) {
                    TextView tvTop=holder.getView(R.id.tvTop);
                    TextView tvBottom=holder.getView(R.id.tvBottom);

                    // Adapter positions are offset by 2 from list indices. Position 2 is the first
                    // article and shows tvTop; with 5 articles, position 6 gives index 4, which
                    // equals size - 1 and shows tvBottom.
                    int index=position-2;
                    if(index==0){
                        tvTop.setVisibility(View.VISIBLE);
                    }else {
                        tvTop.setVisibility(View.GONE);
                    }
                    if(index==articles.size()-1){
                        tvBottom.setVisibility(View.VISIBLE);
                    }else {
                        tvBottom.setVisibility(View.GONE);
                    }
                }
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Each platform icon shares the last captured shareBitmap; Cancel only closes the dialog
        // and keeps shareBitmap and currentArticle.
        switch (view.getId()) {
            case R.id.ivQQ:
                share(ShareHelper.PLATFORM_QQ);
                break;
            case R.id.ivCircle:
                share(ShareHelper.PLATFORM_CIRCLE);
                break;
            case R.id.ivWeixin:
                share(ShareHelper.PLATFORM_WEIXIN);
                LogUtil.debug("点击微信分享");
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
    protected void onLazyLoad() {
        // Runs after a share result. It hides loading, clears the pending lazy-load flag so the
        // work is not repeated, closes the dialog, and requests points for currentArticle. If no
        // article was tapped, nothing is requested.
        hideLoading();
        setPendingLazyLoad(false);
        shareDialog.dismiss();
        if (currentArticle != null) {
            ((ArticleListPresenter) presenter).loadPoints(UserSession.getInstance().getUserId(),currentArticle.getArticleId());
        }
    }

    private void share(final String platform) {
        // The listener's callbacks decide whether points are requested: onResult goes through
        // onLazyLoad, while onError and onCancel only show a notice.
        ShareHelper.getInstance().shareImage(getActivity(), shareBitmap, new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                showError("");
                // Only PLATFORM_WEIXIN sets a pending lazy load. onResult clears it through
                // onLazyLoad, and onError and onCancel clear it directly.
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

    @Override
    public void onRefresh() {
        // Hides the footer and reloads the first page, whose result replaces the list.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((ArticleListPresenter) presenter).loadArticles(page, studyCategory.getTypeId(),"");
    }

    @Override
    public void onLoadMore() {
        // Loads more only when the footer allows it and the adapter has at least one item.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            int lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // A last visible position above 2 means at least one row past the first article is on
            // screen, given the offset of 2. Otherwise the footer is hidden and page stays
            // unchanged.
            if(lastVisiblePosition>2){
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // Incremented before the request so that showArticles treats the result as a later
                // page and appends it.
                page++;
                ((ArticleListPresenter) presenter).loadArticles(page, studyCategory.getTypeId(),"");
            }else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showArticles(List<Article> articles) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);

        // For the first page, refreshing stops. An empty result hides the list and returns before
        // this.articles is changed.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(articles)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            // For later pages, an empty result shows THE_END only if the adapter already holds
            // data; in both cases nothing is appended.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (CollectionUtil.isEmpty(articles)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }

        if (this.articles == null) {
            this.articles = new ArrayList<>();
        }
        if (page == 1) {
            this.articles.clear();
            this.articles.addAll(articles);
        } else {
            this.articles.addAll(articles);
        }
        // The adapter gets the same list instance each time, so the full rebind is what shows
        // appended or replaced items.
        adapter.setData(this.articles);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showPointResult(GetPointResult result) {
        try {
            // Only a positive point count shows the reward dialog. Missing result data, zero
            // points or any exception all fall back to a plain notice with the same success text.
            if (result.getResultData() != null && result.getResultData().getGetPoint() > 0) {
                int points = result.getResultData().getGetPoint();
                pointDialog.setMessage(getString(R.string.dialog_share_article_success));
                pointDialog.setCoins(points);
                pointDialog.setMoney(points,result.getResultData().getExchangeRate());
                pointDialog.show();

                // The remaining amount is clamped at zero; for example, 3.5 remaining minus 5
                // points gives -1.5, which is stored as 0.
                double remain=currentArticle.getRemain()-points;
                if(remain<0){
                    remain=0;
                }
                currentArticle.setRemain(remain);

                // A full rebind refreshes the countdown and the ELEC text from the new remaining
                // amount.
                adapter.notifyDataSetChanged();
            } else {
                showNotice(getString(R.string.dialog_share_article_success));
            }
        } catch (Exception e) {
            showNotice(getString(R.string.dialog_share_article_success));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI, so that share flows returning through an
        // activity result reach the UMShareListener in share().
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
