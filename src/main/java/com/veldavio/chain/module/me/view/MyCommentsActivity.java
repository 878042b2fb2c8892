/*
 * Shows the user's comments on three tabs (article, audio, video), each backed by its own fragment
 * in a ViewPager linked to a SlidingTabLayout. The header operator button toggles an edit mode in
 * which a delete bar with a select-all box and a confirm button appears. Select-all, confirm and
 * the edit-mode switches are sent only to the fragment on the current page, picked by index.
 * Switching tabs or pressing back leaves edit mode. The select-all box is held in a static field
 * so fragments can set it through setSelectAllChecked between initView and onDestroy.
 */
package com.veldavio.chain.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.chain.R;
import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.common.widget.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCommentsActivity extends BaseActivity {

    private static final String TAG = MyCommentsActivity.class.getSimpleName();
    /**
     * Order must match fragments: index 0 is ArticleCommentsFragment, 1 is AudioCommentsFragment and 2 is
     * VideoCommentsFragment. The casts below depend on it.
     */
    private String[] titles = {"文章", "音频", "视频"};
    /**
     * Filled in initView in the same order as titles; the adapter, the tab strip and every
     * index-based cast rely on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ScrollViewPager viewPager;
    private View splitView;
    private LinearLayout deleteLayout;
    /**
     * Static so setSelectAllChecked can reach it without an activity reference; it is assigned in
     * initView and cleared in onDestroy.
     */
    private static CheckBox selectAllCheckBox;
    private TextView confirmView;
    /**
     * True while the delete bar is shown. toggleEditMode flips it, and exitEditMode and
     * onTabSelect reset it to false.
     */
    private boolean editMode = false;
    private SlidingTabLayout tabLayout;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.stTitle);

        selectAllCheckBox = findViewById(R.id.cbChooseAll);
        confirmView = findViewById(R.id.tvConfirm);
        deleteLayout = findViewById(R.id.llDelete);
        splitView = findViewById(R.id.ivSplit);

        fragments.add(new ArticleCommentsFragment());

        fragments.add(new AudioCommentsFragment());

        fragments.add(new VideoCommentsFragment());

        viewPager = findViewById(R.id.vpItem);
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        tabLayout.setTextSelectColor(getResources().getColor(R.color.tab_unselect));
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();

        /*加载所有Tab页面*/
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected void initListener() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip's highlight in step when the page changes from the pager
                // side.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Leaves edit mode after every tab switch made here. The tab has already moved the
                // pager to position, so every page is told, the page edited before among them; the
                // new one last, by exitEditMode.
                viewPager.setCurrentItem(position, false);
                ((ArticleCommentsFragment) fragments.get(0)).exitEditMode();
                ((AudioCommentsFragment) fragments.get(1)).exitEditMode();
                ((VideoCommentsFragment) fragments.get(2)).exitEditMode();
                exitEditMode();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // Applies the box's new checked state to the fragment on the current page only, so
        // select-all never spreads to another tab.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                boolean isChecked = cb.isChecked();
                if (viewPager.getCurrentItem() == 0) {
                    ArticleCommentsFragment fragment = (ArticleCommentsFragment) fragments.get(0);
                    fragment.selectAll(isChecked);
                } else if (viewPager.getCurrentItem() == 1) {
                    AudioCommentsFragment fragment = (AudioCommentsFragment) fragments.get(1);
                    fragment.selectAll(isChecked);
                } else if (viewPager.getCurrentItem() == 2) {
                    VideoCommentsFragment fragment = (VideoCommentsFragment) fragments.get(2);
                    fragment.selectAll(isChecked);
                } else if (viewPager.getCurrentItem() == 3) {
                }
            }
        });
        confirmView.setOnClickListener(this);
    }

    /**
     * Lets a fragment set the select-all box to match its own selection. It works only between
     * initView and onDestroy, since the field is null outside that window.
     */
    public static void setSelectAllChecked(boolean checked) {
        selectAllCheckBox.setChecked(checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        setBackVisible(true);
        setHeaderTitle("我的评论");
        setOperatorText(getString(R.string.str_favourite_manager));
        setOperatorOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvOperator:
                // The operator button shows manage or cancel text, and each click flips between
                // entering and leaving edit mode.
                toggleEditMode();
                break;

            case R.id.tvConfirm:
                // Deletes the selection of the current page's fragment only; the other pages keep
                // their selections.
                if (viewPager.getCurrentItem() == 0) {
                    ArticleCommentsFragment fragment = (ArticleCommentsFragment) fragments.get(0);
                    fragment.deleteSelected();
                } else if (viewPager.getCurrentItem() == 1) {
                    AudioCommentsFragment fragment = (AudioCommentsFragment) fragments.get(1);
                    fragment.deleteSelected();
                } else if (viewPager.getCurrentItem() == 2) {
                    VideoCommentsFragment fragment = (VideoCommentsFragment) fragments.get(2);
                    fragment.deleteSelected();
                } else if (viewPager.getCurrentItem() == 3) {
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back only leaves edit mode and the key is consumed; outside edit mode the
        // key goes to the default handling, which can close the activity.
        boolean isKeyDown = false;//是否需要拦截按键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                if (editMode) {
                    exitEditMode();
                    isKeyDown = true;
                }
                break;
            default:
                break;
        }
        if (!isKeyDown) {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /*切换编辑模式*/
    public void toggleEditMode() {
        editMode = !editMode;
        setOperatorText(editMode ? getString(R.string.str_favourite_cancel) : getString(R.string.str_favourite_manager));
        // Only the fragment on the current page learns the new mode; the bar, divider and cleared
        // select-all box are shared across all tabs.
        if (viewPager.getCurrentItem() == 0) {
            ArticleCommentsFragment fragment = (ArticleCommentsFragment) fragments.get(0);
            fragment.setEditMode(editMode);
        } else if (viewPager.getCurrentItem() == 1) {
            AudioCommentsFragment fragment = (AudioCommentsFragment) fragments.get(1);
            fragment.setEditMode(editMode);
        } else if (viewPager.getCurrentItem() == 2) {
            VideoCommentsFragment fragment = (VideoCommentsFragment) fragments.get(2);
            fragment.setEditMode(editMode);
        }
        splitView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Select-all starts unchecked on every toggle, whichever way the mode goes.
        selectAllCheckBox.setChecked(false);
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Unlike toggleEditMode, this always ends with editMode false, whatever it was
        // before.
        editMode = false;
        setOperatorText(getString(R.string.str_favourite_manager));
        splitView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        selectAllCheckBox.setChecked(false);
        // Only the current page's fragment is told here; onTabSelect covers the other pages by
        // calling exitEditMode on each fragment directly.
        if (viewPager.getCurrentItem() == 0) {
            ArticleCommentsFragment fragment = (ArticleCommentsFragment) fragments.get(0);
            fragment.exitEditMode();
        } else if (viewPager.getCurrentItem() == 1) {
            AudioCommentsFragment fragment = (AudioCommentsFragment) fragments.get(1);
            fragment.exitEditMode();
        } else if (viewPager.getCurrentItem() == 2) {
            VideoCommentsFragment fragment = (VideoCommentsFragment) fragments.get(2);
            fragment.exitEditMode();
        }
    }

    /**
     * 控制标题栏操作按钮是否显示
     */
    public void setManageButtonVisible(boolean show) {
        // Shows or hides the header operator button, which is the only way to enter edit mode.
        setOperatorVisible(show);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference when the activity is destroyed; after this,
        // setSelectAllChecked must not be called.
        if (selectAllCheckBox != null) {
            selectAllCheckBox = null;
        }
    }
}
