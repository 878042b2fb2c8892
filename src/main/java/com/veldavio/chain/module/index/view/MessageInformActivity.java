/*
 * Shows the user's system messages as a paged, pull-to-refresh list. Opening the screen clears
 * this user's stored new-message flag and asks the presenter for page 1, and the presenter answers
 * through showMessages. The pageIndex field is shared by the request paths and that callback: page
 * 1 replaces the list, later pages extend it. An empty first page shows the empty view, and an
 * empty later page marks the footer THE_END.
 */
package com.veldavio.chain.module.index.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.module.index.model.entity.MessageInform;
import com.veldavio.chain.module.index.presenter.MessageInformPresenter;
import com.veldavio.chain.module.index.view.callback.MessageView;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtil;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.SharedPrefsManager;
import com.veldavio.common.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageInformActivity extends BaseActivity implements MessageView, OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private LoadMoreFooterView footerView;
    private NullDataShowView emptyView;
    private List<MessageInform> messages = new ArrayList<>();
    private int pageIndex = 1;
    @Override
    protected BasePresenter createPresenter() {
        // Code below casts presenter to MessageInformPresenter, so this must keep returning that
        // type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_inform);
        setHeaderTitle(getResources().getString(R.string.message_inform));
        setBackVisible(true);
        // The key joins "hasSystemMsg" with the user id, so each user keeps a separate flag;
        // writing false marks the messages as seen once this screen opens.
        SharedPrefsManager.getInstance().putBoolean("hasSystemMsg" + UserSession.getInstance().getUserId(),false);
        ((MessageInformPresenter) presenter).getSystemMessages(pageIndex);
    }
    private void initAdapter(){
        // The adapter starts empty; rows only appear when showMessages hands it the accumulated
        // list.
        adapter = new BaseRecyclerAdapter<MessageInform>(this, R.layout.rv_item_message, new ArrayList<>()) {
            @Override
            protected void convert(ViewHolder holder, MessageInform model, int position) {
                holder.setText(R.id.tv_content,model.getContent());
                holder.setText(R.id.tv_message_form,model.getTitle());
                // The server's createTime string is parsed, then shown relative to the current
                // moment rather than as an absolute time.
                holder.setText(R.id.tv_time,DateUtils.getInstance().formatRelative(DateUtils.parseDateTime(model.getCreateTime()),new Date()));
                CircleImageView view = holder.getView(R.id.ivUser);
                // Every row gets the same system icon whatever the message.
                view.setImageResource(R.drawable.news_icon_system);
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    protected MessageInformPresenter newPresenter() {
        return new MessageInformPresenter(this);
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        recyclerView = findViewById(R.id.rvItem);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        footerView= (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView= findViewById(R.id.tvNoRecord);
        emptyView.setData(R.drawable.blank_message, "您还没有收到消息哦～", null, null);
        // Must run after recyclerView is assigned, because initAdapter attaches the adapter to it.
        initAdapter();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, and clears a THE_END left by earlier paging.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        this.pageIndex = 1;
        ((MessageInformPresenter) presenter).getSystemMessages(this.pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Paging needs the footer to allow it and at least one row already shown, so an empty list
        // never asks for page 2.
        if (footerView.canLoadMore() && adapter.getDataSize() >0){
            // Requires the last visible position to exceed 2; for example, with only positions 0
            // to 2 on screen the footer is hidden and no page is requested.
            if (((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 2){
                footerView.setStatus(LoadMoreFooterView.LoadStatus.LOADING);
                // The counter moves before the request, so showMessages sees the page number it is
                // answering.
                this.pageIndex++;
                ((MessageInformPresenter) presenter).getSystemMessages(this.pageIndex);
            }else{
                footerView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void showMessages(List<MessageInform> response) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        // A page-1 answer is a fresh load or a refresh, so the refresh spinner stops here.
        if (this.pageIndex == 1){
            recyclerView.setRefreshing(false);
            if (CollectionUtil.isEmpty(response)){
                // An empty first page hides the list and returns early, so the messages list and
                // adapter keep their old contents.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        else{
            // Clears LOADING first; it becomes THE_END below if the page came back empty.
            footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
            // An empty further page means everything has been loaded
            if (CollectionUtil.isEmpty(response)){
                // THE_END is shown only when rows already exist, so an empty list never gets an
                // end marker.
                if (!(CollectionUtil.isEmpty(adapter.getData()))){
                    footerView.setStatus(LoadMoreFooterView.LoadStatus.THE_END);
                }
                return;
            }
        }
        if (messages == null){
            messages = new ArrayList<>();
        }
        if (this.pageIndex == 1){
            // Page 1 replaces everything; a refresh after three loaded pages drops pages 2 and 3.
            messages.clear();
            if (!CollectionUtil.isEmpty(response)){
                messages.addAll(response);
            }
        }
        else if (!CollectionUtil.isEmpty(response)){
            messages.addAll(response);
        }
        // The empty view is hidden here, since it may still show from an earlier empty first page.
        emptyView.setVisibility(View.GONE);
        // The same accumulated list is handed over on each call, followed by a change
        // notification.
        adapter.setData(messages);
        adapter.notifyDataChanged();
    }




}
