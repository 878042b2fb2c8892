/*
 * Shows the signed-in user's comments on articles as a paged, refreshable list and offers an edit
 * mode to pick and delete comments. Requests go through MyCommentsPresenter with the category
 * ARTICLE; page results return through showMyComments, which replaces the list for page 1 and
 * appends for later pages, and delete outcomes return through showResult, which drops the selected
 * rows. The comments list is the adapter's data, so every change to it is followed by
 * notifyDataSetChanged. Edit state lives in editMode and selectedComments, which the row
 * checkboxes, selectAll, deleteSelected and exitEditMode all read or reset.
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
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.module.study.presenter.MyCommentsPresenter;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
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
 * Lists the user's comments on articles, with paging, pull-to-refresh and an edit mode for
 * selecting and deleting comments. The host must be a MyCommentsActivity.
 */
public class ArticleCommentsFragment extends BaseFragment implements MyCommentsView, OnLoadMoreListener, OnRefreshListener
{

    private static final String TAG = "ArticleCommentsFragment";

    private IRecyclerView recyclerView;

    /**
     * Bound to the same comments list object, so any change to comments appears only after a
     * notifyDataSetChanged call.
     */
    private BaseRecyclerAdapter<MyComments> adapter;


    /**
     * The list's load-more footer; its status decides in onLoadMore whether another page may be
     * requested, and results set it to loading, gone or the end marker.
     */
    private LoadMoreFooterView footer;

    /**
     * Stays null until loadData has run with a logged-in user.
     */
    private String userId;


    /**
     * Shown in place of the list when there are no comments; its button is set up in onCreateView.
     */
    private NullDataShowView emptyView;

    //selected comments, keyed by comment id
    private Map<Integer, MyComments> selectedComments = new HashMap<>();

    /**
     * While true, checkboxes are shown, pull-to-refresh is disabled and load-more does nothing.
     */
    private boolean editMode = false;


    /**
     * Page of the last request, 1-based. loadData and onRefresh set it back to 1.
     */
    private int page = 1;

    /**
     * Every request, first page or later, asks for this many rows.
     */
    private int pageSize = 20;

    private List<MyComments> comments;

    private int itemSpacing = 0;

    {
        // Runs before onCreateView, so the adapter and hasComments always see a list.
        comments = new ArrayList<>();
    }

    @Override
    protected BasePresenter createPresenter()
    {
        return newPresenter();
    }

    /**
     * This can be overridden to provide another MyCommentsPresenter; createPresenter always
     * delegates here.
     */
    protected MyCommentsPresenter newPresenter()
    {
        return new MyCommentsPresenter(this);
    }

    /**
     * Starts a first-page load for the logged-in user and resets paging.
     */
    @Override
    public void loadData()
    {
        User user = UserSession.getInstance().getUser();

        // With no logged-in user, nothing is requested.
        if(user==null){
            Log.e(TAG,"user info is null.");
            return;
        }

        // Kept for refresh, load-more and delete, which do not consult the session.
        userId=user.getDetail().getUserId();

        // A fresh load always asks for the first page, so showMyComments replaces the list rather
        // than appending.
        page=1;

        showError("");

        ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", user.getDetail().getUserId(), page, pageSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setForceReload(true);
        Log.e(TAG, "onCreateView");

        // Reuses the fav layout, which supplies the rvItem list and the tvNoRecord empty view.
        View view = super.inflateView(inflater, R.layout.fragment_fav, container, false);

        recyclerView = view.findViewById(R.id.rvItem);

        // The cast holds only while rvItem's parent in that layout is a FrameLayout; another
        // parent would make it throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();

        // A 16dp top gap, converted to pixels for the screen density.
        params.topMargin = DensityUtil.dp2px(view.getContext(), 16);

        recyclerView.setLayoutParams(params);

        emptyView = view.findViewById(R.id.tvNoRecord);

        //滚动时停止加载图片
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Images pause only while the list is settling after a fling, and resume in every
                // other state.
                if (RecyclerView.SCROLL_STATE_SETTLING == newState)
                {
                    Fresco.getImagePipeline().pause();
                } else
                {
                    Fresco.getImagePipeline().resume();
                }
            }
        });

        // The footer belongs to the IRecyclerView and is fetched once; refresh, paging and results
        // switch its status.
        footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        // This fragment handles both refresh and load-more events itself.
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);


        adapter = new BaseRecyclerAdapter<MyComments>(host, R.layout.item_reply_comments, comments)
        {
            @Override
            protected void convert(ViewHolder viewHolder, final MyComments item, int position)
            {
                Log.e(TAG, "");

                // The checkbox is in every row but is shown only in edit mode.
                CheckBox cbCheck = viewHolder.getView(R.id.cbCheck);

                if (editMode)
                {
                    // Rows are reused, so the check state is restored from selectedComments on
                    // every bind, after the old listener is detached so it cannot fire for the
                    // row's previous comment.
                    cbCheck.setOnCheckedChangeListener(null);
                    cbCheck.setChecked(selectedComments.containsKey(item.getComment().getCommentId()));

                    cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            if (isChecked)
                            {
                                // Keys are comment ids, so a comment is stored at most once
                                // however often it is toggled.
                                selectedComments.put(item.getComment().getCommentId(), item);
                            } else
                            {
                                selectedComments.remove(item.getComment().getCommentId());
                            }

                            // Syncs the activity's select-all box after each toggle. With 20 rows
                            // and 20 checked it is set; with 19 of 20 it is cleared.
                            boolean allSelected = (selectedComments.size() == comments.size());

                            // Called statically on MyCommentsActivity, so it needs no host
                            // reference.
                            MyCommentsActivity.setSelectAllChecked(allSelected);
                        }
                    });

                    cbCheck.setVisibility(View.VISIBLE);

                } else
                {
                    // Outside edit mode the box is only hidden; its check state and listener stay
                    // as last bound.
                    cbCheck.setVisibility(View.GONE);
                }

                FrescoCircleImageView header = viewHolder.getView(R.id.ivUser);
                // Avatar, nickname, time and content come from the nested comment; thumbnail,
                // title and article id come from the outer MyComments.
                header.setImageSrc(item.getComment().getAvatar());
                viewHolder.setText(R.id.tv_message_form, item.getComment().getNickname());
                // The time is shown relative to when the row is bound.
                viewHolder.setText(R.id.tv_time, DateUtils.getInstance().formatRelative(DateUtils
                        .parseDateTime(item.getComment().getUpdateTime()), new Date()));
                viewHolder.setText(R.id.tv_content, item.getComment().getContent());

                FrescoCircleImageView ivArticle = viewHolder.getView(R.id.ivArticle);
                // Thumbnail loading pauses with the rest of the image pipeline while a fling
                // settles.
                ivArticle.setImageSrc(item.getThumb());

                // The article thumbnail gets 5dp rounded corners, converted to pixels.
                RoundingParams params = RoundingParams.fromCornersRadius(DensityUtil.dp2px(getActivity(), 5));

                ivArticle.getHierarchy().setRoundingParams(params);

                viewHolder.setText(R.id.tv_Essay_title, item.getTitle());

                viewHolder.getView(R.id.rl_Article).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the article detail screen for this row's articleId.
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("articleId", item.getArticleId());
                        startActivity(intent);
                    }
                });

            }
        };

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        // A vertical linear layout is required here, because onLoadMore casts the layout manager
        // to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setIAdapter(adapter);

        itemSpacing = DensityUtil.dp2px(host, 20);



        // The empty view's button opens nothing itself; it broadcasts updateTab with the study tab
        // index so the main screen can switch tabs.
        emptyView.setData(R.drawable.blank_collection,"暂时还没有评论，别害羞勇敢说出你的想法~","去发表",new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //发送广播
                Intent intent = new Intent();
                intent.setAction("updateTab");
                // The article list sends pos 1; the audio list sends 0.
                intent.putExtra("pos",MainActivity.TAB_STUDY);
                getActivity().sendBroadcast(intent);
            }
        });

        return view;
    }

    @Override
    public void onRefresh()
    {
        // Hiding the footer clears a loading or end marker left from earlier paging before the
        // list is refilled.
        footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);

        // Back to the first page so the result replaces the list.
        page = 1;

        ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", userId, page, pageSize);
    }

    @Override
    public void onLoadMore()
    {
        // No paging in edit mode. New rows would grow comments.size() and upset the select-all
        // comparison.
        if (footer.canLoadMore() && adapter.getItemCount() > 0 && !editMode)
        {
            //是否划到了最用一条查看下面的更多视图
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2)
            {
                // Reached only when the last visible position is past 2; a shorter list hides the
                // footer instead. page is incremented before the request, so showMyComments
                // appends the result; a call that finds page at 1 asks for page 2.
                footer.setStatus(LoadMoreFooterView.LoadStatus.LOADING);

                ((MyCommentsPresenter) presenter).loadMyComments("ARTICLE", userId, ++page, pageSize);
            } else
            {
                footer.setVisibility(View.GONE);
            }
        }
    }


    public void deleteSelected()
    {
        if (CollectionUtil.isEmpty(selectedComments))
        {
            // An empty selection only shows a message; no request goes out.
            showStatusRes(R.string.delete_article_commnet);
        } else
        {
            // Only ids are sent. The rows are removed in showResult after the server reports
            // success.
            List<Integer> selectedIds = new ArrayList<>(selectedComments.size());

            // Only the keys, which are comment ids, are sent, in the HashMap's iteration order.
            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet())
            {
                selectedIds.add(entry.getKey());
            }

            showError("");

            ((MyCommentsPresenter) presenter).deleteComments(userId, selectedIds, "ARTICLE");
        }
    }

    public void setEditMode(boolean on)
    {
        // Turning edit mode on or off always drops the previous selection.
        this.editMode = on;

        //清空选中的评论
        selectedComments.clear();

        // A full redraw shows or hides every checkbox and reloads its state from the now-empty
        // selection.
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
        // Clearing first makes selectAll(false) leave nothing selected. selectAll(true) maps every
        // current row by comment id, so repeated ids collapse to one entry.
        selectedComments.clear();

        // With no rows, selectAll(true) leaves the selection empty, just like selectAll(false).
        if (on && !CollectionUtil.isEmpty(comments))
        {
            for (MyComments comment : comments)
            {
                selectedComments.put(comment.getComment().getCommentId(), comment);
            }
        }
        // The redraw makes each bound checkbox read its state from the rebuilt map; the activity's
        // select-all box is not updated here.
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode()
    {
        // The selection is cleared even outside edit mode. Rows are redrawn only when the mode
        // actually changes.
        selectedComments.clear();

        if(editMode)
        {
            editMode = false;

            adapter.notifyDataSetChanged();
        }

        // Refresh is re-enabled whether or not edit mode was on.
        recyclerView.setRefreshEnabled(true);

        // The manage button is shown only when rows are present.
        notifyCountChanged(!CollectionUtil.isEmpty(comments));
    }


    /**
     * True once any row is loaded; the host can use it to decide whether managing comments makes
     * sense.
     */
    public boolean hasComments()
    {
        return !CollectionUtil.isEmpty(comments);
    }

    private void notifyCountChanged(boolean hasComments)
    {
        // When set, host must be a MyCommentsActivity. With no host, nothing happens.
        if(host!=null)
        {
            ((MyCommentsActivity)host).setManageButtonVisible(hasComments);
        }
    }


    /**
     * Used after a successful delete: asks the host to leave edit mode, then resets this
     * fragment's flag and selection. It does not redraw rows; the notifyDataSetChanged in
     * showResult that follows does.
     */
    private void resetEditState()
    {
        if(host!=null)
        {
            ((MyCommentsActivity)host).exitEditMode();
        }

        // The flag is set directly, not through setEditMode, so refresh is not re-enabled by this
        // method.
        editMode = false;

        selectedComments.clear();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Handles only an OK result for request code 1 that carries data.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            // A missing extra reads as 0, which is treated as no id.
            int articleId = data.getIntExtra("articleId", 0);

            if (articleId!=0 & !CollectionUtil.isEmpty(comments))
            {
                // -1 means no row matched.
                int index = -1;

                // Stops at the first match, so at most one row is removed.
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
                    // index is a primitive int, so this removes by position, not by matching an
                    // object.
                    comments.remove(index);

                    adapter.notifyDataSetChanged();
                }

                // When no rows remain, the empty view replaces the list.
                if (CollectionUtil.isEmpty(comments))
                {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * Handles first loads, refreshes and later pages alike; the current page field, not the
     * result, decides between replacing and appending, so page must still match the request that
     * produced result.
     */
    @Override
    public void showMyComments(List<MyComments> result)
    {
        hideLoading();

        // The list is made visible first; an empty first page hides it again below.
        recyclerView.setVisibility(View.VISIBLE);

        // A page of 1 means a first load or refresh whose result replaces the list. Higher pages
        // are appended.
        if (page == 1)
        {
            // Stops the pull-to-refresh spinner for every first-page result, even an empty one.
            recyclerView.setRefreshing(false);
            //如果没有数据
            if (CollectionUtil.isEmpty(result))
            {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Returning here leaves comments and the manage button as they were; only the
                // visibility changes.
                return;
            }

        } else
        {
            // The loading footer is cleared before the page's contents are checked.
            footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty later page marks the end. The end marker is shown only when rows are
            // already listed.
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

        // With 20 rows listed, a second page of 20 grows the list to 40, while a refresh returning
        // 5 rows replaces it with those 5.
        if (page == 1)
        {
            // clear and addAll keep the same list object the adapter holds, rather than assigning
            // a new one.
            comments.clear();
            comments.addAll(result);
        } else
        {
            comments.addAll(result);
        }

        if(CollectionUtil.isEmpty(comments)){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            notifyCountChanged(false);
        }else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // The host's manage button is shown whenever rows are listed after a load.
            notifyCountChanged(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reports a delete outcome. On failure the shown text is looked up by error code in
     * ErrorCodeMessages; the message argument is not used.
     */
    @Override
    public void showResult(boolean success, String errorCode, String message)
    {
        hideLoading();
        //删除结果

        if (success)
        {
            for (Map.Entry<Integer, MyComments> entry : selectedComments.entrySet())
            {
                // Rows are removed by the MyComments object kept in the map. That object came from
                // comments, so the deleted row leaves the list given to the adapter.
                comments.remove(entry.getValue());
            }

            // resetEditState clears selectedComments, so it has to follow the loop above, which
            // needs the selection to know which rows to drop.
            resetEditState();

            // If the deletion removed the last rows, the empty view replaces the list and the host
            // hides its manage button.
            if (CollectionUtil.isEmpty(comments))
            {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                notifyCountChanged(false);
            }

            // Clears any loading or end marker left from paging, since the list's length has
            // changed.
            footer.setStatus(LoadMoreFooterView.LoadStatus.GONE);

            adapter.notifyDataSetChanged();

        } else
        {
            // On failure, the selection and edit mode are left untouched, so the delete can be
            // retried.
            showNotice(ErrorCodeMessages.getErrorMessage(errorCode));
        }
    }

}
