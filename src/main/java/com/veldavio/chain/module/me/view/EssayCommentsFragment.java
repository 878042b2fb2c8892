/*
 * Shows the signed-in user's comments on articles as a paged list with pull-to-refresh and an edit
 * mode for selecting rows. loadData and onRefresh request page 1 and onLoadMore requests the next
 * page. The presenter answers through showMyComments, which replaces or appends rows in dataList,
 * the list the adapter renders. While editMode is on, row checkboxes write into selectedItems, and
 * selectAll, setEditMode and cancelEdit reset that selection and redraw. The host is cast to
 * MyCommentsActivity and told whether rows exist, so that it can show or hide its manage button.
 */
package com.veldavio.chain.module.me.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.module.study.presenter.MyCommentsPresenter;
import com.veldavio.chain.module.study.view.callback.MyCommentsView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论数据列表
 */
public class EssayCommentsFragment extends BaseFragment implements MyCommentsView, OnLoadMoreListener, OnRefreshListener {

    /**
     * Assigned in onCreateView; the methods that use it need the view to exist first.
     */
    private IRecyclerView recyclerView;
    private NullDataShowView emptyView;   // 空数据提示视图
    private LoadMoreFooterView footerView;
    /**
     * Wraps dataList, and its convert reads editMode and selectedItems on each bind.
     */
    private BaseRecyclerAdapter<MyComments> adapter;

    /**
     * Selection is keyed by comment id, so a row checked twice is stored once, and items sharing a
     * comment id share one entry.
     */
    private Map<Integer, MyComments> selectedItems = new HashMap<>();

    /**
     * convert reads this at bind time, so after changing it the adapter must be notified or
     * visible rows keep their old checkbox state.
     */
    private boolean editMode = false;

    /**
     * Pages start at 1. showMyComments replaces the list when page is 1 and appends otherwise, so
     * page must be set before each request is sent.
     */
    private int page = 1;
    /**
     * Rows asked for per request; every loadMyComments call here passes 20.
     */
    private int pageSize = 20;
    /**
     * The adapter is built on this same list object. The code only ever mutates it in place and
     * never reassigns it.
     */
    private List<MyComments> dataList = new ArrayList<>();

    private int itemSpacing = 0;

    /**
     * Null until loadData finds a signed-in user.
     */
    private String userId;

    private static final String TAG = "EssayCommentsFragment";

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * A subclass can return a different MyCommentsPresenter here; createPresenter always calls it.
     */
    protected MyCommentsPresenter newPresenter() {
        return new MyCommentsPresenter(this);
    }

    @Override
    public void loadData() {
        // With no signed-in user no request is made and userId stays unset, and onRefresh and
        // onLoadMore then pass it on as it is.
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            Log.e(TAG, "user info is null.");
            return;
        }
        userId = user.getDetail().getUserId();
        page = 1;
        // Paired with hideLoading at the start of showMyComments.
        showError("");

        ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", user.getDetail().getUserId(), page, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);

        Log.e(TAG, "onCreateView");

        // Same fragment_fav layout as the audio list, supplying rvItem and tvNoRecord.
        View contentView = super.inflateView(inflater, R.layout.fragment_fav, container, false);

        recyclerView = contentView.findViewById(R.id.rvItem);
        emptyView = contentView.findViewById(R.id.tvNoRecord);

        // 滑动惯性滚动时暂停图片加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a fling pauses the Fresco image pipeline, which is shared by the whole app.
                // Dragging and idle both resume it, so images keep loading while the finger is
                // down.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        // onRefresh, onLoadMore and showMyComments use footerView without a null check, so it must
        // be taken here, before the listeners set below can fire.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        // The adapter is handed dataList itself, so in-place changes followed by
        // notifyDataSetChanged show directly.
        adapter = new BaseRecyclerAdapter<MyComments>(host, R.layout.item_reply_comments, dataList) {

            @Override
            protected void convert(ViewHolder holder, final MyComments item, int position) {
                Log.e(TAG, "");
                final CheckBox box = holder.getView(R.id.cbCheck);
                if (editMode) {
                    // Checked state comes from selectedItems rather than from the view, because
                    // recycled rows reuse checkboxes that belonged to other items; their old
                    // listener is detached first so it cannot fire for the previous item.
                    box.setOnCheckedChangeListener(null);
                    box.setChecked(selectedItems.containsKey(item.getComment().getCommentId()));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {

                                selectedItems.put(item.getComment().getCommentId(), item);
                            } else {

                                selectedItems.remove(item.getComment().getCommentId());
                            }
                        }
                    });
                    box.setVisibility(View.VISIBLE);
                } else {
                    box.setVisibility(View.GONE);
                }
                // The author fields come from the nested comment, while the thumbnail and title
                // come from the outer item.
                FrescoCircleImageView iv = holder.getView(R.id.ivUser);
                iv.setImageSrc(item.getComment().getAvatar());
                holder.setText(R.id.tv_message_form, item.getComment().getNickname());
                // The time is relative to the moment of binding, so it changes only when the row
                // is bound again.
                holder.setText(R.id.tv_time, DateUtils.getInstance().formatRelative(DateUtils.parseDateTime(item.getComment().getUpdateTime()), new Date()));
                holder.setText(R.id.tv_content, item.getComment().getContent());
                ImageCacheView thumbView = holder.getView(R.id.ivEssay);
                thumbView.setImageSrc(item.getThumb());
                // A 5dp corner radius is converted to pixels and applied on every bind, including
                // binds of reused holders.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(
                        DensityUtil.dip2px(getActivity(), 5));
                thumbView.getHierarchy().setRoundingParams(roundingParams);
                // This list shows only the ivEssay thumbnail; ivArticle is always hidden.
                holder.getView(R.id.ivArticle).setVisibility(View.GONE);

                holder.setText(R.id.tv_Essay_title, item.getTitle());


            }


        };
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // Must stay a LinearLayoutManager, because onLoadMore casts the layout manager to that
        // type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);
        itemSpacing = DensityUtil.dip2px(host, 20);

        emptyView.setData(R.drawable.blank_collection, "没有收藏的你，去哪里找回忆~", "去添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return contentView;
    }

    @Override
    public void showResult(boolean result, String status, String msg) {

    }

    @Override
    public void onRefresh() {
        // Hiding the footer clears a THE_END left by earlier paging, and resetting to page 1 makes
        // the response replace the list.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", userId, page, pageSize);
    }

    @Override
    public void onLoadMore() {
        // No paging while editing, on an empty list, or when the footer refuses further loading.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0 && !editMode) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItem > 2) {
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // page advances before the request so the response is treated as a later page and
                // appended, for example rows 21 to 40 after the first 20.
                page++;
                ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", userId, page, pageSize);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除选中
     */
    public void deleteSelected() {
        // With nothing selected, only a prompt is shown.
        if (CollectionUtil.isEmpty(selectedItems)) {
            showStatusRes(R.string.toast_choose_delete_article);
        } else {
            List<Object> ids = new ArrayList<>(selectedItems.size());
            for (Map.Entry<Integer, MyComments> item : selectedItems.entrySet()) {
                ids.add(item.getKey());
            }
            showError("");
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean edit) {
        // Any switch drops the current selection. Pull-to-refresh is off in edit mode, so a reload
        // cannot replace rows while they are being picked.
        this.editMode = edit;
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        if (editMode) {
            recyclerView.setRefreshEnabled(false);
        } else {
            recyclerView.setRefreshEnabled(true);
        }
    }

    /**
     * 全选全不选
     */
    public void selectAll(boolean isAll) {
        // false only clears the selection. true on an empty list also leaves it empty. Items with
        // equal comment ids collapse to one entry.
        selectedItems.clear();
        if (isAll && !CollectionUtil.isEmpty(dataList)) {
            for (MyComments comment : dataList) {
                selectedItems.put(comment.getComment().getCommentId(), comment);
            }
        }
        // Rebinding makes each visible checkbox re-read selectedItems.
        adapter.notifyDataSetChanged();
    }

    public void cancelEdit() {
        selectedItems.clear();
        // The redraw happens only when edit mode was actually on. Refresh is re-enabled and the
        // host is told whether rows exist either way.
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
        recyclerView.setRefreshEnabled(true);
        notifyActivity(!CollectionUtil.isEmpty(dataList));
    }

    /**
     * True once a non-empty page has been merged, and false before the first load.
     */
    public boolean hasItems() {
        return !CollectionUtil.isEmpty(dataList);
    }

    private void notifyActivity(boolean enable) {
        // Skipped while detached. When attached, the host must be a MyCommentsActivity or the cast
        // throws.
        if (host != null) {
            ((MyCommentsActivity) host).setManageButtonVisible(enable);
        }
    }

    /**
     * Asks the host to leave edit mode, then clears the local flag and selection without redrawing
     * rows or re-enabling refresh.
     */
    private void exitEditMode() {
        if (host != null) {
            ((MyCommentsActivity) host).exitEditMode();
        }
        editMode = false;
        selectedItems.clear();
    }

    @Override
    public void showMyComments(List<MyComments> myCommentses) {
        // Ends the loading state that showError("") began in loadData.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        if (page == 1) {
            // A first page always ends the refresh spinner. An empty one switches to the empty
            // view and returns early.
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(myCommentses)) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Any later-page reply ends the LOADING state that onLoadMore set.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page marks the end only if rows are already shown, then returns
            // without touching the list.
            if (CollectionUtil.isEmpty(myCommentses)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {  // 不是第一次加载
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // Only a non-empty result gets here. Page 1 replaces dataList and later pages append, so
        // 20 loaded rows plus a page of 20 makes 40.
        if (page == 1) {
            dataList.clear();
            dataList.addAll(myCommentses);
        } else {
            dataList.addAll(myCommentses);
        }
        // The empty view, the list and the host's flag all follow the merged dataList.
        if (CollectionUtil.isEmpty(dataList)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notifyActivity(false);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            notifyActivity(true);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and an Intent is handled. An id of 0 means no id was
        // returned.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                int articleId = data.getIntExtra("articleId", 0);
                if (articleId != 0 & !CollectionUtil.isEmpty(dataList)) {
                    // index stays -1 when no row matches, and dataList is then left unchanged.
                    int index = -1;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (Integer.valueOf(dataList.get(i).getComment().getCommentId()) == articleId) {
                            index = i;
                            break;
                        }
                    }
                    // The list is redrawn only when a matching row was removed; the empty view is
                    // rechecked in any case.
                    if (index != -1) {
                        dataList.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                    if (CollectionUtil.isEmpty(dataList)) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
