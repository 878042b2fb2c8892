/*
 * Shows one page-by-page list of search results for a keyword and a content type (NEWS, AUDIO or
 * VIDEO), both read from the launching intent. onCreate picks a row layout and click behaviour for
 * the type and asks SearchPresenter for page 1. The presenter answers through showSearches, which
 * either replaces or extends resultList depending on the current page. Pull-to-refresh resets page
 * to 1, and load-more raises it by one before each request, so page always names the page that the
 * next showSearches call belongs to.
 */
package com.veldavio.chain.module.study.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.chain.module.study.presenter.SearchPresenter;
import com.veldavio.chain.module.study.view.callback.SearchView;
import com.veldavio.chain.util.TextViewUtil;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.common.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements ToastView, SearchView, OnLoadMoreListener, OnRefreshListener {

    private IRecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private LoadMoreFooterView footerView;
    /**
     * page is 1-based and decides in showSearches whether results replace or append; pageSize is
     * the fixed count sent with every request.
     */
    private int page = 1, pageSize = 20;
    /**
     * keyWord is used both as the search query and as the text highlighted in each row title.
     */
    private String keyWord;
    private List<Search> items;
    private String type;
    private NullDataShowView nullDataView;
    /**
     * Created on first use and handed to the adapter by setData, so each later page is appended to
     * this same list.
     */
    private List<Search> resultList;

    @Override
    protected BasePresenter createPresenter() {
        // loadData, onRefresh and onLoadMore cast presenter to SearchPresenter, which holds
        // because the presenter is built here.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Both extras may be null; a type other than the three known values leaves the header
        // unchanged and no adapter is built.
        keyWord = getIntent().getStringExtra("keyWord");
        type = getIntent().getStringExtra("type");
        showTitleByType(type);
        setBackVisible(true);
        // setupAdapter calls recyclerView.setIAdapter, so initView must already have assigned
        // recyclerView; the adapter also has to exist before loadData, because showSearches writes
        // into it.
        setupAdapter();
        loadData();
    }

    /**
     * Only NEWS, AUDIO and VIDEO set a header title; null, empty or any other value keeps the
     * default header.
     */
    private void showTitleByType(String type) {
        if (type != null && !type.equals("")) {
            if (type.equals("NEWS")) {
                setHeaderTitle("全部文章搜索结果");
            } else if (type.equals("AUDIO")) {
                setHeaderTitle("全部音频搜索结果");
            } else if (type.equals("VIDEO")) {
                setHeaderTitle("全部视频搜索结果");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Requests the first page, since page starts at 1 and nothing has changed it yet.
     */
    private void loadData() {
        showError("");
        ((SearchPresenter) presenter).loadSearchResults(keyWord, type, pageSize, page);
    }

    /**
     * Builds one adapter whose row layout, bindings and click target depend on type, each starting
     * from an empty list that showSearches fills later; for any other type adapter stays null and
     * null is passed to setIAdapter.
     */
    private void setupAdapter() {
        if ("NEWS".equals(type)) {
            adapter = new BaseRecyclerAdapter<Search>(this, R.layout.information_item, new ArrayList<>()) {
                @Override
                protected void convert(ViewHolder holder, final Search item, int position) {
                    // News rows get 15dp horizontal and 6dp vertical padding, converted to pixels
                    // for the current screen density.
                    holder.getConvertView().setPadding(DensityUtil.dp2px(SearchResultActivity.this, 15), DensityUtil.dp2px(SearchResultActivity.this, 6), DensityUtil.dp2px(SearchResultActivity.this, 15), DensityUtil.dp2px(SearchResultActivity.this, 6));
                    TextView tvTitle = holder.getView(R.id.article_title);
                    TextView tvDate = holder.getView(R.id.article_content);
                    tvTitle.setText(item.getTitle());
                    // The title is set first and then passed with keyWord to highlightText, which
                    // works on the same title text.
                    TextViewUtil.highlightText(item.getTitle(), keyWord, tvTitle);

                    // Shows the type name, two spaces, then showTime cut from the "yyyy-MM-dd
                    // HH:mm:ss" pattern to just its "yyyy-MM-dd" part.
                    tvDate.setText(item.getTypeName() + "  " + DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd",item.getShowTime()));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Items in the FLASH category ignore taps; every other news item opens
                            // its article by id.
                            if (!"FLASH".equals(item.getCategory())) {
                                Intent intent = new Intent(SearchResultActivity.this, ArticleDetailActivity.class);
                                intent.putExtra("articleId", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
        } else if ("AUDIO".equals(type)) {
            adapter = new BaseRecyclerAdapter<Search>(this, R.layout.audio_item, new ArrayList<>()) {
                @Override
                protected void convert(ViewHolder holder, final Search item, int position) {
                    holder.getConvertView().setPadding(DensityUtil.dp2px(SearchResultActivity.this, 15), DensityUtil.dp2px(SearchResultActivity.this, 10), DensityUtil.dp2px(SearchResultActivity.this, 15), DensityUtil.dp2px(SearchResultActivity.this, 10));
                    TextView tvTitle = holder.getView(R.id.tvAudio);
                    TextView tvDate = holder.getView(R.id.tvTime);
                    FrescoCircleImageView ivAudio = holder.getView(R.id.ivAudio);
                    ivAudio.setImageSrc(item.getThumb());
                    tvTitle.setText(item.getTitle());
                    TextViewUtil.highlightText(item.getTitle(), keyWord, tvTitle);
                    // The item's level and the title view are passed together so that the VIP
                    // marker shown for the title follows the level.
                    TextViewUtil.setVipIconVisibility(item.getLevel(), tvTitle, SearchResultActivity.this);
                    tvDate.setText(DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd",item.getShowTime()));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Level 1 items are gated: a guest is sent to login, a logged-in user
                            // whose member level is not exactly "VIP" gets the VIP promotion page,
                            // and only a VIP opens the detail screen; any other level opens the
                            // detail screen directly.
                            if (item.getLevel() == 1) {
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    UserSession.getInstance().openLogin(SearchResultActivity.this);
                                } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                    Intent it = new Intent(SearchResultActivity.this, AdvertisementActivity.class);
                                    it.putExtra("title", getString(R.string.str_vip_coin));
                                    // The promotion page address carries the current user id as a
                                    // query parameter.
                                    String h5Url = "http://h5.app.example/#/vip?userId=" + UserSession.getInstance().getUserId();
                                    it.putExtra("adH5", h5Url);
                                    it.putExtra("rich_content", "");
                                    startActivity(it);
                                } else {
                                    Intent intent = new Intent(SearchResultActivity.this, AudioDetailActivity.class);
                                    intent.putExtra("audioId", item.getId());
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(SearchResultActivity.this, AudioDetailActivity.class);
                                intent.putExtra("audioId", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
        } else if ("VIDEO".equals(type)) {
            adapter = new BaseRecyclerAdapter<Search>(this, R.layout.video_item, new ArrayList<>()) {
                @Override
                protected void convert(ViewHolder holder, final Search item, int position) {
                    // Video rows have 15dp side padding and no vertical padding, unlike the news
                    // and audio rows.
                    holder.getConvertView().setPadding(DensityUtil.dp2px(SearchResultActivity.this, 15), 0, DensityUtil.dp2px(SearchResultActivity.this, 15), 0);
                    holder.setText(R.id.tvTime, DateUtils.convertDateString("yyyy-MM-dd HH:mm:ss","yyyy-MM-dd",item.getShowTime()));
                    TextView tvVideoTime = holder.getView(R.id.tv_video_time);
                    // The duration field is formatted by DateUtils for the small time label on the
                    // thumbnail.
                    tvVideoTime.setText(DateUtils.formatDuration(item.getDuration()));
                    TextView tvTitle = holder.getView(R.id.tv_tilte);
                    if (item.getLevel() == 1) {
                        holder.getView(R.id.ivVIP).setVisibility(View.VISIBLE);
                        // The eight leading spaces keep the title clear of the ivVIP view, which
                        // is visible only in this branch. highlightText runs afterwards on the
                        // text set here, spaces included.
                        tvTitle.setText("        " + item.getTitle());
                    } else {
                        holder.getView(R.id.ivVIP).setVisibility(View.GONE);
                        tvTitle.setText("" + item.getTitle());
                    }
                    TextViewUtil.highlightText(tvTitle.getText().toString(), keyWord, tvTitle);
                    ImageCacheView imageArticle = holder.getView(R.id.ivArticle);
                    imageArticle.setImageSrc(item.getThumb());
                    // Rounds the thumbnail corners to 5dp, converted to pixels, through the image
                    // view's drawee hierarchy.
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dp2px(SearchResultActivity.this, 5));
                    imageArticle.getHierarchy().setRoundingParams(roundingParams);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Same gating as for audio: level 1 needs a login and the "VIP" member
                            // level, otherwise the user is routed to login or to the promotion
                            // page.
                            if (item.getLevel() == 1) {
                                if (!UserSession.getInstance().isLoggedIn()) {
                                    UserSession.getInstance().openLogin(SearchResultActivity.this);
                                } else if (!"VIP".equals(UserSession.getInstance().getUser().getDetail().getMemberLevel())) {
                                    Intent it = new Intent(SearchResultActivity.this, AdvertisementActivity.class);
                                    it.putExtra("title", getString(R.string.str_vip_coin));
                                    String h5Url = "http://h5.app.example/#/vip?userId=" + UserSession.getInstance().getUserId();
                                    it.putExtra("adH5", h5Url);
                                    it.putExtra("rich_content", "");
                                    startActivity(it);
                                } else {
                                    Intent intent = new Intent(SearchResultActivity.this, VideoDetailActivity.class);
                                    intent.putExtra("videoId", item.getId());
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(SearchResultActivity.this, VideoDetailActivity.class);
                                intent.putExtra("videoId", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
        }

        recyclerView.setIAdapter(adapter);
    }

    protected SearchPresenter newPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void initView() {
        // Runs before setupAdapter, so recyclerView, footerView and nullDataView are ready when
        // the adapter is attached and results arrive.
        setStatusBarColor(R.color.white);
        nullDataView = findViewById(R.id.nullActivity);
        recyclerView = findViewById(R.id.rvItem);
        // footerView is the list's own load-more footer; its status steers onLoadMore and shows
        // loading or end-of-list states.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        // The empty-result view is prepared here but only shown by showSearches when page 1 comes
        // back empty.
        nullDataView.setData(R.drawable.blank_search, "没有搜索到相关信息，换个关键词试试吧~", null, null);
        recyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void initListener() {
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // When leaving a later page, the footer is hidden so no stale loading or end state remains
        // above the fresh first page.
        if (page != 1) {
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        }
        // Resetting page makes the next showSearches call replace resultList instead of appending
        // to it.
        page = 1;
        ((SearchPresenter) presenter).loadSearchResults(keyWord, type, pageSize, page);
    }

    @Override
    public void onLoadMore() {
        // Nothing is requested while the footer reports it cannot load more or the list is empty.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            //加载更多前判断itemView个数
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Another page is loaded only when the last visible position is above 2; for example,
            // with positions 0 to 2 showing, the footer is hidden and page stays unchanged.
            if (linearLayoutManager.findLastVisibleItemPosition() > 2) {
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // page is raised before the request, so showSearches treats the answer as a later
                // page and appends it.
                page++;
                ((SearchPresenter) presenter).loadSearchResults(keyWord, type, pageSize, page);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showSearches(List<Search> searchList) {
        // Runs for both first and later pages; page, set earlier by loadData, onRefresh or
        // onLoadMore, tells them apart.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        if (page == 1) {
            recyclerView.setRefreshing(false);
            // An empty first page hides the list and shows the empty-result view, leaving
            // resultList and the adapter untouched.
            if (CollectionUtil.isEmpty(searchList)) {
                recyclerView.setVisibility(View.GONE);
                nullDataView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // For later pages the loading footer is cleared first; if the page is empty and rows
            // already exist, the footer switches to the end-of-list state and nothing else
            // changes.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (CollectionUtil.isEmpty(searchList)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        if (resultList == null) {
            resultList = new ArrayList<>();
        }
        if (page == 1) {
            // Clearing keeps the same list object, so the adapter's reference stays valid while
            // refreshed results replace the old ones.
            resultList.clear();
            resultList.addAll(searchList);
        } else {
            resultList.addAll(searchList);
        }
        adapter.setData(resultList);
        nullDataView.setVisibility(View.GONE);
        // Notifies the adapter of the whole data set after the list has been replaced or extended.
        adapter.notifyDataSetChanged();

    }
}
