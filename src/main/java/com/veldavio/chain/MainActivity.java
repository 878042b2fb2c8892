/*
 * Builds the six-tab home screen: a ViewPager of fragments plus a row of TextViews made to match,
 * kept in step so that the highlighted tab follows the shown page. addTab fills the parallel lists
 * fragments, titles and tabViews at the same index, initView wires them into the pager, and
 * showTab, the broadcast receiver and handleIntent all switch pages through viewPager. onCreate
 * also registers the receiver, acts on the starting intent and asks the presenter for a version
 * check, whose answer arrives in showVersionInfo.
 */
package com.veldavio.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.module.answer.view.AnswerFragment;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.me.view.MeFragment;
import com.veldavio.chain.module.newretail.view.MarketFragment;
import com.veldavio.chain.module.newretail.view.NewRetailFragment;
import com.veldavio.chain.module.index.presenter.IndexPresenter;
import com.veldavio.chain.module.index.view.IndexFragment;
import com.veldavio.chain.module.index.view.callback.AppUpdateView;
import com.veldavio.chain.module.study.view.StudyFragment;
import com.veldavio.chain.util.SystemInfo;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.util.VersionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the tab pages and the tab bar under them.
 * Extras: "showTabIndex" (tab to open), "showRegisterDialog" with "getPoint" (the reward for
 * registering). The broadcast "updateTab" with "pos" switches tabs.
 * Tab positions: 0 home, 1 study, 2 shop, 3 me, then 4 coin market and 5 quiz.
 */
public class MainActivity extends BaseActivity<IndexPresenter> implements AppUpdateView {

    /**
     * These values must match the order of the addTab calls in initView, because a tab's position
     * is its index in fragments.
     */
    public static final int TAB_INDEX = 0;
    public static final int TAB_STUDY = 1;
    public static final int TAB_SHOP = 2;
    public static final int TAB_ME = 3;
    public static final int TAB_MARKET = 4;
    public static final int TAB_ANSWER = 5;

    private ViewPager viewPager;
    private LinearLayout tabBar;

    /**
     * fragments, titles and tabViews are parallel: entry i of each belongs to page i.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();
    private final List<TextView> tabViews = new ArrayList<TextView>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it acts only while this screen
     * exists.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateTab".equals(intent.getAction())) {
                // Without "pos" it goes back to the home page.
                showTab(intent.getIntExtra("pos", TAB_INDEX));
            } else if ("uploadPushToken".equals(intent.getAction()) && UserSession.getInstance().isLoggedIn()) {
                // PushMessageReceiver passes on JPush's registration id; reportDeviceToken's parameters
                // go to AppModel.reportDeviceToken(accountId, deviceType, token) by position.
                presenter.reportDeviceToken(UserSession.getInstance().getUserId(), "ANDROID", intent.getStringExtra("registerId"));
            }
        }
    };

    @Override
    protected IndexPresenter createPresenter() {
        return new IndexPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        IntentFilter filter = new IntentFilter("updateTab");
        filter.addAction("uploadPushToken");
        // Both actions share one receiver, which onReceive tells apart by action.
        registerReceiver(tabReceiver, filter);
        // Uses viewPager, so it relies on initView having already set it up.
        handleIntent(getIntent());
        // checkVersion's parameters go to AppModel.checkVersion(packageName, versionCode) by position.
        presenter.checkVersion(getPackageName(), String.valueOf(SystemInfo.getVersionCode()));
    }

    @Override
    public void showVersionInfo(AppVersionInfo versionInfo) {
        if (versionInfo != null) {
            // A null answer is ignored.
            VersionHelper.getInstance(this).checkUpdate(this, versionInfo, false);
        }
    }

    @Override
    public void showReviewStatus(String status) {
    }

    @Override
    public void showDeviceTokenReported(boolean reported) {
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.vpMain);
        tabBar = findViewById(R.id.llTabs);
        // In the order of the tab positions.
        addTab(R.string.tab_index, new IndexFragment());
        addTab(R.string.study, new StudyFragment());
        addTab(R.string.tab_shop, new NewRetailFragment());
        addTab(R.string.tab_me, new MeFragment());
        addTab(R.string.tab_market, new MarketFragment());
        addTab(R.string.tab_answer, new AnswerFragment());
        // A limit equal to the page count keeps all six fragments alive, so switching tabs never
        // rebuilds one.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The adapter gets the fragments list itself and a title array copied from titles.
        viewPager.setAdapter(new FragmentTitleAdapter(getSupportFragmentManager(), fragments,
                titles.toArray(new String[titles.size()])));
        // Keeps the tab bar in step with swipes as well as taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                selectTabView(page);
            }
        });
        // onPageSelected does not fire for the first page, so the home tab is highlighted by hand.
        selectTabView(0);
    }

    private void addTab(int titleRes, Fragment fragment) {
        // Read before adding, so the first call gets page 0 and the sixth gets 5; the click
        // listener captures this value.
        final int page = fragments.size();
        fragments.add(fragment);
        titles.add(getString(titleRes));

        TextView tabView = new TextView(this);
        tabView.setGravity(Gravity.CENTER);
        tabView.setText(titleRes);
        tabView.setTextSize(14);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Me tab is guarded, and only for a guest; the pager stays where it was.
                if (page == TAB_ME && !UserSession.getInstance().isLoggedIn()) {
                    // A guest logs in first; LoginActivity then brings this screen back on the Me tab.
                    startActivity(new Intent(MainActivity.this, LoginActivity.class)
                            .putExtra(LoginActivity.EXTRA_NEED_TO_ME_TAB, true));
                    return;
                }
                // false switches pages without the slide animation.
                viewPager.setCurrentItem(page, false);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(tabView);
    }

    /**
     * Marks exactly one tab selected and colours it main_color and the rest black2; a page outside
     * 0 to 5 leaves none selected.
     */
    private void selectTabView(int page) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == page);
            tabViews.get(i).setTextColor(getResources().getColor(i == page ? R.color.main_color : R.color.black2));
        }
    }

    private void showTab(int position) {
        // Also switches without animation, and the page listener then updates the tab bar;
        // ViewPager clamps a position past the last page to the last page.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that started
        // the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra("showTabIndex")) {
            // Checked with hasExtra so that an intent without it leaves the current tab alone;
            // with it, a value of 3, for example, opens Me.
            showTab(intent.getIntExtra("showTabIndex", TAB_INDEX));
        }
        if (intent.getBooleanExtra("showRegisterDialog", false)) {
            // The reward for registering.
            TipsDialog dialog = new TipsDialog(this);
            dialog.setMessage(getString(R.string.toast_register_succ));
            // A missing "getPoint" shows 0 coins.
            dialog.setCoins(intent.getIntExtra("getPoint", 0));
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tabs share through this screen: the share SDK's results come back here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each time the screen comes back from being stopped, every BaseFragment tab is asked to
        // scheduleLazyLoad; other fragments are skipped.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).scheduleLazyLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; a receiver still registered when the activity
        // is destroyed is leaked.
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }
}
