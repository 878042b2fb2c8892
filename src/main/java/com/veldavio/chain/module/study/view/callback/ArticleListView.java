/*
 * Callback for an article list screen: receives a List of Article and a GetPointResult, on top of
 * ToastView.
 */
package com.veldavio.chain.module.study.view.callback;

import com.veldavio.chain.base.view.ToastView;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.GetPointResult;

import java.util.List;

public interface ArticleListView extends ToastView {
    void showArticles(List<Article> articles);

    void showPointResult(GetPointResult data);
}
