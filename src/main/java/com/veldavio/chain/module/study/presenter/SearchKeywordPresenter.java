/*
 * Backs the search screen: search records the keyword in SearchHistory, then fetches matching
 * items, and loadKeywords fetches the suggested keyword list. Both run the SearchService call as a
 * TaskManager background task and pass its return value to a second step that updates the attached
 * view if it is still there.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.study.model.SearchService;
import com.veldavio.chain.module.study.model.entity.SearchItem;
import com.veldavio.chain.module.study.model.entity.SearchKeyword;
import com.veldavio.chain.module.study.view.callback.SearchResultView;
import com.veldavio.chain.util.SearchHistory;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 搜索关键字列表加载
 */
public class SearchKeywordPresenter extends BasePresenter<SearchResultView> {

    /**
     * Created in the constructor and shared by both requests.
     */
    SearchService model;

    public SearchKeywordPresenter(SearchResultView view) {
        attach(view);
        model = new SearchService();
    }

    /**
     * 加载搜索结果
     */
    public void search(final String keyword) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException {
                SearchItem searchItem = null;
                try {
                    // History is written before the request, so a keyword is recorded even when
                    // the search fails.
                    SearchHistory.addHistory(keyword);
                    searchItem = model.getSearchItem(keyword);
                } catch (JSONException e) {
                    // Unlike loadKeywords, a parse failure here is wrapped in IOException, so it
                    // leaves execute like a network error rather than yielding null.
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return searchItem;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<SearchItem>() {
            @Override
            public Object execute(SearchItem searchItem) {
                if (view != null) {
                    //处理请求结果
                    view.showSearchItem(searchItem);
                }
                return null;
            }
        };
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }

    /**
     * 加载搜索关键字
     */
    public void loadKeywords() {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException {
                List<SearchKeyword> list = null;
                try {
                    // On JSONException the list stays null, and showSearchKeywords receives null.
                    list = model.getSearchKeywords();
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return list;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<List<SearchKeyword>>() {
            @Override
            public Object execute(List<SearchKeyword> list) {
                if (view != null) {
                    //处理请求结果
                    view.showSearchKeywords(list);
                }
                return null;
            }
        };
        // The task's return value feeds executeAfter, so both are added in that order before
        // start.
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }
}
