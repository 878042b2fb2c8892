/*
 * Fragment for the answer panel. It inflates fragment_answer, has no presenter, and its loadData
 * only writes a debug log entry.
 */
package com.veldavio.chain.module.answer.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseFragment;

/**
 * Description:答题栏
 */
public class AnswerFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setForceReload(false);
        // With a null root, the layout is inflated without being attached, and the layout_
        // attributes on its root view are not resolved against the container.
        return inflater.inflate(R.layout.fragment_answer, null);
    }
    @Override
    public void loadData() {
        Log.d("t", "wwwwwwwwww");
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
