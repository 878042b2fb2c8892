/*
 * Callback for a search result screen, receiving a SearchKeyword list and a single SearchItem,
 * plus ToastView's methods.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.study.model.entity.SearchItem;
import com.veldavio.chain.module.study.model.entity.SearchKeyword;

import java.util.List;

public interface SearchResultView extends ToastView {
    void showSearchKeywords(List<SearchKeyword> searchKeywords);

    void showSearchItem(SearchItem searchItem);
}
