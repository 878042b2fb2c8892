/*
 * Shows a list screen for the user's audio collection, built from the fragment_fav layout. When
 * the view is created, it binds the recycler list and the empty-state view, then attaches a
 * vertical adapter over an empty String list. When the views are bound, the empty-state view is
 * shown and the list is hidden, so the screen opens in its empty state.
 */
package com.veldavio.chain.module.me.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;

import java.util.ArrayList;

public class MyAudioCollectionFragment extends BaseFragment {

    private View contentView;

    private IRecyclerView recyclerView;

    private BaseRecyclerAdapter adapter;

    private NullDataShowView nullDataView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.inflateView(inflater,R.layout.fragment_fav,container,false);
        setForceReload(false);
        // Must run before setupList, which uses the recyclerView field assigned here; reversing
        // the order would call methods on a null reference.
        bindViews(contentView);
        setupList();
        return contentView;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returning null leaves this fragment without a presenter.
        return null;
    }

    @Override
    public void loadData() {

    }

    private void setupList() {
        // The adapter starts with an empty list, so it renders no rows until items are added.
        adapter = new BaseRecyclerAdapter<String>(getActivity(),R.layout.item_my_audio_collection,
                new ArrayList<String>()) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setIAdapter(adapter);
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvItem);
        nullDataView = rootView.findViewById(R.id.tvNoRecord);
        // Showing the empty-state view and hiding the list here fixes the initial screen state.
        nullDataView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        nullDataView.setData(R.drawable.blank_collection, "没有收藏的你，去哪里找回忆~", "去添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
