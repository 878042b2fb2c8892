/*
 * Shows a fixed "no results" screen with a header title, a back button and an empty-data view, and
 * it creates no presenter.
 */
package com.veldavio.chain.module.study.view;

import android.os.Bundle;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.NullDataShowView;

public class SearchNull extends BaseActivity {

    private NullDataShowView nullDataView;

    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter, since this screen loads nothing.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_null);
        setStatusBarColor(R.color.white);
        setHeaderTitle("搜索结果");
        setBackVisible(true);
    }

    @Override
    protected void initView() {
        nullDataView = findViewById(R.id.tvNoRecord);
        // Fills the empty-data view with the blank-search image and its message.
        nullDataView.setData(R.drawable.blank_search, "没有搜索到相关信息，换个关键词试试吧~", null, null);

    }

    @Override
    protected void initListener() {

    }

    public NullDataShowView getNullDataView() {
        return nullDataView;
    }

    public void setNullDataView(NullDataShowView nullDataView) {
        this.nullDataView = nullDataView;
    }
}
