/*
 * Loads a page of full search results by keyword and type: a TaskManager background task calls
 * SearchMoreService.searchMore, and its return value goes to a second step that shows it in the
 * attached view.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.study.model.SearchMoreService;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.chain.module.study.view.callback.SearchView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 全搜索列表加载
 */
public class SearchPresenter extends BasePresenter<SearchView> {

    SearchMoreService model;

    public SearchPresenter(SearchView view) {
        attach(view);
        model = new SearchMoreService();
    }

    /**
     * 加载搜索结果
     */
    public void loadSearchResults(final String keyword, final String type, final int pageSize, final int pageNo) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException {
                List<Search> list = null;
                try {
                    // On JSONException the list stays null, and showSearches receives null;
                    // IOException and ApiException are rethrown to TaskManager.
                    list = model.searchMore(keyword, type, pageSize, pageNo);
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return list;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<List<Search>>() {
            @Override
            public Object execute(List<Search> list) {
                // The view is checked because it may be detached before the request ends.
                if (view != null) {
                    //处理请求结果
                    view.showSearches(list);
                }
                return null;
            }
        };
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }
}
