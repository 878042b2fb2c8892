/*
 * loadData reads the logged-in user, keeps the user id and asks MyCommentsPresenter for page 1 of
 * VIDEO comments. The presenter answers through showMyComments, which replaces or extends the
 * comments list that the adapter renders directly, and through showResult after a delete. The host
 * activity drives editing by calling setEditMode, selectAll, deleteSelected and exitEditMode, and
 * the fragment reports back through setManageButtonVisible, setSelectAllChecked and the host's own
 * exitEditMode. The edit flag and the selection map are read at bind time, so every change to them
 * is followed by notifyDataChanged. Pull-to-refresh and scroll-to-bottom paging both go through
 * the same presenter call, with pageNum as the switch.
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
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.index.view.VideoActivity;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.module.study.presenter.MyCommentsPresenter;
import com.veldavio.chain.module.study.view.callback.MyCommentsView;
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
 * Lists the current user's comments on videos, 20 per page, with an edit mode for checking and
 * deleting comments in bulk. It casts host to MyCommentsActivity, so it only works inside that
 * activity.
 */
public class VideoCommentsFragment extends BaseFragment implements MyCommentsView,
        OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = "VideoCommentsFragment";
    /**
     * Created in onCreateView; most callbacks use it without a null check, so they assume the view
     * already exists.
     */
    private IRecyclerView recyclerView;
    /**
     * Built over the comments list itself, so edits to that list show after notifyDataChanged.
     */
    private BaseRecyclerAdapter<MyComments> adapter;
    private NullDataShowView emptyView;//数据为空的情况

    /**
     * Keyed by comment id, so checking the same comment twice keeps one entry. It is cleared
     * whenever edit mode changes or a delete succeeds.
     */
    private Map<Integer, MyComments> selectedComments = new HashMap<>();
    /**
     * Read by convert at bind time, and by onLoadMore, which refuses to page while it is true.
     */
    private boolean editMode = false;
    /**
     * 1 means the next response replaces the list; higher values mean it is appended.
     * showMyComments reads this to decide.
     */
    private int pageNum = 1;
    private int pageSize = 20;//每页加载条数
    /**
     * The shown code only changes this list in place (clear, addAll, remove), which keeps it the
     * same instance the adapter was built over.
     */
    private List<MyComments> comments = new ArrayList<>();
    private int listMargin = 0;//列表两侧margin

    /**
     * Set only by loadData. It stays null until a logged-in user has been seen and is then reused
     * by every later request.
     */
    private String userId;

    private LoadMoreFooterView footerView;

    @Override
    protected BasePresenter createPresenter() {
        // Every call site casts presenter to MyCommentsPresenter, so an override of buildPresenter
        // must return that type.
        return buildPresenter();
    }

    /**
     * Hook for subclasses to supply their own presenter; it is called from createPresenter.
     */
    protected MyCommentsPresenter buildPresenter() {
        return new MyCommentsPresenter(this);
    }

    @Override
    public void loadData() {

        // UserSession is a shared singleton, so this reads whoever is logged in at the moment of
        // the call.
        User user = UserSession.getInstance().getUser();

        // With no logged-in user nothing is requested and userId keeps its previous value, which
        // refresh, paging and delete go on using.
        if (user == null) {
            Log.e(TAG, "user info is null.");
            return;
        }

        // Kept for later refresh, paging and delete calls, which do not read the session again.
        userId = user.getDetail().getUserId();
        // A new load always starts from the first page, whatever page the list had reached.
        pageNum = 1;
        showError("");
        ((MyCommentsPresenter) presenter).loadMyComments("VIDEO", user.getDetail().getUserId(), pageNum, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);
        Log.e(TAG, "onCreateView");
        // Reuses the fragment_fav layout; rvItem and tvNoRecord are looked up from it.
        View view = super.inflateView(inflater, R.layout.fragment_fav, container, false);

        recyclerView = view.findViewById(R.id.rvItem);// 获取自定义的ListView
        // The cast requires the list's parent in fragment_fav to be a FrameLayout. The 16 dp top
        // margin is converted to pixels for the current screen density.
        final FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        listLayoutParams.topMargin = DensityUtil.dpToPx(view.getContext(), 16);
        recyclerView.setLayoutParams(listLayoutParams);

        // emptyView and the list swap visibility wherever the list becomes empty or fills again.
        emptyView = view.findViewById(R.id.tvNoRecord);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Images are paused only while a fling settles and resumed on drag or idle, so
                // decoding does not compete with the fling.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        // onRefresh, onLoadMore and the result callbacks use footerView, so they need onCreateView
        // to have run first.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        // This fragment handles both gestures itself, through onLoadMore and onRefresh below.
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        // Rows use item_reply_comments and read from comments, the same list the fragment mutates.
        adapter = new BaseRecyclerAdapter<MyComments>(host, R.layout.item_reply_comments, comments) {
            @Override
            protected void convert(ViewHolder viewHolder, final MyComments item, int pos) {
                Log.e(TAG, "");
                final CheckBox cbCheck = viewHolder.getView(R.id.cbCheck);
                if (editMode) {
                    // Rows are recycled, so the checked state is always rebuilt from
                    // selectedComments rather than kept in the view. The old listener is detached
                    // first so it cannot fire for the row's previous comment.
                    cbCheck.setOnCheckedChangeListener(null);
                    cbCheck.setChecked(selectedComments.containsKey(item.getComment().getCommentId()));
                    cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A check adds the row's comment under its comment id, and an uncheck
                            // removes it. Afterwards the host learns whether every loaded row is
                            // selected: 20 of 20 passes true and 19 of 20 passes false.
                            if (isChecked) {
                                selectedComments.put(item.getComment().getCommentId(), item);
                            } else {
                                selectedComments.remove(item.getComment().getCommentId());
                            }
                            // 全部选中时同步全选状态
                            MyCommentsActivity.setSelectAllChecked(selectedComments.size() == comments.size());
                        }
                    });
                    // Shown last, after its state and listener are in place.
                    cbCheck.setVisibility(View.VISIBLE);
                } else {
                    // Outside edit mode the checkbox is only hidden; its state and listener are
                    // left as they are.
                    cbCheck.setVisibility(View.GONE);
                }
                ((FrescoCircleImageView) viewHolder.getView(R.id.ivUser)).setImageSrc(item.getComment().getAvatar());
                viewHolder.setText(R.id.tv_message_form, item.getComment().getNickname());
                // Relative to the moment of binding, so the text only changes when the row is
                // rebound.
                String reviewTime = DateUtils.getInstance().formatRelative(DateUtils.parseDateTime(item.getComment().getUpdateTime()), new Date());
                viewHolder.setText(R.id.tv_time, reviewTime);
                viewHolder.setText(R.id.tv_content, item.getComment().getContent());
                ImageCacheView iv = viewHolder.getView(R.id.ivEssay);
                iv.setImageSrc(item.getThumb());

                // Corners are rounded by 5 dp, converted to pixels, on every bind.
                RoundingParams mRoundingParams = RoundingParams.fromCornersRadius(DensityUtil.dpToPx(getActivity(), 5));
                iv.getHierarchy().setRoundingParams(mRoundingParams);
                // ivArticle is always hidden in this list.
                viewHolder.getView(R.id.ivArticle).setVisibility(View.GONE);
                viewHolder.setText(R.id.tv_Essay_title, item.getTitle());

                // Tapping the video block opens VideoDetailActivity with the row's video id under
                // the "videoId" extra.
                viewHolder.getView(R.id.rl_Article).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("videoId", item.getVideoId());
                        getActivity().startActivity(intent);
                    }
                });
            }
        };
        // A white background is set in code, over whatever the layout gives.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // onLoadMore casts the layout manager back to LinearLayoutManager, so it must stay this
        // type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);
        listMargin = DensityUtil.dpToPx(host, 20);
        // The placeholder's button opens the video list so the user can go and comment.
        emptyView.setData(R.drawable.blank_collection, "暂时还没有评论，别害羞勇敢说出你的想法~", "去发表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {
        // The footer is hidden so a LOADING or THE_END state from earlier paging does not linger
        // over the refreshed list.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        // Page 1 makes the response replace the whole list.
        pageNum = 1;
        ((MyCommentsPresenter) presenter).loadMyComments("VIDEO", userId, pageNum, pageSize);
    }

    @Override
    public void onLoadMore() {

        // Paging is ignored when the footer refuses, the list is empty, or edit mode is on, so the
        // list stays fixed while items are selected.
        if (!footerView.canLoadMore() || adapter.getItemCount() <= 0 || editMode) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        // A next page is requested only when a position past 2 is visible. For example, with last
        // visible position 2 the footer is hidden instead, and with position 3 the request goes
        // out.
        if (lastVisibleItemPos > 2) {
            // LOADING is shown before the request; showMyComments or onRefresh sets it back.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
            // Advanced before the request so showMyComments treats the response as an appended
            // page.
            pageNum++;
            ((MyCommentsPresenter) presenter).loadMyComments("VIDEO", userId, pageNum, pageSize);
        } else {
            // Only the footer view is hidden here, and its status is left unchanged.
            footerView.setVisibility(View.GONE);
        }
    }


    /**
     * 删除选中评论
     */
    public void deleteSelected() {
        // With nothing selected the user gets a prompt and no request is sent.
        if (CollectionUtil.isEmpty(selectedComments)) {
            showStatusRes(R.string.toast_choose_delete_article);
        } else {// 删除该回复的评论
            // These ids are the comment ids taken from the map keys, in HashMap order rather than
            // list order.
            List<Integer> ids = new ArrayList<>(selectedComments.size());
            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet()) {
                ids.add(entry.getKey());
            }
            // The outcome arrives in showResult, which removes the selected rows only when success
            // is reported.
            showError("");
            ((MyCommentsPresenter) presenter).deleteComments(userId, ids, "VIDEO");
        }
    }

    /**
     * 切换编辑模式
     */
    public void setEditMode(boolean editMode) {
        // The selection is cleared on every switch, on or off. Pull-to-refresh is off while
        // editing so a refresh cannot replace the list under a selection.
        this.editMode = editMode;
        selectedComments.clear();
        // Rebinding makes every row show or hide its checkbox for the new mode.
        adapter.notifyDataChanged();
        if (this.editMode) {
            recyclerView.setRefreshEnabled(false);
        } else {
            recyclerView.setRefreshEnabled(true);
        }
    }

    /**
     * 全选
     */
    public void selectAll(boolean selected) {
        // When selected is false or the list is empty, the selection stays empty. The rebind then
        // unchecks every row.
        selectedComments.clear();
        // The whole loaded list is selected, not just the rows on screen; after two pages, all 40
        // are selected.
        if (selected && !CollectionUtil.isEmpty(comments)) {
            for (MyComments item : comments) {
                // Keyed by comment id, so rows that share an id count once.
                selectedComments.put(item.getComment().getCommentId(), item);
            }
        }
        // Rebinding redraws each checkbox from the new selection.
        adapter.notifyDataChanged();
    }

    /**
     * 取消编辑
     */
    public void exitEditMode() {
        // Rebinds only if edit mode was on, but always re-enables refresh and tells the host
        // whether comments remain.
        selectedComments.clear();
        // When edit mode was already off the rows show no checkboxes, so no rebind is needed.
        if (editMode) {
            editMode = false;
            adapter.notifyDataChanged();
        }
        recyclerView.setRefreshEnabled(true);
        // The host's manage button is shown only while comments remain.
        updateParentState(!CollectionUtil.isEmpty(comments));
    }

    /**
     * 是否存在评论
     *
     * @return true表示存在，false为不存在
     */
    public boolean hasComments() {
        // Counts only the loaded rows; comments not yet paged in are not included.
        return !CollectionUtil.isEmpty(comments);
    }

    private void updateParentState(boolean hasComments) {
        // Does nothing while host is null.
        if (host != null) {
            ((MyCommentsActivity) host).setManageButtonVisible(hasComments);
        }
    }

    /**
     * Has the host leave edit mode, which takes this list out of it too; the caller must notify
     * the adapter afterwards.
     */
    private void resetEditState() {
        if (host != null) {
            ((MyCommentsActivity) host).exitEditMode();
        }
        editMode = false;
        selectedComments.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results that carry data are handled.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 returns an id under "articleId", which is matched against comment
                // ids. 0 means no id, and only the first match is removed.
                int id = data.getIntExtra("articleId", 0);
                boolean success = id != 0 & !CollectionUtil.isEmpty(comments);
                if (success) {
                    int position = -1;
                    for (int i = 0; i < comments.size(); i++) {
                        MyComments item = comments.get(i);
                        // id is an int, so the Integer is unboxed and compared by value; comment
                        // id 57 matches a returned 57.
                        if (Integer.valueOf(item.getComment().getCommentId()) == id) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        // remove(int) drops the row at that index, and notifyDataChanged redraws
                        // the list.
                        comments.remove(position);
                        adapter.notifyDataChanged();
                    }
                    // Once the last comment is removed, the placeholder replaces the list.
                    if (CollectionUtil.isEmpty(comments)) {
                        // 显示空数据占位
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                break;
            // Other request codes are ignored.
            default:
                break;

        }
    }

    @Override
    public void showMyComments(List<MyComments> list) {
        hideLoading();
        // The list is made visible first; the empty-page branch below hides it again.
        recyclerView.setVisibility(View.VISIBLE);
        if (pageNum == 1) {
            // On a first page the refresh spinner stops. An empty first page shows the placeholder
            // and returns before comments is changed.
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(list)) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Any LOADING state set by onLoadMore is cleared before the page is judged.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page shows THE_END only if rows are already loaded. pageNum stays
            // advanced.
            if (CollectionUtil.isEmpty(list)) {
                // adapter.getData() is checked rather than the page, so an empty list gets no end
                // marker.
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // Page 1 replaces the list and later pages append; for example, two full pages give 40
        // rows.
        if (pageNum == 1) {
            comments.clear();
            comments.addAll(list);
        } else {
            comments.addAll(list);
        }
        // Only a non-empty page reaches this point, yet the combined list is still checked before
        // the host is told.
        if (CollectionUtil.isEmpty(comments)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            updateParentState(false);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // With rows present the host shows its manage button and the placeholder is hidden.
            updateParentState(true);
        }
        adapter.notifyDataChanged();
    }

    @Override
    public void showResult(boolean success, String code, String message) {
        hideLoading();
        if (success) {
            // Removes the same objects that were stored in selectedComments from the loaded list.
            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet()) {
                comments.remove(entry.getValue());
            }
            // Must run after the removal loop, since it clears the selection that loop reads.
            resetEditState();
            // When the delete empties the list, the placeholder replaces it and the host hides its
            // manage button.
            if (CollectionUtil.isEmpty(comments)) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                updateParentState(false);
            }
            // Paging state is cleared, but pageNum keeps its value, so a later load-more continues
            // from the page reached before the delete.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // One rebind after the removal shows both the shorter list and the rows leaving edit
            // mode.
            adapter.notifyDataChanged();

        } else {
            // On failure, edit mode and the selection are kept so the user can try again.
            showNotice(ErrorCodeMessages.getErrorMessage(code));
        }
    }
}
