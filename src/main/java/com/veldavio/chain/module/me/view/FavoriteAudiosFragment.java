/*
 * Lists the signed-in user's favorite audios with pull-to-refresh and paging, and supports
 * selecting rows to delete. loadData and onRefresh ask StudyListPresenter for page 1, and
 * onLoadMore asks for the next page. showAudios merges each response into the audios list the
 * adapter shows, choosing by pageNo. Edit mode adds a checkbox to each row, tracked in
 * selectedAudios. deleteSelected sends those ids, and onActionResult removes the matching objects
 * after a successful response. A row tap outside edit mode opens the audio detail screen for a
 * result, and a returned audio id removes that row.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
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
import com.veldavio.chain.module.study.view.AudioDetailActivity;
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
import com.veldavio.common.widget.FrescoCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the user's favorite audios with a multi-select edit mode for deleting them. The
 * hosting activity must be a MyFavoriteActivity, because several methods cast host to it.
 */
public class FavoriteAudiosFragment extends BaseFragment implements FavoriteListView,
        OnLoadMoreListener, OnRefreshListener {

    private static final String TAG = "FavoriteAudiosFragment";

    /**
     * Calls back into onRefresh and onLoadMore through the listeners registered in onCreateView.
     */
    private IRecyclerView recyclerView;

    /**
     * Wraps the audios list. Every change to that list or to the edit state ends in
     * notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<Audio> adapter;

    /**
     * onLoadMore sets it to LOADING. showAudios, onRefresh and onActionResult move it to GONE or
     * THE_END.
     */
    private LoadMoreFooterView loadMoreFooter;

    /**
     * Filled by loadData. The refresh, paging and delete requests all send this value, so loadData
     * has to have found a user first.
     */
    private String userId;

    /**
     * Takes the list's place whenever there are no audios to show.
     */
    private NullDataShowView nullDataView;

    /**
     * Selection keyed by audio id, so duplicates collapse into one entry. The select-all state
     * compares this map's size with the size of audios.
     */
    private Map<Integer, Audio> selectedAudios = new HashMap<Integer, Audio>();

    /**
     * Decides whether convert shows checkboxes, what a row tap does, and whether onLoadMore pages.
     */
    private boolean editMode = false;

    /**
     * Page numbers start at 1. The response handler uses pageNo == 1 to choose between replacing
     * the list and appending to it.
     */
    private int pageNo = 1;

    /**
     * Sent unchanged with every loadAudios request.
     */
    private int pageSize = 20;

    /**
     * Backing list of the adapter. It is cleared only for a first page, and is otherwise appended
     * to or shrunk.
     */
    private List<Audio> audios = new ArrayList<Audio>();

    /**
     * Row bottom padding in pixels. It is 0 until onCreateView computes 20dp.
     */
    private int bottomPadding = 0;

    /**
     * Hands back newPresenter's result. The casts of presenter to StudyListPresenter below need it
     * to be that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Overridable hook for the presenter, which is given this fragment.
     */
    protected StudyListPresenter newPresenter() {
        return new StudyListPresenter(this);
    }

    @Override
    public void loadData() {
        // With no session user, nothing is requested and userId is unchanged.
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            Log.e(TAG, "user info is null.");
            return;
        }
        userId = user.getDetail().getUserId();
        // Resetting to page 1 makes showAudios replace the list rather than append to it.
        pageNo = 1;
        showError("");
        ((StudyListPresenter) presenter).loadAudios(user.getDetail().getUserId(), pageNo, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(true);
        Log.e(TAG, "onCreateView");
        // Uses the same fragment_fav layout as the article list, holding rvItem and tvNoRecord.
        View view = super.inflateView(inflater, R.layout.fragment_fav, container, false);
        recyclerView = view.findViewById(R.id.rvItem);
        nullDataView = view.findViewById(R.id.tvNoRecord);
        // Fresco's pipeline is paused only while a fling settles, and resumed for the idle and
        // dragging states.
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
        // Obtained from the IRecyclerView right after inflation, so it is ready before any
        // callback.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        // The adapter wraps the audios list itself, so that list is only ever mutated in place and
        // never reassigned.
        adapter = new BaseRecyclerAdapter<Audio>(host, R.layout.rv_item_fav_audio, audios) {
            @Override
            protected void convert(ViewHolder holder, final Audio audio, int position) {
                final CheckBox box = holder.getView(R.id.cbCheck);
                if (editMode) {
                    // The listener is detached before setChecked. A recycled row's listener would
                    // otherwise fire for the previous audio and change the selection during
                    // binding.
                    box.setOnCheckedChangeListener(null);
                    // Whether the audio id is in the selection decides the checked state, so a
                    // rebind restores it.
                    box.setChecked(
                            selectedAudios.containsKey(
                                    audio.getAudioId()));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Ids are the keys, so the same id never counts twice toward the
                                // select-all size check.
                                selectedAudios.put(audio.getAudioId(), audio);
                            } else {
                                selectedAudios.remove(audio.getAudioId());
                            }
                            // A static call on MyFavoriteActivity. For example, with 5 audios, the
                            // fifth check makes the sizes equal and passes true.
                            MyFavoriteActivity.setSelectAllChecked(selectedAudios.size() == audios.size());
                        }
                    });
                    box.setVisibility(View.VISIBLE);
                } else {
                    // The checkbox disappears outside edit mode, and the row tap below opens the
                    // detail screen instead.
                    box.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvAudioTitle, audio.getTitle());
                ((FrescoCircleImageView) holder.getView(R.id.cvPic)).setImageSrc(audio.getThumb());

                // tvTitle is the same tvAudioTitle view that holder.setText wrote just above.
                TextView tvTitle = holder.getView(R.id.tvAudioTitle);
                ImageView ivVIP = holder.getView(R.id.ivVIP);
                // The title set above is overwritten here. Both branches must set the text and the
                // badge visibility, because recycled rows keep whatever the previous audio left.
                if(audio.getLevel() == 1){
                    // Level 1 shows the VIP badge together with a title prefixed by seven spaces.
                    // Any other level shows the plain title.
                    ivVIP.setVisibility(View.VISIBLE);
                    tvTitle.setText("       "+audio.getTitle());
                }else{
                    ivVIP.setVisibility(View.GONE);
                    tvTitle.setText(audio.getTitle());
                }


                final LinearLayout layout = holder.getView(R.id.llAudio);
                // The click listener goes directly on llAudio and is replaced each time the row is
                // bound.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            // toggle() runs the checked-change listener first, which updates the
                            // selection before the select-all state is recomputed.
                            box.toggle();
                            MyFavoriteActivity.setSelectAllChecked(
                                    selectedAudios.size() == audios.size());
                        } else {
                            Intent intent = new Intent(host, AudioDetailActivity.class);
                            // "audioId" is the key that onActivityResult reads back.
                            intent.putExtra("audioId", audio.getAudioId());
                            // Besides the id, the detail screen also receives typeId. Request code
                            // 1 must match onActivityResult.
                            intent.putExtra("typeId", audio.getTypeId());
                            FavoriteAudiosFragment.this.startActivityForResult(intent, 1);
                        }
                    }
                });
                // Only the row at position 2 gets the extra 10dp top padding. All rows get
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

        // From here on, bound rows get 20dp of bottom padding in pixels.
        bottomPadding = DensityUtil.dp2px(host, 20.0F);
        nullDataView.setData(R.drawable.blank_collection, "没有收藏的你，去哪里找回忆~", "去添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("updateTab");
                // pos is 0 here, while the article list sends 1. The broadcast is handled outside
                // this fragment.
                intent.putExtra("pos", MainActivity.TAB_INDEX);
                getActivity().sendBroadcast(intent);
            }
        });
        return view;
    }
    /**
     * Videos are never requested by this list, so this callback is empty.
     */
    @Override
    public void showVideos(List<VideoItem> videos) {

    }

    @Override
    public void showAudios(List<Audio> audioList) {
        // The loading state is hidden and the list shown before the page checks below, which may
        // hide the list again.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // A first page comes from loadData or pull-to-refresh. If it is empty, the empty view is
        // shown and the list is left as it was.
        if (pageNo == 1) {
            // The refresh indicator stops for every first-page response.
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(audioList)) {
                recyclerView.setVisibility(View.GONE);
                nullDataView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Clears the LOADING footer for every later-page response.
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page shows the end marker only if rows are already displayed. pageNo
            // keeps its incremented value.
            if (CollectionUtil.isEmpty(audioList)) {
                if (!CollectionUtil.isEmpty(adapter.getData())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        // For example, with pageSize 20, a third page is appended after the 40 audios already
        // loaded.
        if (pageNo == 1) {
            audios.clear();
            audios.addAll(audioList);
        } else {
            audios.addAll(audioList);
        }
        // The host's manage button is shown whenever audios has rows and hidden otherwise.
        if (CollectionUtil.isEmpty(audios)) {
            nullDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            showManageButton(false);
        } else {
            nullDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showManageButton(true);
        }
        // Rebinds all rows so the checkboxes, badges and padding match the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Articles belong to the other favorites list, so this does nothing.
     */
    @Override
    public void showArticles(List<Article> articles) {

    }

    @Override
    public void onRefresh() {
        // Drops any footer status left from paging before page 1 is requested again.
        loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        // Refresh restarts paging, so the response replaces the list.
        pageNo = 1;
        ((StudyListPresenter) presenter).loadAudios(userId, pageNo, pageSize);
    }

    @Override
    public void onLoadMore() {
        // No paging in edit mode, so the row count cannot change under a selection.
        if (!loadMoreFooter.canLoadMore()
                || adapter.getItemCount() <= 0
                || editMode) {
            return;
        }
        // If the last visible position is 2 or less, for example when only three rows fit, the
        // footer is hidden and no page is asked for. Position 3 or later triggers the request.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2) {
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
            // pageNo is advanced before the request, so showAudios treats the response as a later
            // page.
            pageNo += 1;
            ((StudyListPresenter) presenter).loadAudios(userId, pageNo, pageSize);
        } else {
            // The footer view is hidden outright, not just given a GONE status.
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    public void deleteSelected() {
        // The selection is kept until onActionResult, which needs it to drop the deleted rows
        // after success.
        if (CollectionUtil.isEmpty(selectedAudios)) {
            // With nothing selected, nothing is sent and the toast_choose_delete_audio message is
            // shown through showStatusRes.
            showStatusRes(R.string.toast_choose_delete_audio);
        } else {
            // One id per map key. The request passes 2 as its last argument, where the article
            // list passes 1.
            List<Integer> targetIds = new ArrayList<Integer>(selectedAudios.size());
            for (Map.Entry<Integer, Audio> entry : selectedAudios.entrySet()) {
                targetIds.add(entry.getKey());
            }
            showError("");
            ((StudyListPresenter) presenter).removeFavorites(userId, targetIds, 2);
        }
    }

    /**
     * Any switch into or out of edit mode clears the selection. Pull-to-refresh is off while
     * editing.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every checkbox starts unchecked after the rebind that follows.
        selectedAudios.clear();
        adapter.notifyDataSetChanged();
        // With no pull-to-refresh during editing, page 1 cannot replace the list while rows are
        // selected.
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
        selectedAudios.clear();
        if (selectAll && !CollectionUtil.isEmpty(audios)) {
            // One entry per distinct audio id ends up in the map.
            for (Audio a : audios) {
                selectedAudios.put(a.getAudioId(), a);
            }
        }
        // Rebinds so every checkbox shows the new selection.
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        // Cleared whether or not edit mode was on.
        selectedAudios.clear();
        // Rows are rebound only when leaving an active edit mode.
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        }
        recyclerView.setRefreshEnabled(true);

        recyclerView.setRefreshEnabled(true);
        // Manage button visibility follows whether any audio remains.
        showManageButton(!CollectionUtil.isEmpty(audios));
    }

    /**
     * True while at least one audio is loaded.
     */
    public boolean hasAudios() {
        return !CollectionUtil.isEmpty(audios);
    }


    /**
     * Tells the host activity whether this list has rows.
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
        // Reset here too, so the fields end cleared even when host is null.
        editMode = false;
        selectedAudios.clear();
    }

    @Override
    public void onActionResult(boolean success, String message, String path) {
        hideLoading();
        // The selection still holds what deleteSelected sent, because that method never clears it.
        if (success) {
            // This removal must run before resetEditState clears the selection. The map holds the
            // same instances that are in audios, so remove(Object) matches them.
            for (Map.Entry<Integer, Audio> entry : selectedAudios.entrySet()) {
                audios.remove(entry.getValue());
            }
            resetEditState();
            // If every loaded audio was deleted, the empty view appears and the manage button is
            // hidden.
            if (CollectionUtil.isEmpty(audios)) {
                nullDataView.setVisibility(View.VISIBLE);
                showManageButton(false);
            }
            // The footer goes back to GONE after any successful delete.
            loadMoreFooter.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // Rebinds with edit mode off, which hides the checkboxes.
            adapter.notifyDataSetChanged();
        } else {
            // On failure, edit mode and the selection stay, so the same ids can be sent again.
            showNotice(ErrorCodeMessages.getErrorMessage(message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result without data, or with a code other than RESULT_OK, is ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The detail screen returns the audio id in the "audioId" extra. The value 0 is
                // treated as no id.
                int audioId = data.getIntExtra("audioId", 0);
                if (audioId != 0 && !CollectionUtil.isEmpty(audios)) {
                    // -1 means no loaded audio matched, and the list is left alone.
                    int pos = -1;
                    // Only the first audio with a matching id is removed.
                    for (int i = 0; i < audios.size(); i++) {
                        // For example, with ids 3, 8 and 5 loaded and 8 returned, pos is 1 and
                        // audios becomes 3 and 5.
                        if (audios.get(i).getAudioId() == audioId) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        // Index removal takes out just that row, even if a later row shares the
                        // id.
                        audios.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                    // The empty view replaces the list once the last audio is gone.
                    if (CollectionUtil.isEmpty(audios)) {
                        nullDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
