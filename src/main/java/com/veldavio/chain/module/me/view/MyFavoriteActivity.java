/*
 * Initialises the favorites screen and routes edit-mode actions to its pages. initView builds the
 * three fragments in a fixed order, and every cast and every getCurrentItem check below depends on
 * that order (0 articles, 1 audio, 2 video). initListener reads the views that initView finds, so
 * it must run after initView. The editMode flag, the operator text, the split view, the delete bar
 * and the select-all box are changed together in toggleEditMode and exitEditMode. The back key and
 * a tab change both leave edit mode through exitEditMode.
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

/**
 * Favorites screen with three tabs (articles, audio, video). Edit mode shows a delete bar and a
 * select-all box, and every action is sent only to the fragment of the current page, but a tab
 * change takes every page out of edit mode.
 */
public class MyFavoriteActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    /**
     * Static, so that setSelectAllChecked can reach the box without an activity reference. It is
     * null before initView and again after onDestroy, so the static setter may only be called
     * while this screen exists.
     */
    public static CheckBox selectAllCheckBox;
    private TextView confirmButton;
    private LinearLayout deleteLayout;
    private View splitView;

    private ScrollViewPager viewPager;
    /**
     * The order matches fragments, so tab i is labelled titles[i].
     */
    private String[] titles = { "文章", "音频", "视频" };
    /**
     * Positions 0, 1 and 2 are cast to the articles, audio and video fragment types. Reordering
     * this list without changing those casts would throw ClassCastException.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter of its own. The work is done in the fragments.
        return null;
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.stTitle);
        selectAllCheckBox = findViewById(R.id.cbChooseAll);
        confirmButton = findViewById(R.id.tvConfirm);
        deleteLayout = findViewById(R.id.llDelete);
        splitView = findViewById(R.id.ivSplit);

        fragments.add(new FavoriteArticlesFragment());
        fragments.add(new FavoriteAudiosFragment());
        fragments.add(new VideoCollectionFragment());
        viewPager = findViewById(R.id.vpItem);
        // The adapter gets the same list and titles, so a pager position equals the index into
        // fragments.
        viewPager.setAdapter(new FragmentTitleAdapter(getSupportFragmentManager(), fragments, titles));
        // 设置viewpager不可滑动
        viewPager.setCanScroll(false);
        // The tab strip follows the pager from here. Tab 0 is selected so that it matches the
        // pager's first page.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
        // 单独设置viewpager缓存页数
        viewPager.setOffscreenPageLimit(fragments.size());

    }

    /**
     * 设置选择状态
     * 
     * @param selected:
     *            true 全部选中 false 全不选中
     * 
     */
    public static void setSelectAllChecked(boolean selected) {
        // setChecked only changes the box. The click listener set in initListener does not fire,
        // so no fragment's selectAll runs as a result of this call.
        selectAllCheckBox.setChecked(selected);
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page is changed in code, because swiping is
                // turned off.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // false switches pages without the scroll animation. Changing tab always leaves
                // edit mode. The tab has already moved the pager to position, so every page is
                // told, the page edited before among them; the new one last, by
                // exitEditMode.
                viewPager.setCurrentItem(position, false);
                ((FavoriteArticlesFragment) fragments.get(0)).exitEditMode();
                ((FavoriteAudiosFragment) fragments.get(1)).exitEditMode();
                ((VideoCollectionFragment) fragments.get(2)).cancelEdit();
                exitEditMode();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // 设置全选checkbox点击事件
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled before onClick runs, so isChecked returns the
                // new state that the page should apply.
                boolean state = ((CheckBox) v).isChecked();
                // 文章
                if (viewPager.getCurrentItem() == 0) {
                    ((FavoriteArticlesFragment) fragments.get(0)).selectAll(state);
                    // 音频
                } else if (viewPager.getCurrentItem() == 1) {
                    ((FavoriteAudiosFragment) fragments.get(1)).selectAll(state);
                    // 视频
                } else if (viewPager.getCurrentItem() == 2) {
                    ((VideoCollectionFragment) fragments.get(2)).selectAll(state);
                } else if (viewPager.getCurrentItem() == 3) {
                }
            }

        });

        // Confirm clicks are handled by this activity's onClick under the tvConfirm case.
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        // The operator starts with the manager text, which matches editMode being false at start.
        setBackVisible(true);
        setHeaderTitle(getString(R.string.title_my_favorite));

        setOperatorText(getString(R.string.str_favourite_manager));
        // Operator clicks arrive in onClick, where the tvOperator case toggles edit mode.
        setOperatorOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvOperator:
                toggleEditMode();
                break;
            // Only the visible page deletes its selection. The other pages and the edit bar are
            // left as they are.
            case R.id.tvConfirm:
                // 文章
                if (viewPager.getCurrentItem() == 0) {
                    ((FavoriteArticlesFragment) fragments.get(0)).deleteSelected();
                    // 音频
                } else if (viewPager.getCurrentItem() == 1) {
                    ((FavoriteAudiosFragment) fragments.get(1)).deleteSelected();
                    // 视频
                } else if (viewPager.getCurrentItem() == 2) {
                    ((VideoCollectionFragment) fragments.get(2)).deleteSelected();
                } else if (viewPager.getCurrentItem() == 3) {
                }
                break;
        }
    }

    /**
     * True only from the toggle that turns edit mode on until a second toggle or exitEditMode.
     * onKeyDown reads it to decide whether Back closes the screen.
     */
    private boolean editMode = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In edit mode, Back only leaves edit mode and returns true to consume the key, so the
            // screen stays open. The next Back press goes to super.
            if (editMode) {

                exitEditMode();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toggleEditMode() {

        // For example, false becomes true: the operator shows the cancel text, the split view and
        // delete bar become visible, and the current page gets setEditMode(true).
        editMode = !editMode;
        setOperatorText(
                editMode ? getString(R.string.str_favourite_cancel) : getString(R.string.str_favourite_manager));

        // 文章
        if (viewPager.getCurrentItem() == 0) {
            ((FavoriteArticlesFragment) fragments.get(0)).setEditMode(editMode);
            // 音频
        } else if (viewPager.getCurrentItem() == 1) {
            ((FavoriteAudiosFragment) fragments.get(1)).setEditMode(editMode);
            // 视频
        } else if (viewPager.getCurrentItem() == 2) {
            ((VideoCollectionFragment) fragments.get(2)).setEditMode(editMode);
        }

        splitView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Unchecked on every toggle, so a select-all from an earlier session never shows as
        // checked when the bar opens again.
        selectAllCheckBox.setChecked(false);
    }

    public void exitEditMode() {

        // Forces the state off instead of flipping it, so a call while edit mode is already off
        // leaves every view unchanged.
        editMode = false;
        setOperatorText(getString(R.string.str_favourite_manager));

        splitView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        // 取消全选
        selectAllCheckBox.setChecked(false);

        // 文章
        if (viewPager.getCurrentItem() == 0) {

            ((FavoriteArticlesFragment) fragments.get(0)).exitEditMode();
            ((FavoriteArticlesFragment) fragments.get(0)).exitEditMode();

        } else if (viewPager.getCurrentItem() == 1) {
            ((FavoriteAudiosFragment) fragments.get(1)).exitEditMode();
        } else {
            ((VideoCollectionFragment) fragments.get(2)).cancelEdit();
        }
    }

    /**
     * A public wrapper that shows or hides the manage operator in the header.
     */
    public void setManageButtonVisible(boolean visible) {
        setOperatorVisible(visible);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep this destroyed screen's view alive.
        // After this point, setSelectAllChecked would throw NullPointerException.
        if (selectAllCheckBox != null) {
            selectAllCheckBox = null;
        }
    }

}
