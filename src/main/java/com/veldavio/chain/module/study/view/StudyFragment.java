/*
 * Builds the study screen: a title bar with search and message buttons, and a tab strip over a
 * ViewPager whose pages come from the categories loaded by StudyCategoryPresenter.
 * showCategoryList turns ARTICLE categories into ArticleListFragment pages and FLASH categories
 * into AlertsFragment pages, passing each page its category in its arguments. A broadcast receiver
 * is registered in onCreateView and unregistered in onDestroy. It shows the unread badge and
 * stores a per-user flag, or jumps to the first page. onResume re-reads that stored flag.
 */
package com.veldavio.chain.module.study.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.chain.R;
import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.module.index.view.MessageInformActivity;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.chain.module.study.presenter.StudyCategoryPresenter;
import com.veldavio.chain.module.study.view.callback.StudyCategoryListView;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习
 */
public class StudyFragment extends BaseFragment implements StudyCategoryListView {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private String[] titles;
    /**
     * Pages in tab order. Each non-empty category list rebuilds them, and scheduleLazyLoad walks
     * them.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View contentView;
    private ImageView ivSearch;
    private ImageView ivMessage;

    private TextView tvUnreadMsg;
    private RelativeLayout rlSearch;
    private RelativeLayout rlMessage;
    private int pageIndex;

    @Override
    protected BasePresenter createPresenter() {
        return createStudyPresenter();
    }

    protected StudyCategoryPresenter createStudyPresenter() {
        return new StudyCategoryPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.inflateView(inflater, R.layout.fragment_study, container, false);
        setForceReload(true);
        initViews(contentView);
        // The receiver is registered with the host activity here and paired with
        // unregisterMsgReceiver in onDestroy.
        registerMsgReceiver();
        return contentView;
    }

    @Override
    public void loadData() {
        ((StudyCategoryPresenter) presenter).loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is re-read on every resume, so a flag stored while this screen was away is
        // reflected.
        refreshUnreadBadge();
    }

    private void refreshUnreadBadge() {
        if (UserSession.getInstance().isLoggedIn()) {
            // The flag is stored per user under "hasSystemMsg" plus the user id, and defaults to
            // false when absent.
            boolean isShow = SharedPrefsManager.getInstance().getBoolean("hasSystemMsg" + UserSession.getInstance().getUserId(), false);
            if (tvUnreadMsg == null) {
                tvUnreadMsg = contentView.findViewById(R.id.tvUnreadMsg);
            }
            if (isShow) {
                tvUnreadMsg.setVisibility(View.VISIBLE);
            } else {
                tvUnreadMsg.setVisibility(View.GONE);
            }
        } else {
            tvUnreadMsg.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.study));
        tvTitle.setTextColor(getResources().getColor(R.color.black2));
        tabLayout = rootView.findViewById(R.id.stTitle);
        viewPager = rootView.findViewById(R.id.vpItem);

        ivSearch = rootView.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivMessage = rootView.findViewById(R.id.iv_message);
        ivMessage.setVisibility(View.VISIBLE);
        rlSearch = rootView.findViewById(R.id.rl_search);
        rlMessage = rootView.findViewById(R.id.rl_message);
        tvUnreadMsg = rootView.findViewById(R.id.tvUnreadMsg);
        rlSearch.setVisibility(View.VISIBLE);
        rlMessage.setVisibility(View.VISIBLE);

        // Together with the tab listener below, this keeps the pager and tabs in step: a swipe
        // selects the matching tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (tabLayout != null) {
                    tabLayout.setCurrentTab(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // A tab tap moves the pager without the slide animation.
                viewPager.setCurrentItem(i, false);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        // Search and message buttons each open their own activity through the host activity.
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDetailActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rlMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageInformActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Only ARTICLE and FLASH categories become pages; others are dropped. Index i of titles
     * matches the page added in the same iteration; a later list replaces the pages. A null or
     * empty list changes nothing.
     */
    @Override
    public void showCategoryList(List<StudyCategory> categories) {
        if (!CollectionUtil.isEmpty(categories)) {
            List<StudyCategory> studyCategories = new ArrayList<>();
            for (StudyCategory studyCategory : categories) {
                if ("ARTICLE".equals(studyCategory.getCategory())
                        || "FLASH".equals(studyCategory.getCategory())) {
                    studyCategories.add(studyCategory);
                }
            }

            titles = new String[studyCategories.size()];
            fragments.clear();
            for (int i = 0; i < studyCategories.size(); i++) {
                StudyCategory studyCategory = studyCategories.get(i);

                if ("ARTICLE".equals(studyCategory.getCategory())) {
                    ArticleListFragment fragment = new ArticleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("studyCategory", studyCategory);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if ("FLASH".equals(studyCategory.getCategory())) {
                    AlertsFragment fragment = new AlertsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("studyCategory", studyCategory);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }

                titles[i] = studyCategory.getTypeName();
            }

            // An offscreen limit equal to the page count keeps every page alive, so switching tabs
            // does not recreate them.
            viewPager.setOffscreenPageLimit(fragments.size());
            // FragmentTitleAdapter pairs fragments[i] with titles[i] for the tab labels.
            viewPager.setAdapter(new FragmentTitleAdapter(getChildFragmentManager(), fragments, titles));
            tabLayout.setViewPager(viewPager);
            // After a rebuild, the tab strip returns to the first tab.
            tabLayout.setCurrentTab(0);
            tabLayout.notifyDataSetChanged();
        }
    }

    @Override
    public void scheduleLazyLoad() {
        // Passes the lazy-load request on to every page that is a BaseFragment; null pages and
        // other fragment types are skipped.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).scheduleLazyLoad();
                    ((BaseFragment) fragment).scheduleLazyLoad();
                }
            }
        }
    }

    private void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        // Two actions share one receiver: "updateSystemMsg" for new messages and "FLASH" for
        // returning to the first page.
        filter.addAction("updateSystemMsg");
        filter.addAction("FLASH");
        getActivity().registerReceiver(systemMsgReceiver, filter);
    }

    private void unregisterMsgReceiver() {
        if (systemMsgReceiver != null) {
            getActivity().unregisterReceiver(systemMsgReceiver);
        }
    }

    /**
     * "updateSystemMsg" shows the badge at once and stores the flag only for a logged-in user, so
     * onResume keeps it visible later; for a logged-out user it is ignored. "FLASH" moves the
     * pager to page 0 without animation.
     */
    private BroadcastReceiver systemMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updateSystemMsg".equals(action)) {//更新消息
                if (UserSession.getInstance().isLoggedIn()) {
                    tvUnreadMsg.setVisibility(View.VISIBLE);
                    SharedPrefsManager.getInstance().putBoolean("hasSystemMsg" + UserSession.getInstance().getUserId(), true);
                }
            } else if ("FLASH".equals(action)) {//切换到第一个页卡
                viewPager.setCurrentItem(0, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed from the activity when this fragment is destroyed, after the
        // base class teardown.
        unregisterMsgReceiver();
    }
}
