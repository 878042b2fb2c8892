/*
 * Shows the signed-in user's comments on audio items in a paged list, and lets the user select and
 * delete them. loadData and onRefresh request page 1 and onLoadMore requests the next page. The
 * presenter answers through showMyComments, which replaces or appends rows in comments, the same
 * list the adapter renders. In edit mode each row's checkbox writes into selectedComments;
 * deleteSelected sends those ids, and showResult drops the matching rows on success. The host is
 * cast to MyCommentsActivity to update its manage button, select-all box and edit state, and page
 * must be set before every request because the reply handler picks replace or append from it.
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
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.module.study.presenter.MyCommentsPresenter;
import com.veldavio.chain.module.study.view.AudioDetailActivity;
import com.veldavio.chain.module.study.view.callback.MyCommentsView;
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
import com.veldavio.common.widget.FrescoCircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's comments on audio items, with paging, pull-to-refresh and an edit mode for
 * selecting and deleting comments. The host must be a MyCommentsActivity.
 */
public class AudioCommentsFragment extends BaseFragment implements MyCommentsView, OnLoadMoreListener, OnRefreshListener
{

    private static final String TAG = "AudioCommentsFragment";

    /**
     * Assigned in onCreateView. The paging, refresh and edit-mode methods use it without a null
     * check, so they must not run before the view exists.
     */
    private IRecyclerView recyclerView;

    /**
     * Built on comments itself, so every in-place change to that list shows once
     * notifyDataSetChanged is called.
     */
    private BaseRecyclerAdapter<MyComments> adapter;


    /**
     * Taken from recyclerView. Its canLoadMore gates paging, and its status shows the LOADING and
     * THE_END markers.
     */
    private LoadMoreFooterView footer;

    /**
     * Null until loadData finds a signed-in user. Refresh, load-more and delete pass it on as it
     * stands.
     */
    private String userId;


    /**
     * Shown in place of the list whenever there are no rows.
     */
    private NullDataShowView emptyView;

    //selected comments, keyed by comment id
    private Map<Integer, MyComments> selectedComments = new HashMap<>();

    /**
     * While true, rows show checkboxes, pull-to-refresh is off and load-more is skipped.
     */
    private boolean editMode = false;


    /**
     * Page of the last request, starting at 1. loadData and onRefresh reset it to 1.
     */
    private int page = 1;

    /**
     * Rows asked for per request; every loadMyComments call here passes 20.
     */
    private int pageSize = 20;

    /**
     * Must be changed in place and never reassigned, because the adapter holds this same list
     * object.
     */
    private List<MyComments> comments;

    private int itemSpacing = 0;

    {
        // Created in an initializer so the list exists before onCreateView hands it to the adapter
        // and before hasComments is called.
        comments = new ArrayList<>();
    }

    @Override
    protected BasePresenter createPresenter()
    {
        return newPresenter();
    }

    /**
     * This can be overridden to supply a different MyCommentsPresenter; createPresenter always
     * goes through it.
     */
    protected MyCommentsPresenter newPresenter()
    {
        return new MyCommentsPresenter(this);
    }

    @Override
    public void loadData()
    {
        User user = UserSession.getInstance().getUser();

        // Without a logged-in user, no request is made and the list keeps its current state.
        if(user==null){
            Log.e(TAG,"user info is null.");
            return;
        }

        // Cached here for refresh, load-more and delete, which do not read the session again.
        userId=user.getDetail().getUserId();

        page=1;

        // Paired with hideLoading at the start of showMyComments, which the presenter calls with
        // the result.
        showError("");

        ((MyCommentsPresenter) presenter).loadMyComments("AUDIO", user.getDetail().getUserId(), page, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setForceReload(true);
        Log.e(TAG, "onCreateView");

        // Uses the shared fragment_fav layout, which supplies both rvItem and tvNoRecord.
        View view = super.inflateView(inflater, R.layout.fragment_fav, container, false);

        recyclerView = view.findViewById(R.id.rvItem);

        // The cast needs rvItem's parent in fragment_fav to be a FrameLayout; any other parent
        // type throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

        // Adds a 16dp gap above the list, converted to pixels for the screen density.
        params.topMargin = DensityUtil.dp2px(view.getContext(), 16);

        // The params object is set back on the view so that the new top margin takes effect.
        recyclerView.setLayoutParams(params);

        emptyView = view.findViewById(R.id.tvNoRecord);

        //滚动时停止加载图片
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses only during a fling. Every other state, including idle and
                // dragging, resumes it.
                if (RecyclerView.SCROLL_STATE_SETTLING == newState)
                {
                    Fresco.getImagePipeline().pause();
                } else
                {
                    Fresco.getImagePipeline().resume();
                }
            }
        });

        // Taken before the listeners below are registered, because onRefresh and onLoadMore use
        // footer without a null check.
        footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        recyclerView.setOnLoadMoreListener(this);
        // Both listeners are this fragment, so pull-to-refresh and scrolling to the end call
        // onRefresh and onLoadMore below.
        recyclerView.setOnRefreshListener(this);


        // convert closes over editMode and selectedComments and reads them at bind time, so any
        // code that changes either one must call notifyDataSetChanged afterwards.
        adapter = new BaseRecyclerAdapter<MyComments>(host, R.layout.item_reply_comments, comments)
        {
            @Override
            protected void convert(ViewHolder viewHolder, final MyComments item, int position)
            {
                Log.e(TAG, "");

                CheckBox cbCheck = viewHolder.getView(R.id.cbCheck);

                if (editMode)
                {

                    // Row views are reused, so the check state is read from selectedComments on
                    // every bind instead of being left over from an earlier row. The earlier row's
                    // listener is detached first so it cannot fire for that row's comment.
                    cbCheck.setOnCheckedChangeListener(null);
                    cbCheck.setChecked(selectedComments.containsKey(item.getComment().getCommentId()));

                    cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            if (isChecked)
                            {
                                // Keyed by comment id, so checking a row whose id is already
                                // selected replaces that entry instead of adding a second one.
                                selectedComments.put(item.getComment().getCommentId(), item);
                            } else
                            {
                                selectedComments.remove(item.getComment().getCommentId());
                            }

                            // Keeps the activity's select-all box in step with the rows. With 20
                            // loaded and all 20 checked the sizes match and it is set; unchecking
                            // one gives 19 != 20 and clears it.
                            boolean allSelected = (selectedComments.size() == comments.size());

                            MyCommentsActivity.setSelectAllChecked(allSelected);
                        }
                    });

                    cbCheck.setVisibility(View.VISIBLE);

                } else
                {
                    cbCheck.setVisibility(View.GONE);
                }

                // Avatar, nickname, time and text come from the nested comment, while the
                // thumbnail and title come from the outer item.
                FrescoCircleImageView header = viewHolder.getView(R.id.ivUser);
                header.setImageSrc(item.getComment().getAvatar());
                viewHolder.setText(R.id.tv_message_form, item.getComment().getNickname());
                // The update time is shown relative to the moment the row is bound.
                viewHolder.setText(R.id.tv_time, DateUtils.getInstance().formatRelative(DateUtils
                        .parseDateTime(item.getComment().getUpdateTime()), new Date()));
               viewHolder.setText(R.id.tv_content, item.getComment().getContent());

                FrescoCircleImageView articleThumb = viewHolder.getView(R.id.ivArticle);
                articleThumb.setImageSrc(item.getThumb());

                // Audio rows hide the ivEssay view of the shared row layout.
                viewHolder.getView(R.id.ivEssay).setVisibility(View.GONE);
                viewHolder.setText(R.id.tv_Essay_title, item.getTitle());

                viewHolder.getView(R.id.rl_Article).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(),AudioDetailActivity.class);
                        // Only the tapped item's audio id is passed; the detail screen is started
                        // normally, not for a result.
                        intent.putExtra("audioId",item.getAudioId());
                        startActivity(intent);
                    }
                });

            }
        };

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        // Must stay a LinearLayoutManager, because onLoadMore casts the layout manager to that
        // type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setIAdapter(adapter);

        itemSpacing = DensityUtil.dp2px(host, 20);



        // The empty view's button broadcasts an updateTab intent with a pos extra taken from
        // MainActivity.TAB_INDEX, for whatever receiver listens for that action.
        emptyView.setData(R.drawable.blank_collection,"暂时还没有评论，别害羞勇敢说出你的想法~","去发表",new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //发送广播
                Intent intent = new Intent();
                intent.setAction("updateTab");
                // The audio list sends pos 0; the article list sends 1.
                intent.putExtra("pos",MainActivity.TAB_INDEX);
                getActivity().sendBroadcast(intent);
            }
        });

        return view;
    }


    @Override
    public void onRefresh()
    {
        // Clears a LOADING or THE_END state left over from earlier paging.
        footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);

        // Reset so the result replaces the list instead of being appended.
        page = 1;

        ((MyCommentsPresenter) presenter).loadMyComments("AUDIO", userId, page, pageSize);
    }

    @Override
    public void onLoadMore()
    {
        // Paging is blocked in edit mode. Appended rows would change comments.size(), which the
        // select-all comparison relies on.
        if (footer.canLoadMore() && adapter.getItemCount() > 0 && !editMode)
        {
            //是否划到了最用一条查看下面的更多视图
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2)
            {
                // For example, with page at 1 and the last visible position at 3 or more, page
                // becomes 2 and page 2 is requested. LOADING stays until showMyComments sets the
                // footer to GONE or THE_END.
                footer.setStatus(LoadMoreFooterView.LoadStatus.LOADING);

                ((MyCommentsPresenter) presenter).loadMyComments("AUDIO", userId, ++page, pageSize);
            } else
            {
                // At a last visible position of 2 or below, no request is sent and the footer is
                // hidden instead.
                footer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads only selectedComments, so rows must first have been chosen through the checkboxes or
     * selectAll.
     */
    public void deleteSelected()
    {
        if (CollectionUtil.isEmpty(selectedComments))
        {
            // With nothing selected, only a message is shown and no request is sent.
            showStatusRes(R.string.delete_audio_commnet);
        } else
        {
            // Only ids go to the server. Rows leave the list in showResult once the delete
            // succeeds.
            List<Integer> selectedIds = new ArrayList<>(selectedComments.size());

            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet())
            {
                selectedIds.add(entry.getKey());
            }
            // Paired with hideLoading at the start of showResult.
            showError("");
            ((MyCommentsPresenter) presenter).deleteComments(userId, selectedIds, "AUDIO");
        }
    }

    public void setEditMode(boolean on)
    {
        // Every toggle, on or off, starts with an empty selection.
        this.editMode = on;

        //清空选中的评论
        selectedComments.clear();

        // Rebinding every row makes convert show or hide the checkboxes for the new mode.
        adapter.notifyDataSetChanged();

        //如果是编辑模式，禁用下来刷新
        if(this.editMode)
        {
            // A refresh would replace comments while rows are being selected.
            recyclerView.setRefreshEnabled(false);
        }else
        {
            recyclerView.setRefreshEnabled(true);
        }
    }


    public void selectAll(boolean on)
    {
        // Cleared first, so selectAll(false) leaves nothing selected. selectAll(true) rebuilds the
        // map from the current rows, and repeated ids collapse to one entry.
        selectedComments.clear();

        if (on && !CollectionUtil.isEmpty(comments))
        {
            for (MyComments comment : comments)
            {
                selectedComments.put(comment.getComment().getCommentId(), comment);
            }
        }
        // convert reads selectedComments on rebind, so each visible checkbox now matches the map.
        // The host's select-all box is not touched here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode from the host's side, turns pull-to-refresh back on and updates the host's
     * manage button.
     */
    public void exitEditMode()
    {
        // The selection is cleared even when not in edit mode. The rows are only redrawn if the
        // mode actually changed.
        selectedComments.clear();

        if(editMode)
        {
            editMode = false;

            adapter.notifyDataSetChanged();
        }

        recyclerView.setRefreshEnabled(true);

        // The manage button is shown only when the list has rows.
        notifyCountChanged(!CollectionUtil.isEmpty(comments));
    }

    /**
     * True once a non-empty page has been merged, and false before the first load.
     */
    public boolean hasComments()
    {
        return !CollectionUtil.isEmpty(comments);
    }


    private void notifyCountChanged(boolean hasComments)
    {
        // When set, host must be a MyCommentsActivity. With no host, the call is skipped.
        if(host!=null)
        {
            ((MyCommentsActivity)host).setManageButtonVisible(hasComments);
        }
    }


    /**
     * Asks the host to leave edit mode, then resets the local flag and selection. It neither
     * redraws rows nor re-enables refresh; showResult notifies the adapter right after calling it.
     */
    private void resetEditState()
    {
        if(host!=null)
        {
            ((MyCommentsActivity)host).exitEditMode();
        }

        editMode = false;

        selectedComments.clear();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 that carries data is handled.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            // The extra defaults to 0, and 0 is treated as no id.
            int articleId = data.getIntExtra("articleId", 0);

            if (articleId!=0 & !CollectionUtil.isEmpty(comments))
            {
                // index stays -1 when no row matches, and the list is then left as it is.
                int index = -1;

                // Only the first matching row is removed.
                for (int i = 0; i < comments.size(); i++)
                {
                    Integer aid = comments.get(i).getComment().getCommentId();
                    if (aid.intValue() == articleId)
                    {
                        index = i;
                        break;
                    }
                }

                if (index != -1)
                {
                    comments.remove(index);

                    adapter.notifyDataSetChanged();
                }

                // Once the last row is gone, the empty view takes over.
                if (CollectionUtil.isEmpty(comments))
                {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }

    }


    @Override
    public void showMyComments(List<MyComments> result)
    {
        // Ends the loading state that showError("") began in loadData.
        hideLoading();

        recyclerView.setVisibility(View.VISIBLE);

        // page decides how the result is merged. A value of 1 means a first load or refresh that
        // replaces the list; anything higher appends.
        if (page == 1)
        {
            // The refresh spinner stops on any first-page reply, whether it is empty or not.
            recyclerView.setRefreshing(false);
            //如果没有数据
            if (CollectionUtil.isEmpty(result))
            {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                return;
            }

        } else
        {
            // Any later-page reply ends the LOADING state that onLoadMore set.
            footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page means the end was reached. The end marker only shows if rows are
            // already on screen.
            if (CollectionUtil.isEmpty(result))
            {
                //如果有数据时显示已经到底
                if (!CollectionUtil.isEmpty(adapter.getData()))
                {
                    footer.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }

        // Only a non-empty result gets this far. Page 1 replaces the rows and later pages append,
        // so 20 loaded rows plus a second page of 20 gives 40.
        if (page == 1)
        {
            comments.clear();
            comments.addAll(result);
        } else
        {
            comments.addAll(result);
        }

        // The empty view, the list and the host's manage button all follow the merged list.
        if(CollectionUtil.isEmpty(comments)){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            notifyCountChanged(false);
        }else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            notifyCountChanged(true);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showResult(boolean success, String errorCode, String message)
    {
        // Ends the loading state that showError("") began in deleteSelected.
        hideLoading();
        //删除结果

        if (success)
        {
            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet())
            {
                // Rows are removed by the MyComments object stored in the map. That object was
                // taken from comments itself, so each deleted row leaves the list handed to the
                // adapter.
                comments.remove(entry.getValue());
            }

            // resetEditState clears selectedComments, so it must run after the loop above has used
            // the selection to drop the deleted rows.
            resetEditState();

            // If the delete emptied the list, the empty view replaces it and the host hides its
            // manage button.
            if (CollectionUtil.isEmpty(comments))
            {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                notifyCountChanged(false);
            }

            // Hidden after a delete, which also clears any THE_END marker.
            footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);

            // One redraw covers both the removed rows and the checkboxes hidden by leaving edit
            // mode.
            adapter.notifyDataSetChanged();

        } else
        {
            // On failure, the selection and edit mode stay as they were, so the delete can be sent
            // again.
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

}
