/*
 * Renders the "me" profile tab from the session user and turns its rows into navigation targets.
 * onCreateView binds the views, builds the sign-in dialog and asks UserInfoPresenter to reload the
 * user. showUser saves the reloaded user to UserSession, then repaints through refreshUserInfo and
 * refreshPointRules. Signing in goes through PointPresenter.signIn, and its answer arrives in
 * showPointResult, which shows a reward and reloads the user again. A background thread fetches a
 * review status that shows or hides the daily-coin row, and it also stores that status so the next
 * onCreateView starts with the same visibility.
 */
package com.veldavio.chain.module.me.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.ChainApplication;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.module.me.presenter.PointPresenter;
import com.veldavio.chain.module.me.presenter.UserInfoPresenter;
import com.veldavio.chain.module.me.view.callback.PointView;
import com.veldavio.chain.module.me.view.callback.UserPointView;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.ReviewStatusStore;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.newretail.view.NewRetailDetailActivity;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.util.LogUtil;
import com.veldavio.common.util.ObjectUtils;
import com.veldavio.common.util.StatusBarUtil;
import com.veldavio.common.util.StringUtils;
import com.veldavio.common.widget.FrescoCircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我  模块
 */
public class MeFragment extends BaseFragment implements PointView, UserPointView {
    private static final String TAG = "MeFragment";

    /**
     * The presenter built here is the one BaseFragment keeps as presenter, which onClick casts
     * back to PointPresenter for sign-in.
     */
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    private FrescoCircleImageView avatar;//用户头像
    private TextView nickname;//用户名称
    private TextView totalMoney;
    private TextView completeInfo; //完善信息
    private TextView identity; // 身份认证

    private TextView signButton; //签到
    private TextView signDesc; //签到描述
    private TextView inviteDesc; //邀请
    private TextView shareDesc; //分享
    private TextView studyDesc; //学习
    private TextView identityDesc;//身份认证
    private TextView completeInfoDesc; //完善信息

    private TextView levelName;
    private TextView rankingText;
    private TextView levelCooperation;
    private TextView assetDetails;//资产明细

    private TextView extractable;//可提取ELEC
    private TextView rmbValue;//RMB价值
    private LinearLayout llExtra;
    private LinearLayout llTotal;
    private TextView tvTodayCoin;
    private RelativeLayout settingLayout;
    private TextView getCoinView;
    /**
     * 签到Dialog配置部分
     */
    private Dialog signDialog; //签到对话框
    private TextView daysSign; //每日签到
    private TextView sevenDaySign; //连续签到
    private GridView signGrid; //签到列表
    private TextView dialogSignButton; //签到按钮
    private CommonAdapter<String> signAdapter; //签到adapter
    private TipsDialog rewardDialog;//签到成功光币、人民币对话框

    /**
     * Assigned only in buildPresenter, so every loadUser call in this class depends on
     * createPresenter having run before the view is used.
     */
    private UserInfoPresenter userPresenter;
    /**
     * Last known user: the UserSession copy, or the one delivered to showUser. Rendering, the
     * sign-in grid and most click handlers read it, so it can be null for a guest.
     */
    private User user;
    private View contentView;
    /**
     * Bound to the main looper so the review-status thread can post view changes back to the UI
     * thread, where Android views must be touched.
     */
    private Handler mainHandler;

    /**
     * The order matters: the handler and views must exist before updateCoinVisibility,
     * bindClickListeners and refreshData touch them, and refreshData's reload finishes
     * asynchronously in showUser.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(false);
        // With a null root, layout params on the inflated root are not resolved against the
        // container; the fragment attaches the view itself.
        contentView = inflater.inflate(R.layout.fragment_me, null);

        // Initialize main thread handler and initialize views
        mainHandler = new Handler(Looper.getMainLooper());
        initViews();

        // Update coin visibility from the stored review status
        updateCoinVisibility();

        // Set click listeners
        bindClickListeners();

        // Load user data
        refreshData();
        return contentView;
    }

    /**
     * 设置状态栏为白底黑字
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23 || StatusBarUtil.isMiui() || StatusBarUtil.isFlyme()) {
            StatusBarUtil.setDarkStatusIcon(getActivity());
            StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.white), 1f);
        } else {
            StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.white));
        }
    }

    /**
     * Creates two presenters that both report back to this fragment. UserInfoPresenter loads the
     * user and PointPresenter handles sign-in, but only the PointPresenter is returned to the base
     * class.
     */
    protected PointPresenter buildPresenter() {
        userPresenter = new UserInfoPresenter(this);
        return new PointPresenter(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void loadData() {
        Log.e(TAG, "fetchData");
    }

    /**
     * Paints the cached session user at once so the page is not blank, then asks the server for a
     * fresh copy. When it arrives, showUser repaints.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onResume() {
        super.onResume();
        user = UserSession.getInstance().getUser();
        refreshUserInfo();
        if (user != null && user.getDetail() != null) {
            userPresenter.loadUser(user.getDetail().getUserId());
        }
    }

    /**
     * Each time the tab becomes visible, the user is reloaded and the review status is fetched
     * again on a new thread. If user is still null, only the review fetch runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (user != null && user.getDetail() != null) {
                userPresenter.loadUser(user.getDetail().getUserId());
            }
            // Check review status and update coin visibility
            fetchReviewStatus();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        // Reused for every successful sign-in; showPointResult fills in the coin and money figures
        // before each show.
        rewardDialog = new TipsDialog(host);
        //昵称
        nickname = contentView.findViewById(R.id.tvNickname);
        //总资产
        totalMoney = contentView.findViewById(R.id.tvTotalMoney);
        //头像
        avatar =  contentView.findViewById(R.id.cvAvatar);
        //完善信息
        completeInfo = contentView.findViewById(R.id.tvComplete);
        //身份认证
        identity = contentView.findViewById(R.id.tvIdentity);
        //"每日自动获取"
        getCoinView = contentView.findViewById(R.id.tvGetCoin);
        //levelName
        levelName = contentView.findViewById(R.id.tvLevelName);
        //可提取ELEC
        extractable = contentView.findViewById(R.id.tvExtractable);
        //RMB价值
        rmbValue = contentView.findViewById(R.id.tvRmb);
        tvTodayCoin = contentView.findViewById(R.id.tvTodayGetCoin);

        //签到
        signButton = contentView.findViewById(R.id.tvSign);
        //签到描述
        signDesc = contentView.findViewById(R.id.tvSignDes);
        //邀请描述
        inviteDesc = contentView.findViewById(R.id.tvInviteDes);
        //分享
        shareDesc = contentView.findViewById(R.id.tvShareDes);
        //学习
        studyDesc = contentView.findViewById(R.id.tvStudyDes);
        //身份认证
        identityDesc = contentView.findViewById(R.id.tvIdentityDes);
        //完善信息
        completeInfoDesc = contentView.findViewById(R.id.tvCompleteInfoDes);

        //资产明细
        assetDetails = contentView.findViewById(R.id.assetDetails);

        //联合超级会员
        levelCooperation = contentView.findViewById(R.id.tvLevelCooperation);
        // This row is shown only at the lowest level branch of refreshUserInfo. At every other
        // level it is hidden, so this listener fires only for gold-level users.
        levelCooperation.setOnClickListener(this);

        //电子币说明
        llTotal = contentView.findViewById(R.id.llTotal);
        //资产排名
        rankingText = contentView.findViewById(R.id.tvRanking);
        //设置
        settingLayout = contentView.findViewById(R.id.rlSetting);

        // The message is fixed once here; later only the coin and money values change.
        rewardDialog.setMessage(getString(R.string.dialog_sign_in_success));
        //点击事件设置
        nickname.setOnClickListener(this);
        avatar.setOnClickListener(this);
        rankingText.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        initSignDialog();
    }

    // Update coin visibility based on review status
    private void updateCoinVisibility() {
        // Reads the status persisted by the last fetchReviewStatus. Anything other than a passed
        // review hides the coin row until the network answer arrives.
        ReviewStatusStore statusStore = new ReviewStatusStore();
        if (statusStore.isReviewPassed()) {
            getCoinView.setVisibility(View.VISIBLE);  // Show the coin view
        } else {
            getCoinView.setVisibility(View.GONE);  // Hide the coin view
        }
    }

    /**
     * 初始化签到窗口设置
     */
    private void initSignDialog() {
        // The dialog and its views are built once per view creation and reused. onClick only
        // restyles the button before each show.
        signDialog = new Dialog(getActivity(), R.style.customDialog);
        signDialog.setContentView(R.layout.dialog_sign);
        // Both back and an outside touch dismiss the dialog without signing in.
        signDialog.setCanceledOnTouchOutside(true);
        signDialog.setCancelable(true);
        Window window = signDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_slide_top_in_out_fade);
        //每日签到
        daysSign = signDialog.findViewById(R.id.tvDaysSign);
        //连续签到
        sevenDaySign = signDialog.findViewById(R.id.tvDialogSevenSign);
        //签到列表
        signGrid = signDialog.findViewById(R.id.gvSign);
        //签到按钮
        dialogSignButton = signDialog.findViewById(R.id.tvDialogSign);
        dialogSignButton.setOnClickListener(this);

        //签到adapter
         signAdapter = new CommonAdapter<String>(getActivity(), new ArrayList<String>(), R.layout.gv_item_sign) {
            @Override
            public void convert(CommonViewHolder helper, String item) {
                TextView day = (TextView) helper.findView(R.id.tvDay);
                LinearLayout sign = (LinearLayout) helper.findView(R.id.llSign);
                TextView getCoin = (TextView) helper.findView(R.id.tvGetCoin);
                // The grid's items are empty placeholders, so the row's position alone drives the
                // label: position 0 is day 1, position 6 is day 7.
                day.setText((helper.getPosition() + 1) + "天");
                if (user != null && user.getPointRule() != null) {
                    // The rule values are ints divided by 1000000 with integer division, so the
                    // displayed reward truncates. For example, 3000000 shows +3 and 2500000 shows
                    // +2. Exactly seven entries match the seven placeholder rows.
                    int[] signDay = new int[]{
                            user.getPointRule().getSign1() / 1000000,
                            user.getPointRule().getSign2() / 1000000,
                            user.getPointRule().getSign3() / 1000000,
                            user.getPointRule().getSign4() / 1000000,
                            user.getPointRule().getSign5() / 1000000,
                            user.getPointRule().getSign6() / 1000000,
                            user.getPointRule().getSign7() / 1000000,
                    };
                    getCoin.setText("+" + signDay[helper.getPosition()]);
                    // Days up to the user's signDay count are highlighted. With signDay 3, rows
                    // for days 1–3 get white text on the color_more background, and days 4–7 stay
                    // grey.
                    if (user.getDetail().getSignDay() < (helper.getPosition() + 1)) {
                        day.setTextColor(getResources().getColor(R.color.black2));
                        getCoin.setTextColor(getResources().getColor(R.color.color_more));
                        sign.setBackgroundColor(getResources().getColor(R.color.color_z6));
                    } else {
                        day.setTextColor(getResources().getColor(R.color.white));
                        getCoin.setTextColor(getResources().getColor(R.color.white));
                        sign.setBackgroundColor(getResources().getColor(R.color.color_more));
                    }
                }
            }
        };
        signGrid.setAdapter(signAdapter);
        // Seven empty strings only set the row count; all content comes from user in convert. That
        // is why a redraw, not new data, refreshes the grid.
        List<String> signList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            signList.add("");
        }
        signAdapter.setData(signList);
        signAdapter.notifyDataSetChanged();
    }

    /**
     * 点击事件统一设置
     */
    private void bindClickListeners() {
        // Every row routes to the same onClick, which tells them apart by view id. A row added to
        // the layout needs both a listener here and a case there.
        contentView.findViewById(R.id.rlComments).setOnClickListener(this);//评论
        contentView.findViewById(R.id.rlCollection).setOnClickListener(this);//收藏
        contentView.findViewById(R.id.tvComplete).setOnClickListener(this);//完善信息
        contentView.findViewById(R.id.tvInvite).setOnClickListener(this);//邀请
        contentView.findViewById(R.id.tvShare).setOnClickListener(this);//分享
        contentView.findViewById(R.id.tvStudy).setOnClickListener(this);//学习
        contentView.findViewById(R.id.tvTotalMoney).setOnClickListener(this);//总资产
        contentView.findViewById(R.id.rlCustomer).setOnClickListener(this);//客户
        assetDetails.setOnClickListener(this);//资产明细
        contentView.findViewById(R.id.tvGetCoin).setOnClickListener(this);//每日自动获取
        contentView.findViewById(R.id.rlOrder).setOnClickListener(this);//订单
        signButton.setOnClickListener(this);//签到
        identity.setOnClickListener(this);
        llTotal.setOnClickListener(this);//elec专题
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // The base class gets the click first; the switch below then handles the ids this page
        // owns.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvNickname:
            case R.id.cvAvatar:
            case R.id.tvComplete: //完善信息
                // Nickname, avatar and the complete-info button all open the same profile editor.
                Intent userInfoIntent = new Intent(host, UserInfoActivity.class);
                startActivity(userInfoIntent);
                break;
            case R.id.tvShare: //分享
                //跳转到第一个fragment
                Intent homeTabIntent = new Intent();
                // Switches tabs by broadcast, not by calling the activity. The receiver registered
                // for the updateTab action reads pos to pick the tab.
                homeTabIntent.setAction("updateTab");
                homeTabIntent.putExtra("pos", MainActivity.TAB_INDEX);
                getActivity().sendBroadcast(homeTabIntent);
                break;
            // Sends the sign-in request for the current user; the result returns asynchronously
            // through showPointResult.
            case R.id.tvDialogSign: //签到按钮
                ((PointPresenter) presenter).signIn(user.getDetail().getUserId());
                break;
            // Three ids share the asset history screen, which gets the whole user object as the
            // user extra.
            case R.id.tvTotalAsset: //总资产
            case R.id.assetDetails: //资产明细
            case R.id.tvTotalMoney: //总资产
                Intent assetIntent = new Intent(host, AssetRecordActivity.class);
                assetIntent.putExtra("user", user);
                startActivity(assetIntent);
                break;
            case R.id.tvSign : //签到
                // The dialog only opens when a user is loaded. If the user has already signed in
                // today, the button reads as done and is made unclickable so it cannot send a
                // second request.
                if (user != null) {
                    if (!user.getDetail().isSignStatus()) {
                        dialogSignButton.setText("立即签到");
                        dialogSignButton.setClickable(true);
                        dialogSignButton.setBackground(getResources().getDrawable(R.drawable.bg_border_red_22));
                    } else {
                        dialogSignButton.setText("签到成功");
                        dialogSignButton.setClickable(false);
                        dialogSignButton.setTextColor(getResources().getColor(R.color.white));
                        dialogSignButton.setBackground(getResources().getDrawable(R.drawable.bg_border_signed));
                    }
                    signDialog.show();
                }
                break;
            case R.id.tvLevelCooperation: //联合超级会员
                Intent vipIntent = new Intent(getActivity(), AdvertisementActivity.class);
                vipIntent.putExtra("title", getString(R.string.str_vip_coin));
                // The H5 page gets the session user id as a query parameter so the web side can
                // identify the member.
                vipIntent.putExtra("adH5", "http://h5.app.example/#/vip?userId="+ UserSession.getInstance().getUserId());
                vipIntent.putExtra("rich_content", "");
                startActivity(vipIntent);
                break;
            case R.id.rlOrder: //订单
                Intent orderIntent = new Intent(getActivity(), NewRetailDetailActivity.class);
                orderIntent.putExtra("title", "");
                // The order page receives the session user id in its token query parameter. The
                // empty title leaves the heading to the detail activity.
                String url = String.format("http://192.168.2.26:8080/WebApi/H5Shop/pages/orderlist/orderlist.html?token=%s",UserSession.getInstance().getUserId());
                orderIntent.putExtra("adH5", url);
                startActivity(orderIntent);
                break;
            case R.id.rlCollection: //收藏
                startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;
            case R.id.rlComments: //评论
                startActivity(new Intent(getActivity(), MyCommentsActivity.class));
                break;
            case R.id.rlSetting: //设置
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.llTotal: //elec说明专题
                Intent elecIntent = new Intent(getActivity(), AdvertisementActivity.class);
                elecIntent.putExtra("title", getString(R.string.str_elec_declare));
                elecIntent.putExtra("adH5", "http://h5.app.example/#/aboutelec");
                elecIntent.putExtra("rich_content", "");
                startActivity(elecIntent);
                break;
            case R.id.tvRanking: //资产排名
                Intent rankingIntent = new Intent(getActivity(), AdvertisementActivity.class);
                rankingIntent.putExtra("title", getString(R.string.str_ranking_declare));
                rankingIntent.putExtra("adH5", "http://h5.app.example/#/rankings");
                rankingIntent.putExtra("rich_content", "");
                startActivity(rankingIntent);
                break;
            case R.id.tvGetCoin: //每日自动获取
                Intent getIntent = new Intent(getActivity(), AdvertisementActivity.class);
                getIntent.putExtra("title", getString(R.string.str_get_coin));
                getIntent.putExtra("adH5", "http://h5.app.example/#/getelec");
                getIntent.putExtra("rich_content", "");
                startActivity(getIntent);
                break;
            case R.id.tvInvite:
                startActivity(new Intent(host, InvitationUserActivity.class));
                break;
            case R.id.tvStudy:
                Intent studyTabIntent = new Intent();
                studyTabIntent.setAction("updateTab");
                studyTabIntent.putExtra("pos", MainActivity.TAB_STUDY);
                getActivity().sendBroadcast(studyTabIntent);
                break;
            // Statuses other than REJECT, WAIT_SUBMIT and PASS (for example WAIT_CHECK) only show
            // a notice, so a submission under review cannot be started again. A user with no
            // certification record goes to the verify screen.
            case R.id.tvIdentity: //身份认证
                // A guest (no user) gets the verify screen, which closes itself without a user.
                if (user != null && user.getCertification() != null && !"REJECT".equalsIgnoreCase(user.getCertification().getCheckStatus()) && !"WAIT_SUBMIT".equalsIgnoreCase(user.getCertification().getCheckStatus()) && !"PASS".equalsIgnoreCase(user.getCertification().getCheckStatus())) {
                    showStatusRes(R.string.str_identity_verify_check);
                } else {
                    startActivity(new Intent(host, IdentityVerifyActivity.class));
                }
                break;
        }
    }

    /**
     * 刷新用户信息
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void refreshUserInfo() {
        // Skips rendering when there is no user detail or the activity is finishing, because the
        // later getResources and getString calls need a live host.
        if (user != null && user.getDetail() != null && getActivity() != null && !getActivity().isFinishing()) {
            nickname.setText(user.getDetail().getNickname());
            if (!StringUtils.isEmpty(user.getDetail().getAvatar())) {
                avatar.setImageSrc(user.getDetail().getAvatar());
            } else {
                avatar.setImageResource(R.drawable.my_head);
            }
            //修改总资产
            totalMoney.setText(DecimalUtil.formatBigDecimal(String.valueOf(user.getDetail().getAsset())));
            // Fake bold is set on the paint each time, so it holds even if the view's typeface is
            // reset.
            totalMoney.getPaint().setFakeBoldText(true);//设置总资产为粗体
            // The profile counts as complete only when avatar, sex, nickname and birthday are all
            // non-empty. Any single empty field shows the grey prompt.
            if (!StringUtils.isEmpty(user.getDetail().getAvatar())
                    && !StringUtils.isEmpty(user.getDetail().getSex())
                    && !StringUtils.isEmpty(user.getDetail().getNickname())
                    && !StringUtils.isEmpty(user.getDetail().getBirthday())) { //完善信息
                completeInfo.setText(getString(R.string.str_user_info_succ));
                completeInfo.setBackground(getResources().getDrawable(R.drawable.bg_border_me_white));
                completeInfo.setTextColor(getResources().getColor(R.color.color_z1));
            } else {
                completeInfo.setText("去完善");
                completeInfo.setBackground(getResources().getDrawable(R.drawable.bg_border_me_grey));
                completeInfo.setTextColor(getResources().getColor(R.color.black2));
            }
            // Mirrors the server's sign flag. showPointResult also sets the signed look directly,
            // before the reload confirms it.
            if (user.getDetail().isSignStatus()) {//签到
                signButton.setTextColor(getResources().getColor(R.color.color_z1));
                signButton.setText(getString(R.string.str_index_already_sign_in));
                signButton.setBackgroundResource(R.drawable.bg_border_me_white);
            } else {
                signButton.setTextColor(getResources().getColor(R.color.black2));
                signButton.setText(getString(R.string.str_to_sign));
                signButton.setBackgroundResource(R.drawable.bg_border_me_grey);
            }
            //身份认证
            if (user.getCertification() != null
                    && !StringUtils.isEmpty(user.getCertification().getCheckStatus())) {
                // A status outside these four cases leaves the identity button as it was from the
                // previous render.
                switch (user.getCertification().getCheckStatus()) {
                    case "REJECT":
                        identity.setText(getString(R.string.str_user_verify_reject));
                        identity.setTextColor(getResources().getColor(R.color.color_red_me));
                        identity.setBackground(getResources().getDrawable(R.drawable.bg_border_me_red));
                        break;
                    case "WAIT_SUBMIT":
                        identity.setText("去认证");
                        identity.setTextColor(getResources().getColor(R.color.black2));
                        identity.setBackground(getResources().getDrawable(R.drawable.bg_border_me_grey));
                        break;
                    case "PASS":
                        identity.setText(getString(R.string.str_user_verify_succ));
                        identity.setTextColor(getResources().getColor(R.color.color_z1));
                        identity.setBackground(getResources().getDrawable(R.drawable.bg_border_me_white));
                        break;
                    case "WAIT_CHECK":
                        identity.setText(getString(R.string.str_user_verfiy_wait));
                        identity.setTextColor(getResources().getColor(R.color.color_red_me));
                        identity.setBackground(getResources().getDrawable(R.drawable.bg_border_me_red));
                        break;
                }
            } else {
                identity.setText("去认证");
                identity.setTextColor(getResources().getColor(R.color.black2));
                identity.setBackground(getResources().getDrawable(R.drawable.bg_border_me_grey));
            }
            // Shows the detail's yesterdayIncome in the view named for today's coins, formatted
            // like the asset total.
            tvTodayCoin.setText(DecimalUtil.formatBigDecimal(String.valueOf(user.getDetail().getYesterdayIncome())));
            tvTodayCoin.getPaint().setFakeBoldText(true);//设置为粗体
            // The RMB estimate is the asset combined with the detail's exchange rate by
            // DecimalUtil.formatScaledProduct, after a localized prefix.
            rmbValue.setText(getString(R.string.str_about_worth) + DecimalUtil.formatScaledProduct(user.getDetail().getAsset(),user.getDetail().getExchangeRate()));
            // partnerLevel is checked before memberLevel, so a COMMON or SENIOR partner gets a
            // partner badge even if memberLevel is VIP. Only when neither partner value matches is
            // memberLevel consulted.
            if ("COMMON".equals(user.getDetail().getPartnerLevel())) { //普通节点
                levelName.setText("钻石节点");
                Drawable drawable= getResources().getDrawable(R.drawable.vip_diamond);
                // Compound drawables need explicit bounds, so the intrinsic minimum size is used;
                // without it the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                levelName.setCompoundDrawables(drawable, null, null, null);
                levelCooperation.setVisibility(View.GONE);
            } else if ("SENIOR".equals(user.getDetail().getPartnerLevel())) {//高级节点
                levelName.setText("超级钻石节点");
                Drawable drawable= getResources().getDrawable(R.drawable.vip_superdiamond);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                levelName.setCompoundDrawables(drawable, null, null, null);
                levelCooperation.setVisibility(View.GONE);
            } else if ("VIP".equals(user.getDetail().getMemberLevel())) { //白金节点
                levelName.setText("白金节点");
                Drawable drawable= getResources().getDrawable(R.drawable.vip_platinum);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                levelName.setCompoundDrawables(drawable, null, null, null);
                levelCooperation.setVisibility(View.GONE);
            } else {
                levelName.setText("黄金节点");
                Drawable drawable= getResources().getDrawable(R.drawable.vip_gold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                levelName.setCompoundDrawables(drawable, null, null, null);
                // The fallback gold level is the only one that shows the cooperation entry.
                levelCooperation.setVisibility(View.VISIBLE);
            }
            rankingText.setText("资产排名:"+user.getDetail().getRank());
            //可提取
            extractable.setText(DecimalUtil.formatBigDecimal(String.valueOf(user.getDetail().getExtractableElec())));
            extractable.getPaint().setFakeBoldText(true);
            //刷新签到,邀请规则等
            refreshPointRules();
        }
    }

    /**
     * 刷新签到,邀请规则等
     */
    private void refreshPointRules() {
        // Everything here needs pointRule. Without it the descriptions keep whatever text they
        // had, including the dialog headers.
        if (user != null && user.getPointRule() != null) {
            signDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_everyday_sign) + "</font>" +
                    "<br>" +
                    "<font color=#666666>" + getString(R.string.str_seven_sign) + "</font>"));
            // Here memberLevel COMMON selects a single first-level share, while any other value
            // shows two shares. For example, vipFirstDis 10 and vipSecondDis 5 render as 10%+5%.
            if ("COMMON".equals(user.getDetail().getMemberLevel())) { //不为VIP
                inviteDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_invite_register)
                        + "</font>" + "<font color=#D89806>" + DecimalUtil.formatSixDecimals(user.getPointRule().getInvite()) +
                        "</font>" + "<font color=#666666>" + getString(R.string.str_unit) +"(好友需分享3篇文章)"+ "</font>" +
                        "<font color=#666666>" + getString(R.string.str_invite_get)
                        + "</font>" + "<font color=#D89806>" + (user.getPointRule().getCommonFirstDis())+"%"+
                        "</font>" + "<font color=#666666>" + getString(R.string.str_invite_get_divide) + "</font>")
                );
            } else {
                // Same layout as the branch above, with the reward value highlighted in the gold
                // color and the surrounding text grey.
                inviteDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_invite_register)
                        + "</font>" + "<font color=#D89806>" + DecimalUtil.formatSixDecimals(user.getPointRule().getInvite()) +
                        "</font>" + "<font color=#666666>" + getString(R.string.str_unit) +"(好友需分享3篇文章)"+ "</font>" +
                        "<font color=#666666>" + getString(R.string.str_invite_get)
                        + "</font>" + "<font color=#D89806>" + (user.getPointRule().getVipFirstDis()+"%+"+user.getPointRule().getVipSecondDis())+"%"+
                        "</font>" + "<font color=#666666>" + getString(R.string.str_invite_get_divide) + "</font>")
                );
            }

            shareDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_share_success) + getString(R.string.str_elec)
                            + "</font>" + "<font color=#666666>" + getString(R.string.str_share_download) + "</font>"
            ));
            studyDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_study_des) + "</font>" +
                    "<font color=#666666>" + "ELEC" + "</font>"
            ));
            identityDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_identity_des)
                    + "</font>" + "<font color=#D89806>" + DecimalUtil.formatSixDecimals(user.getPointRule().getCertification()) +
                    "</font>" + "<font color=#666666>" + getString(R.string.str_unit) + "</font>")
            );
            completeInfoDesc.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_complete_des)
                    + "</font>" + "<font color=#D89806>" + DecimalUtil.formatSixDecimals(user.getPointRule().getCompleteInfo()) +
                    "</font>" + "<font color=#666666>" + getString(R.string.str_unit) + "</font>")
            );
            daysSign.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_everyday_sign) + "</font>"
            ));
            sevenDaySign.setText(Html.fromHtml("<font color=#666666>" + getString(R.string.str_seven_sign) + "</font>"
            ));
        }
    }

    /**
     * 签到
     * @param result
     */
    @Override
    public void showPointResult(GetPointResult result) {
        // On failure the dialog stays open and the error code is mapped to a message, so the user
        // can try again.
        if (result.isResultStatus()) {
            signDialog.dismiss();
            signAdapter.notifyDataSetChanged();
            // A zero or missing point value skips both the button restyle and the reward dialog,
            // but the user is still reloaded below.
            if (result.getResultData() != null && result.getResultData().getGetPoint() != 0) {
                int getPoint = result.getResultData().getGetPoint();
                signButton.setTextColor(getResources().getColor(R.color.white));
                signButton.setText(getString(R.string.str_index_already_sign_in));
                signButton.setBackgroundResource(R.drawable.bg_sign_in);
                rewardDialog.setCoins(getPoint);
                rewardDialog.setMoney(getPoint, result.getResultData().getExchangeRate());
                rewardDialog.show();
            }
            // The reload refreshes signStatus and signDay from the server. showUser then repaints,
            // and the grid picks up the new signDay the next time it redraws.
            if (user != null) {
                userPresenter.loadUser(user.getDetail().getUserId());
            }
        } else {
            showNotice(ErrorCodeMessages.getErrorMessage(result.getErrorCode()));
        }
    }

    @Override
    public void showPointGain(GetPointResult result) {

    }

    /**
     * 获取用户信息
     * @param user
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void showUser(User user) {
        // A null result is ignored, so the previous user and its rendering stay in place. A
        // non-null user also replaces the session copy.
        if (user != null) {
            UserSession.getInstance().saveUser(user);
            this.user = user;
            refreshUserInfo();
        }
    }

    @Override
    public void onActionResult(boolean success, String message, String data) {

    }

    @Override
    public void onUnbindResult(boolean success, String message, String data) {

    }

    /**
     * Loads from the session and starts a server reload, but renders nothing until showUser runs.
     */
    public void refreshData() {
        this.user = UserSession.getInstance().getUser();
        if (user != null && user.getDetail() != null) {
            userPresenter.loadUser(user.getDetail().getUserId());
        }
    }

    // Fetch review status from the API
    private void fetchReviewStatus() {
        // Runs the blocking HTTP call on a fresh thread, since network access is not allowed on
        // the main thread. A new thread starts each time the tab becomes visible.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ensure UI components are not null
                if (getCoinView == null || host == null || mainHandler == null) {
                    return; // Early return if any of the required components are null
                }

                // The request names the app's version and the Android client, so the server can
                // answer per build.
                final String url = "http://app.example/v2/review/status?versionCode=" +
                        ChainApplication.getInstance().getVersionName() + "&client=Android";

                try {
                    final String res = HttpClient.get(url);
                    // An empty body, or an empty resultData field, ends the attempt with no UI
                    // change and nothing saved.
                    if (ObjectUtils.isNotEmpty(res)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(res);
                            final String reviewStatus = jsonObject.optString("resultData");

                            if (ObjectUtils.isNotEmpty(reviewStatus)) {
                                LogUtil.print(reviewStatus);

                                // The JSON is parsed off the main thread, and only the view change
                                // and the save are posted to the handler.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only PASS and WAIT change visibility. Any other
                                        // non-empty value leaves the row as it was but is still
                                        // saved below.
                                        if ("PASS".equals(reviewStatus)) {
                                            getCoinView.setVisibility(View.VISIBLE);
                                        } else if ("WAIT".equals(reviewStatus)) {
                                            getCoinView.setVisibility(View.GONE);
                                        }

                                        // Save the review status
                                        ReviewStatusStore statusStore = new ReviewStatusStore();
                                        // Persisting here is what lets updateCoinVisibility in the
                                        // next onCreateView start from this result before the
                                        // network answers.
                                        statusStore.saveReviewStatus(reviewStatus);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ApiException e) {
                    // Network and API failures are only printed, so the coin row keeps the
                    // visibility from the stored status.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
