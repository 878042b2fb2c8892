/*
 * Builds a tabbed pager of video lists from types loaded through the presenter. initView starts
 * the request, and showVideoTypes adds one VideoListFragment and title for each type whose
 * category is "VIDEO", then attaches the pager adapter and tab strip. The two listeners keep the
 * selected tab and the visible page in step. onRestart asks each BaseFragment page to schedule its
 * lazy load, and onActivityResult passes results on to UMShareAPI.
 */
package com.veldavio.chain.module.index.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.chain.R;
import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.module.index.model.entity.VideoType;
import com.veldavio.chain.module.index.presenter.VideoTypePresenter;
import com.veldavio.chain.module.index.view.callback.VideoTypeView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity implements VideoTypeView {


    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Fragment order here is tab order, and titles are indexed to match it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Sized to every returned type, but only the first fragments.size() slots get a title; with 5
     * types of which 3 are VIDEO, the last two slots stay null.
     */
    private String[] titles;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }

    protected VideoTypePresenter newPresenter() {
        return new VideoTypePresenter(this);
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        tabLayout = findViewById(R.id.stTitle);
        viewPager = findViewById(R.id.vpItem);
        setHeaderTitle("视频");
        setBackVisible(true);
        showError("");
        ((VideoTypePresenter) presenter).loadVideoTypes();
    }

    @Override
    protected void initListener() {

        // Swiping the pager moves the tab indicator to match.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap jumps straight to the page, since false turns off the smooth scroll
                // animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void showVideoTypes(List<VideoType> response) {
        hideLoading();
        // With null or no types a notice is shown and no adapter is ever set on the pager.
        if (response == null || response.size() < 1) {
            showNotice("没有数据");
            return;
        }
        titles = new String[response.size()];
        for (int i = 0; i < response.size(); i++) {
            // Only entries whose category is exactly "VIDEO" become tabs; all others are skipped.
            if ("VIDEO".equals(response.get(i).getCategory())) {
                VideoListFragment fragment = new VideoListFragment();
                Bundle bundle = new Bundle();
                // The typeId goes into the fragment arguments, so VideoListFragment can read it even
                // after it is recreated.
                bundle.putInt("typeId", response.get(i).getTypeId());
                fragment.setArguments(bundle);
                fragments.add(fragment);

                if (!TextUtils.isEmpty(response.get(i).getTypeName())) {
                    // Indexed by fragment count, not loop index, so titles stay aligned with
                    // pages; for types [AUDIO, VIDEO] the VIDEO title lands in slot 0.
                    titles[fragments.size() - 1] = response.get(i).getTypeName();
                } else {
                    titles[fragments.size() - 1] = "没有标题";
                }
            }
        }
        // A limit equal to the page count keeps every page alive once created instead of
        // rebuilding it on swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentTitleAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setViewPager(viewPager);
        // The first tab is selected before the tab strip is told to redraw its titles.
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the UMeng share API so sharing flows started from this screen
        // receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back into view; pages that are not BaseFragment are
        // skipped, and the instanceof test already rules out null.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof BaseFragment)
                ((BaseFragment) fragment).scheduleLazyLoad();
        }
    }
}
