/*
 * Shows the user's asset figures in a list header above a paged list of AssetRecord entries, with
 * requests made through AssetPresenter. initData requests page 1 and picks the User, initView
 * builds the header from that user's Detail and sets up the list, and the AssetView callbacks
 * showAsset and showAssetRecords fill the adapter. The page field is shared state: onRefresh
 * resets it to 1, onLoadMore increments it before each request, and showAssetRecords reads it to
 * decide whether results replace the list or extend it. buildPieData, showPieChart and showLegend
 * turn an AssetModel into a five-slice chart with a hand-built legend.
 */
package com.veldavio.chain.module.me.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.module.me.model.entity.AssetModel;
import com.veldavio.chain.module.me.model.entity.AssetRecord;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.AssetPresenter;
import com.veldavio.chain.module.me.view.callback.AssetView;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.ReviewStatusStore;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AssetRecordActivity extends BaseActivity implements AssetView, OnLoadMoreListener, OnRefreshListener {

    private IRecyclerView recyclerView;
    private LoadMoreFooterView footerView;
    private TextView totalAssetText;
    private PieChart pieChart;
    private LinearLayout legendLayout;

    private BaseRecyclerAdapter<AssetRecord> adapter;

    /**
     * Holds every record shown so far across pages. After showAsset it is the AssetModel's own
     * pointList object, so later pages are appended to that same list.
     */
    private List<AssetRecord> records;

    /**
     * This is the number of the page last requested, starting at 1. showAssetRecords compares it
     * with 1 to choose between replacing and appending.
     */
    private int page = 1;
    private int pageSize = 10;

    private TextView yesterdayEarningsText;
    private TextView withdrawalAmountText;
    private TextView aboutRmbText;
    private View headerView;
    private User user;
    /**
     * Set only in showAsset and read by buildPieData and showLegend, so those need showAsset to
     * have run first with a non-null model.
     */
    private AssetModel assetModel;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The casts of presenter to AssetPresenter throughout this class rely on createPresenter
     * returning this object.
     */
    protected AssetPresenter newPresenter() {
        return new AssetPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_record);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Resetting page to 1 before the first request makes showAssetRecords treat the answer as
        // a fresh list.
        page = 1;
        showError("");
        ((AssetPresenter) presenter).loadAssetRecords(UserSession.getInstance().getUserId(), page);
        // Taken from the Intent extra user when present, otherwise from UserSession. initView
        // dereferences it, so initData has to run before initView and one of these sources has to
        // supply a user.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            user = UserSession.getInstance().getUser();
        }
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.asset_color);
        recyclerView = findViewById(R.id.rvComments);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        headerView = View.inflate(this, R.layout.header_asset_record, null);
        yesterdayEarningsText = headerView.findViewById(R.id.tvYesterdayEarnings);
        withdrawalAmountText = headerView.findViewById(R.id.tvWithdrawalAmount);
        aboutRmbText = headerView.findViewById(R.id.tvAboutRmb);
        recyclerView.addHeaderView(headerView);
        totalAssetText = headerView.findViewById(R.id.tvTotalAsset);
        // The header texts are computed once here from the user's Detail, and showAsset and
        // showAssetRecords don't refresh them.
        totalAssetText.setText(DecimalUtil.formatSixDecimals(user.getDetail().getAsset()));
        yesterdayEarningsText.setText("" + DecimalUtil.formatSixDecimals(user.getDetail().getYesterdayIncome()));
        withdrawalAmountText.setText("" + DecimalUtil.formatSixDecimals(user.getDetail().getExtractableElec()));
        // The about-worth text is the str_about_worth label followed by formatScaledProduct of the
        // asset and the exchange rate from the same Detail.
        aboutRmbText.setText(getString(R.string.str_about_worth) + DecimalUtil.formatScaledProduct(user.getDetail().getAsset(), user.getDetail().getExchangeRate()));
        initAdapter();

        // The operator view appears only when ReviewStatusStore reports the review passed.
        // Otherwise GONE hides it and it takes no layout space.
        if (new ReviewStatusStore().isReviewPassed()) {
            operatorView.setVisibility(View.VISIBLE);
        } else {
            operatorView.setVisibility(View.GONE);
        }
    }

    private void showPieChart(PieData pieData) {
        pieChart.setCenterText("");
        // Value labels are drawn in a transparent color, so the slices show no visible text, and
        // showLegend displays the amounts instead.
        pieData.setValueTextColor(getResources().getColor(android.R.color.transparent));
        pieData.setValueTextSize(11f);
        pieData.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieData);
        pieChart.invalidate();
        pieChart.animateY(1000);
        pieChart.animateXY(1000, 1000);
        Legend legend = pieChart.getLegend();
        // The chart's own legend is disabled, but showLegend still reads its colors so the custom
        // rows match the slice colors.
        legend.setEnabled(false);
        showLegend(legend);
    }

    /**
     * Builds exactly five rows, in the order sign, learn, answer, invite, other, which matches the
     * slice order of buildPieData. colors must hold at least five entries, or colors[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showLegend(Legend legend) {
        // Clearing first stops repeated calls from stacking a second set of rows.
        legendLayout.removeAllViews();
        int[] colors = legend.getColors();
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This local legendLayout shadows the field. Each row is built in it and then added to
            // the container through this.legendLayout.
            LinearLayout legendLayout = new LinearLayout(this);
            legendLayout.setOrientation(LinearLayout.HORIZONTAL);
            legendLayout.setGravity(Gravity.CENTER_VERTICAL);
            legendLayout.setLayoutParams(params);

            LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 11f),
                    DensityUtil.dpToPx(this, 11f));
            cParam.setMargins(0, 0, DensityUtil.dpToPx(this, 3f), 0);
            LinearLayout colorLayout = new LinearLayout(this);
            colorLayout.setLayoutParams(cParam);
            colorLayout.setGravity(Gravity.CENTER);
            colorLayout.setBackgroundColor(colors[i]);
            legendLayout.addView(colorLayout);

            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER);
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setPadding(0, DensityUtil.dpToPx(this, 6f), 0, DensityUtil.dpToPx(this, 6f));
            if (i == 0) {
                text.setText("签到 " + DecimalUtil.formatSixDecimals((double) assetModel.getSignAsset()) + getString(R.string.coin));
            } else if(i == 1) {
                text.setText("学习 " + DecimalUtil.formatSixDecimals((double) assetModel.getLearnAsset()) + getString(R.string.coin));
            } else if(i == 2) {
                text.setText("答题  " + DecimalUtil.formatSixDecimals((double) assetModel.getAnswerAsset()) + getString(R.string.coin));
            } else if(i == 3) {
                text.setText("佣金 " + DecimalUtil.formatSixDecimals((double) assetModel.getInviteAsset()) + getString(R.string.coin));
            } else {
                text.setText("其他 " + DecimalUtil.formatSixDecimals((double) assetModel.getOtherAsset()) + getString(R.string.coin));
            }
            text.setTextSize(13f);
            legendLayout.addView(text);
            this.legendLayout.addView(legendLayout);
        }
        this.legendLayout.invalidate();
    }

    // 构建饼状图数据
    private PieData buildPieData() {
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The total covers only the five charted categories, so shareAsset and totalAsset play no
        // part. Because it is a float, each division below is a float division: sign 1 out of a
        // total of 3 gives 33.33 instead of the 0 that integer division would give. If all five
        // are 0, each share is 0f/0f, which is NaN.
        float totalAsset = assetModel.getAnswerAsset()
                + assetModel.getSignAsset()
                + assetModel.getInviteAsset()
                + assetModel.getLearnAsset()
                + assetModel.getOtherAsset();
        // Each pass adds a label, a percentage entry with x index i and a fixed color, so the
        // three lists stay aligned by index.
        for (int i = 0; i < 5; i++) {
            int color;
            if (i == 0) {
                color = Color.parseColor("#68d852");
                xValues.add("签到");
                yValues.add(new Entry((assetModel.getSignAsset() / totalAsset) * 100, i));
            } else if(i == 1) {
                color = Color.parseColor("#0284ff");
                xValues.add("学习");
                yValues.add(new Entry((assetModel.getLearnAsset() / totalAsset) * 100, i));
            } else if(i == 2) {
                color = Color.parseColor("#ff480f");
                xValues.add("答题");
                yValues.add(new Entry((assetModel.getAnswerAsset() / totalAsset) * 100, i));
            } else if(i == 3) {
                color = Color.parseColor("#fed702");
                xValues.add("佣金");
                yValues.add(new Entry((assetModel.getInviteAsset() / totalAsset) * 100, i));
            } else {
                color = Color.parseColor("#1f3072");
                xValues.add("其他");
                yValues.add(new Entry((assetModel.getOtherAsset() / totalAsset) * 100, i));
            }
            colors.add(color);
        }
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setColors(colors);
        PieData pieData = new PieData(xValues, pieDataSet);
        return pieData;
    }

    @Override
    protected void initListener() {
        setOperatorOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AdvertisementActivity with a fixed page address under adH5, the get-coin
                // title and an empty rich_content extra.
                Intent intent = new Intent(AssetRecordActivity.this, AdvertisementActivity.class);
                intent.putExtra("title", getString(R.string.str_get_coin));
                intent.putExtra("adH5", "https://h5.app.example/#/getelec");
                intent.putExtra("rich_content", "");
                AssetRecordActivity.this.startActivity(intent);
            }
        });
    }

    private void initAdapter() {
        // The adapter starts with an empty list, and showAsset and showAssetRecords later swap in
        // data through setData.
        adapter = new BaseRecyclerAdapter<AssetRecord>(this, R.layout.rv_item_asset_record, new ArrayList<AssetRecord>()) {
            @Override
            protected void convert(ViewHolder holder, AssetRecord point, int position) {
                holder.setText(R.id.tvTitle, point.getOperate());
                holder.setText(R.id.tvTime, point.getCreateTime());
                // The score is shown with a leading plus sign whatever the record's point value.
                holder.setText(R.id.tvScore, "+" + DecimalUtil.formatSixDecimals((double) point.getPoint()));
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        // Nothing happens unless the footer allows loading and the adapter has at least one item.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // A further page is requested only when the last visible position is greater than 2.
            // At 2 or below the footer is hidden and page is left unchanged.
            if (lastVisibleItem > 2) {
                // The next line increments page before the request, so showAssetRecords sees the
                // new number: after page 1, the first load-more asks for page 2 and its results
                // are appended.
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                ((AssetPresenter) presenter).loadAssetRecords(UserSession.getInstance().getUserId(), ++page);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAsset(AssetModel asset) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // A null model shows the server-error notice and leaves assetModel and the list as they
        // were.
        if (asset == null) {
            showNotice(getString(R.string.errorcode_server_error));
        } else {
            recyclerView.setRefreshing(false);
            assetModel = asset;
            // An empty or null point list leaves the adapter showing its previous data.
            records = asset.getPointList();
            if (!CollectionUtil.isEmpty(records)) {
                adapter.setData(records);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showAssetRecords(List<AssetRecord> assets) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // On page 1, an empty result hides the whole recycler view, and the header hides with it
        // because it was added there as a header view.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(assets)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            // On later pages the footer is cleared first. An empty page then marks THE_END, but
            // only when rows are already shown.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (CollectionUtil.isEmpty(assets)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }

        // Still null when showAsset hasn't supplied a list, so one is created before adding.
        if (records == null) {
            records = new ArrayList<>();
        }

        // Page 1 replaces the contents and later pages append: with 10 records from page 1 and 10
        // from page 2, records holds 20 after the second call.
        if (page == 1) {
            records.clear();
            records.addAll(assets);
        } else {
            records.addAll(assets);
        }

        adapter.setData(records);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Clearing the footer drops any THE_END state left from earlier paging, and resetting page
        // makes the reply replace the list.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((AssetPresenter) presenter).loadAssetRecords(UserSession.getInstance().getUserId(), page);
    }
}
