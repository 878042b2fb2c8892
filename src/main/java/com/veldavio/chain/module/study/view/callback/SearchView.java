/*
 * Callback that receives a List of Search entries, on top of ToastView.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.study.model.entity.Search;

import java.util.List;

public interface SearchView extends ToastView {
    void showSearches(List<Search> searches);
}
