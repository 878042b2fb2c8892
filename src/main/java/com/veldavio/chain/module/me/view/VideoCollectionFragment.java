/*
 * Shows the signed-in user's favorited videos as a paged list with pull-to-refresh and load-more,
 * and supports a multi-select edit mode for removing favorites, driven by MyFavoriteActivity.
 * loadData and onRefresh reset the page to 1, onLoadMore advances it, and each asks
 * StudyListPresenter for a page. The results arrive in showVideos, which replaces or extends
 * dataList, the same list the adapter renders. selectedItems, keyed by video id, is shared by the
 * row checkboxes, selectAll, deleteSelected and onActionResult, which drops the selected rows once
 * removal succeeds. The fragment reports back to the host activity whether the manage button
 * should show and whether select-all is checked.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.index.view.VideoActivity;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.StudyListPresenter;
import com.veldavio.chain.module.me.view.callback.FavoriteListView;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.util.ErrorCodeMessages;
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
import com.veldavio.common.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频收藏
 */
public class VideoCollectionFragment extends BaseFragment implements FavoriteListView, OnLoadMoreListener, OnRefreshListener {

    private IRecyclerView recyclerView;
    private NullDataShowView emptyView;   // 空数据提示视图
    private LoadMoreFooterView footerView;
    private BaseRecyclerAdapter<VideoItem> adapter;

    /**
     * Selected videos keyed by video id, so binding a row can check its state with one lookup and
     * re-checking the same video stores it once; it is cleared whenever edit mode is switched or
     * select-all changes.
     */
    private Map<Integer, VideoItem> selectedItems = new HashMap<>();

    /**
     * In edit mode rows show checkboxes and a tap toggles selection instead of opening the detail
     * screen, and onLoadMore does nothing.
     */
    private boolean editMode = false;

    /**
     * Page numbers start at 1; showVideos treats page 1 as a replacement of the list and any later
     * page as an append.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * The same list instance is handed to the adapter and only ever mutated in place, so
     * notifyDataSetChanged is enough for the adapter to see changes.
     */
    private List<VideoItem> dataList = new ArrayList<>();

    /**
     * Bottom padding of every row in pixels, set to 20dp in onCreateView.
     */
    private int itemSpacing = 0;

    /**
     * Cached by loadData so refresh, load-more and delete all use the same user without reading
     * the session again; it stays null until loadData finds a user.
     */
    private String userId;

    private static final String TAG = "VideoCollectionFragment";

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter so a subclass can supply its own StudyListPresenter; the
        // presenter field is cast back to that type before every request.
        return newPresenter();
    }

    protected StudyListPresenter newPresenter() {
        return new StudyListPresenter(this);
    }

    @Override
    public void loadData() {
        User user = UserSession.getInstance().getUser();
        // With no user in the session nothing is requested and page and userId keep their previous
        // values.
        if (user == null) {
            Log.e(TAG,"user info is null.");
            return;
        }
        userId = user.getDetail().getUserId();
        page = 1;
        showError("");

        ((StudyListPresenter) presenter).loadVideos(user.getDetail().getUserId(), page, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);

        Log.e(TAG,"onCreateView");

        View contentView = super.inflateView(inflater, R.layout.fragment_fav, container, false);

        recyclerView = contentView.findViewById(R.id.rvItem);
        emptyView = contentView.findViewById(R.id.tvNoRecord);

        // 滑动惯性滚动时暂停图片加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Images pause only while a fling is settling; dragging or coming to rest resumes
                // them, so visible rows still load when the list stops.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        adapter = new BaseRecyclerAdapter<VideoItem>(host, R.layout.item_video_collectong, dataList) {
            @Override
            protected void convert(ViewHolder holder, final VideoItem item, int position) {
                final CheckBox box = holder.getView(R.id.cbCheck);
                if (editMode) {
                    // Checked state is restored from selectedItems because recycled rows reuse
                    // checkboxes from other items; their old listener is detached first so it
                    // cannot fire for the previous item.
                    box.setOnCheckedChangeListener(null);
                    box.setChecked(selectedItems.containsKey(item.getVideoId()));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.put(item.getVideoId(),item);
                            } else {
                                selectedItems.remove(item.getVideoId());
                            }
                            // Select-all is checked only when every loaded item is selected, e.g.
                            // 20 of 20 checks it and 19 of 20 unchecks it; the count is of loaded
                            // rows, not the server total.
                            MyFavoriteActivity.setSelectAllChecked(selectedItems.size() == dataList.size());
                        }
                    });
                    box.setVisibility(View.VISIBLE);
                } else {
                    box.setVisibility(View.GONE);
                }

                TextView name = holder.getView(R.id.tvAudioTitle);
                ImageView ivVip = holder.getView(R.id.ivVIP);
                Log.e(TAG,"videoItem.getLevel()"+item.getLevel());
                if (item.getLevel()==1){
                    ivVip.setVisibility(View.VISIBLE);
                    name.setText(item.getTitle());
                }else{
                    ivVip.setVisibility(View.GONE);
                    name.setText(item.getTitle());
                }


                ((TextView) holder.getView(R.id.tv_video_time)).setText(DateUtils.formatDuration(item.getDuration()));
                ImageCacheView iv = holder.getView(R.id.ivArticlePic);
                iv.setImageSrc(item.getThumb());
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(
                        DensityUtil.dip2px(getActivity(), 5));
                iv.getHierarchy().setRoundingParams(roundingParams);

                // 点击事件
                View convertView = holder.getConvertView();
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            // toggle fires the checkbox listener set above, which updates
                            // selectedItems first, so the size check below sees the new count.
                            box.toggle();
                            MyFavoriteActivity.setSelectAllChecked(selectedItems.size() == dataList.size());
                        }
                        else{
                            Intent intent = new Intent(host, VideoDetailActivity.class);
                            intent.putExtra("videoId", item.getVideoId());
                            // Request code 1 is matched in onActivityResult to drop this video
                            // from the list if the detail screen reports it.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                // The row at adapter position 2 gets an extra 10dp top padding; both branches set
                // all padding because recycled rows keep padding from their previous position.
                if (position == 2) {
                    convertView.setPadding(0, DensityUtil.dip2px(getActivity(), 10), 0, itemSpacing);
                } else {
                    convertView.setPadding(0, 0, 0, itemSpacing);
                }
            }
        };
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);
        itemSpacing = DensityUtil.dip2px(host, 20);

        emptyView.setData(R.drawable.blank_collection, "没有收藏的你，去哪里找回忆~", "去添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), VideoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    public void showAudios(List<Audio> result) {

    }

    @Override
    public void showVideos(List<VideoItem> videoItems) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // First-page result: the refresh spinner is stopped, and an empty result shows the empty
        // view and returns without touching dataList.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(videoItems)) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Later pages: an empty result means there is nothing more, and THE_END is shown only
            // when earlier items are already on screen.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            if (CollectionUtil.isEmpty(videoItems)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {  // 不是第一次加载
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // Replacing on page 1 keeps a refresh from duplicating rows; later pages append in server
        // order.
        if (page == 1) {
            dataList.clear();
            dataList.addAll(videoItems);
        } else {
            dataList.addAll(videoItems);
        }
        // The host's manage button is shown only while there is at least one video.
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
    public void showArticles(List<Article> result) {

    }

    @Override
    public void onRefresh() {
        // Resetting the footer lets load-more fire again after an earlier page had reached
        // THE_END.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((StudyListPresenter) presenter).loadVideos(userId, page, pageSize);
    }

    @Override
    public void onLoadMore() {
        // A new page is requested only when the footer allows it, the list has rows and no
        // selection is in progress; e.g. on page 1 with the last visible position at 5, page
        // becomes 2 and that page is requested, while a last visible position of 2 or less hides
        // the footer instead.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0 && !editMode) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItem > 2) {
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                page++;
                ((StudyListPresenter) presenter).loadVideos(userId, page, pageSize);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除选中
     */
    public void deleteSelected() {
        // With nothing selected only a status message is shown and no request is made.
        if (CollectionUtil.isEmpty(selectedItems)) {
            showStatusRes(R.string.delete_video_commnet);
        } else {
            // The map keys are the video ids, so this collects exactly the selected videos' ids.
            List<Integer> ids = new ArrayList<>(selectedItems.size());
            for (Map.Entry<Integer, VideoItem> item : selectedItems.entrySet()) {
                ids.add(item.getKey());
            }
            showError("");

            ((StudyListPresenter)presenter).removeFavorites(userId, ids, 3);
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // Switching mode in either direction drops the selection so no stale ids carry over;
        // refresh is off while editing so a reload cannot swap the list under the selection.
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
        // Passing false just empties the selection; true selects every loaded item, and the rebind
        // below reads each checkbox state back from selectedItems.
        selectedItems.clear();
        if (isAll && !CollectionUtil.isEmpty(dataList)) {
            for (VideoItem item : dataList) {
                selectedItems.put(item.getVideoId(), item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike setEditMode, this rebinds the rows only when edit mode was on, then refreshes the
     * host's manage button from the current list.
     */
    public void cancelEdit() {
        selectedItems.clear();
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
        recyclerView.setRefreshEnabled(true);
        recyclerView.setRefreshEnabled(true);
        notifyActivity(!CollectionUtil.isEmpty(dataList));
    }

    public boolean hasItems() {
        return !CollectionUtil.isEmpty(dataList);
    }

    /**
     * Assumes the host is a MyFavoriteActivity; when detached, host is null and the call is
     * skipped.
     */
    private void notifyActivity(boolean enable) {
        if (host != null) {
            ((MyFavoriteActivity) host).setManageButtonVisible(enable);
        }
    }

    private void exitEditMode() {
        // Has the host leave edit mode, which takes this list out of it too, and clears the
        // selection; the caller must notify the adapter afterwards.
        if (host != null) {
            ((MyFavoriteActivity) host).exitEditMode();
        }
        editMode = false;
        selectedItems.clear();
    }


    @Override
    public void onActionResult(boolean result, String status, String msg) {
        hideLoading();
        if (result) {
            // Removal uses List.remove(Object), which matches VideoItem by equals; it must run
            // before exitEditMode, which clears selectedItems.
            for (Map.Entry<Integer, VideoItem> item : selectedItems.entrySet()) {
                dataList.remove(item.getValue());
            }
            exitEditMode();
            if (CollectionUtil.isEmpty(dataList)) {
                emptyView.setVisibility(View.VISIBLE);
                notifyActivity(false);
            }
            // Items were removed locally, so the footer is reset rather than left showing an old
            // end or loading state.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            adapter.notifyDataSetChanged();
        } else {
            // On failure edit mode and the selection are left as they were, so the user can retry
            // the delete.
            showNotice(ErrorCodeMessages.getErrorMessage(status));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is handled; a missing videoId extra reads as 0 and
        // nothing is removed.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                int videoId = data.getIntExtra("videoId", 0);
                if (videoId != 0 & !CollectionUtil.isEmpty(dataList)) {
                    int index = -1;
                    // Linear search for the first row with this id; if none matches, the list is
                    // left unchanged.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getVideoId() == videoId) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        dataList.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                    // When that was the last row, the empty view replaces the list.
                    if (CollectionUtil.isEmpty(dataList)) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
