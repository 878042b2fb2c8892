/*
 * Shows the signed-in user's favorite articles in a list with pull-to-refresh and load-more, and
 * lets the user select rows and delete them. loadData and onRefresh request page 1 from
 * StudyListPresenter, and onLoadMore requests the next page. showArticles then replaces or extends
 * the articles list that the adapter wraps, deciding by pageNo. In edit mode each row shows a
 * checkbox backed by selectedArticles. deleteSelected sends the selected ids, and onActionResult
 * drops those same objects on success. Tapping a row outside edit mode opens the detail screen for
 * a result, and a returned id removes that row.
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
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.me.presenter.StudyListPresenter;
import com.veldavio.chain.module.me.view.callback.FavoriteListView;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.util.ErrorCodeMessages;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DensityUtil;
import com.veldavio.common.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's favorite articles with a multi-select edit mode for deleting them. The
 * hosting activity must be a MyFavoriteActivity, because several methods cast host to it.
 */
public class FavoriteArticlesFragment extends BaseFragment implements FavoriteListView,
        OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = "FavoriteArticlesFragment";

    /**
     * Holds the refresh header and load-more footer. Refresh and load-more callbacks come back to
     * this fragment through the listeners set in onCreateView.
     */
    private IRecyclerView recyclerView;

    /**
     * Built in onCreateView over the articles list. notifyDataSetChanged on it rebinds every row
     * after the list or the edit state changes.
     */
    private BaseRecyclerAdapter<Article> adapter;

    /**
     * onLoadMore sets its status to LOADING, and showArticles sets it to GONE or THE_END. It goes
     * back to GONE on refresh and after a delete.
     */
    private LoadMoreFooterView loadMoreFooter;

    /**
     * Set in loadData from the session user. onRefresh, onLoadMore and deleteSelected all reuse
     * it, so loadData must have found a user before they run.
     */
    private String userId;

    /**
     * Shown in place of the list whenever no article is left to show.
     */
    private NullDataShowView nullDataView;

    /**
     * Selection keyed by article id, so selecting one article twice keeps a single entry. The
     * select-all state is derived by comparing this map's size with the list's size.
     */
    private Map<Integer, Article> selectedArticles = new HashMap<Integer, Article>();

    /**
     * When true, convert shows checkboxes and row taps toggle selection instead of opening
     * details. onLoadMore does nothing.
     */
    private boolean editMode = false;

    /**
     * Page numbers start at 1. Every response handler checks pageNo == 1 to decide between
     * replacing the list and appending to it.
     */
    private int pageNo = 1;

    /**
     * Fixed page size sent with every loadArticles request.
     */
    private int pageSize = 20;

    /**
     * The one list the adapter shows. Every change to it is followed by notifyDataSetChanged.
     */
    private List<Article> articles = new ArrayList<Article>();

    /**
     * Bottom padding in pixels applied to every row. It stays 0 until onCreateView sets it to
     * 20dp.
     */
    private int bottomPadding = 0;

    /**
     * Returns newPresenter's result. The casts of presenter to StudyListPresenter elsewhere need
     * presenter to be that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * A subclass can override this to supply a different StudyListPresenter, which is given this
     * fragment.
     */
    protected StudyListPresenter newPresenter() {
        return new StudyListPresenter(this);
    }


    @Override
    public void loadData() {
        // Without a session user, nothing is requested and userId stays as it was.
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            Log.e(TAG, "user info is null.");
            return;
        }
        userId = user.getDetail().getUserId();
        // Resetting to page 1 makes showArticles replace the list rather than append to it.
        pageNo = 1;
        showError("");
        ((StudyListPresenter) presenter).loadArticles(user.getDetail().getUserId(), pageNo, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);
        Log.e(TAG, "onCreateView");
        // Both favorite lists inflate the same fragment_fav layout and look up rvItem and
        // tvNoRecord in it.
        View view = super.inflateView(inflater, R.layout.fragment_fav, container, false);
        recyclerView = view.findViewById(R.id.rvItem);
        nullDataView = view.findViewById(R.id.tvNoRecord);
        // Image requests are paused only while a fling is settling, and resumed on every other
        // scroll state.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pause image loading while the list is settling
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        // The footer comes from the IRecyclerView itself, so it exists as soon as the view is
        // inflated.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        // The adapter is built over the articles list itself, so the list must be changed in place
        // and never reassigned.
        adapter = new BaseRecyclerAdapter<Article>(host, R.layout.rv_item_fav_article, articles) {
            @Override
            protected void convert(ViewHolder holder, final Article article, int position) {
                final CheckBox box = holder.getView(R.id.cbCheck);
                if (editMode) {
                    // The old listener is detached before setChecked. A recycled row's listener
                    // would otherwise fire for the previous article and change the selection
                    // during binding.
                    box.setOnCheckedChangeListener(null);
                    // The checked state comes from the selection map by article id, so it survives
                    // recycling and every rebind.
                    box.setChecked(
                            selectedArticles.containsKey(
                                    article.getArticleId()));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Keys are article ids, so checking a row whose id is already
                                // selected replaces the entry rather than adding one.
                                selectedArticles.put(article.getArticleId(), article);
                            } else {
                                selectedArticles.remove(article.getArticleId());
                            }
                            // A static call on the activity class. With 20 articles and 19
                            // selected it passes false, and checking the 20th makes it true.
                            MyFavoriteActivity.setSelectAllChecked(
                                    selectedArticles.size() == articles.size());
                        }
                    });
                    box.setVisibility(View.VISIBLE);
                } else {
                    // Outside edit mode the checkbox is hidden, and the row tap below opens the
                    // detail screen instead.
                    box.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvArticleTitle, article.getTitle());
                ImageCacheView ivPic = holder.getView(R.id.ivArticlePic);
                // A 5dp radius on every corner, rebuilt on each bind and applied to the
                // thumbnail's hierarchy before the image is set.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtil.dp2px(getActivity(), 5.0F));
                ivPic.getHierarchy().setRoundingParams(roundingParams);
                ivPic.setImageSrc(article.getThumb());
                final LinearLayout layout = holder.getView(R.id.llArticle);
                // The whole llArticle row, not only the checkbox, takes the tap. The listener is
                // replaced on every bind.
                holder.setOnClickListener(R.id.llArticle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            // toggle() fires the checked-change listener above, which updates the
                            // selection before the select-all state is recomputed here.
                            box.toggle();
                            MyFavoriteActivity.setSelectAllChecked(
                                    selectedArticles.size() == articles.size());
                        } else {
                            Intent intent = new Intent(host, ArticleDetailActivity.class);
                            // The key "articleId" is the same one onActivityResult reads back.
                            intent.putExtra("articleId", article.getArticleId());
                            // Request code 1 must match the check in onActivityResult.
                            FavoriteArticlesFragment.this.startActivityForResult(intent, 1);
                        }
                    }
                });
                // Only the row at position 2 gets the extra 10dp top padding. Every row gets
                // bottomPadding, which convert reads when each row is bound.
                if (position == 2) {
                    layout.setPadding(0, DensityUtil.dp2px(getActivity(), 10.0F), 0, bottomPadding);
                } else {
                    layout.setPadding(0, 0, 0, bottomPadding);
                }
            }
        };
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);

        // Rows bound from here on get this 20dp of bottom padding in pixels.
        bottomPadding = DensityUtil.dp2px(host, 20.0F);
        nullDataView.setData(R.drawable.blank_collection, "没有收藏的你，去哪里找回忆~", "去添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("updateTab");
                // pos is 1 here, while the audio list sends 0. The broadcast is handled outside
                // this fragment.
                intent.putExtra("pos", MainActivity.TAB_STUDY);
                getActivity().sendBroadcast(intent);
            }
        });
        return view;
    }

    /**
     * This list never requests videos, so this callback does nothing here.
     */
    @Override
    public void showVideos(List<VideoItem> videos) {

    }

    /**
     * Audios are shown by the other favorites list, so this one leaves the callback empty.
     */
    @Override
    public void showAudios(List<Audio> audios) {

    }

    @Override
    public void showArticles(List<Article> articleList) {
        // Every response first hides the loading state and shows the list. The page checks below
        // may hide the list again.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // A first page comes from loadData or a pull-to-refresh. An empty first page shows the
        // empty view and returns before the list is touched.
        if (pageNo == 1) {
            // Stops the refresh indicator for any first-page response, empty or not.
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(articleList)) {
                recyclerView.setVisibility(View.GONE);
                nullDataView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Any later-page response clears the LOADING footer set by onLoadMore.
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page marks the end only if rows are already shown. pageNo keeps its
            // incremented value.
            if (CollectionUtil.isEmpty(articleList)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // For example, after two full pages of 20 the list holds 40 articles, and page 3 is
        // appended after them.
        if (pageNo == 1) {
            articles.clear();
            articles.addAll(articleList);
        } else {
            articles.addAll(articleList);
        }
        // Showing rows also makes the host show its manage button, and an empty list hides it.
        if (CollectionUtil.isEmpty(articles)) {
            nullDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            showManageButton(false);
        } else {
            nullDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showManageButton(true);
        }
        // Rebinds all rows, so checkbox state and padding follow the new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Clears any LOADING or THE_END footer status left from earlier paging.
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        // Refresh restarts paging, so the response replaces the list.
        pageNo = 1;
        ((StudyListPresenter) presenter).loadArticles(userId, pageNo, pageSize);
    }

    @Override
    public void onLoadMore() {
        // Paging is skipped while in edit mode, so no rows are added while a selection is being
        // made.
        if (!loadMoreFooter.canLoadMore()
                || adapter.getItemCount() <= 0
                || editMode) {
            return;
        }
        // With only rows 0 to 2 on screen, the last visible position is 2, so the footer is hidden
        // and nothing is requested. Scrolling to position 3 or beyond requests the next page.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2) {
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
            // pageNo is advanced before the request, so showArticles sees the new page number when
            // the response arrives.
            pageNo += 1;
            ((StudyListPresenter) presenter).loadArticles(userId, pageNo, pageSize);
        } else {
            // Hides the footer view itself, not only its status.
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    public void deleteSelected() {
        // The selection is deliberately not cleared here. onActionResult needs it to remove the
        // deleted rows once the server confirms.
        if (CollectionUtil.isEmpty(selectedArticles)) {
            // With nothing selected, no request is sent and the toast_choose_delete_article
            // message is shown through showStatusRes.
            showStatusRes(R.string.toast_choose_delete_article);
        } else {
            // The ids come from the map keys, so each selected article is sent once. The last
            // argument to removeFavorites is 1 here, where the audio list passes 2.
            List<Integer> targetIds = new ArrayList<Integer>(selectedArticles.size());
            for (Map.Entry<Integer, Article> entry : selectedArticles.entrySet()) {
                targetIds.add(entry.getKey());
            }
            showError("");
            ((StudyListPresenter) presenter).removeFavorites(userId, targetIds, 1);
        }
    }

    /**
     * Every switch into or out of edit mode starts with an empty selection. Pull-to-refresh is
     * disabled while editing.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Clearing before the rebind makes every checkbox start unchecked.
        selectedArticles.clear();
        adapter.notifyDataSetChanged();
        // With refresh off, a page 1 response cannot replace the list while rows are selected.
        if (this.editMode) {
            recyclerView.setRefreshEnabled(false);
        } else {
            recyclerView.setRefreshEnabled(true);
        }
    }

    /**
     * Rebuilds the selection from the current list. Passing false, or having an empty list, leaves
     * nothing selected.
     */
    public void selectAll(boolean selectAll) {
        selectedArticles.clear();
        // Each article is put under its id, so the map ends with one entry per distinct id.
        if (selectAll && !CollectionUtil.isEmpty(articles)) {
            for (Article a : articles) {
                selectedArticles.put(a.getArticleId(), a);
            }
        }
        // Rebinds so each checkbox reads the rebuilt selection.
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        // The selection is cleared even when the fragment was not editing.
        selectedArticles.clear();
        // Rows are rebound only if the fragment was actually in edit mode.
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
        // Refresh is re-enabled in either case.
        recyclerView.setRefreshEnabled(true);
        // The host's manage button follows whether any article is still loaded.
        showManageButton(!CollectionUtil.isEmpty(articles));
    }

    /**
     * True while at least one article is loaded.
     */
    public boolean hasArticles() {
        return !CollectionUtil.isEmpty(articles);
    }

    /**
     * Reports to the host activity whether this list has rows.
     */
    private void showManageButton(boolean hasData) {
        // Nothing is reported when host is null.
        if (host != null) {
            ((MyFavoriteActivity) host).setManageButtonVisible(hasData);
        }
    }

    /**
     * Has the host leave edit mode, which takes this list out of it too; the caller rebinds
     * afterwards.
     */
    private void resetEditState() {
        if (host != null) {
            ((MyFavoriteActivity) host).exitEditMode();
        }
        // editMode and the selection are also reset here directly, so they end cleared even when
        // host is null.
        editMode = false;
        selectedArticles.clear();
    }

    @Override
    public void onActionResult(boolean success, String message, String path) {
        hideLoading();
        // The selection map is still filled here because deleteSelected never clears it.
        if (success) {
            // Removal must happen before resetEditState, which clears the selection. The selected
            // objects are the same instances held in the list, so remove(Object) finds them.
            for (Map.Entry<Integer, Article> entry : selectedArticles.entrySet()) {
                articles.remove(entry.getValue());
            }
            resetEditState();
            // Deleting every loaded row swaps in the empty view and hides the manage button.
            if (CollectionUtil.isEmpty(articles)) {
                nullDataView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                showManageButton(false);
            }
            // The footer is hidden after a delete, whatever status it had before.
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // Rebinds with edit mode off, so the checkboxes disappear.
            adapter.notifyDataSetChanged();
        } else {
            // A failure leaves edit mode and the selection as they were, so deleteSelected can
            // send the same ids again.
            showNotice(ErrorCodeMessages.getErrorMessage(message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data, or with a code other than RESULT_OK, are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The detail screen returns the article id in the "articleId" extra. An id of 0
                // means no id, so that row is left in place.
                int articleId = data.getIntExtra("articleId", 0);
                if (articleId != 0 && !CollectionUtil.isEmpty(articles)) {
                    // pos stays -1 when no loaded article has the returned id, and then the list
                    // does not change.
                    int pos = -1;
                    // Only the first article with a matching id is removed.
                    for (int i = 0; i < articles.size(); i++) {
                        // For example, with ids 7, 12 and 9 loaded and 12 returned, pos becomes 1
                        // and the list becomes 7 and 9.
                        if (articles.get(i).getArticleId() == articleId) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        // Removes by index, so only that one row goes even if another row has the
                        // same id.
                        articles.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                    // Removing the last row swaps the list for the empty view.
                    if (CollectionUtil.isEmpty(articles)) {
                        nullDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
