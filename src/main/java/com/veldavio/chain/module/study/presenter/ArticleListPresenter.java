/*
 * Loads a page of articles and shares an article, each in the background, then passes the result
 * to the attached ArticleListView. Both public methods have the same shape. An AsyncTask calls
 * ArticleListModel, and a NextStep that takes the same result type is chained after it on a fresh
 * TaskManager and hands the value to the view.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.ArticleListModel;
import com.veldavio.chain.module.study.view.callback.ArticleListView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ArticleListPresenter extends BasePresenter<ArticleListView> {

    /**
     * Created once in the constructor and reused by every task this presenter starts, so calls
     * share one ArticleListModel.
     */
    private ArticleListModel model;

    boolean loaded = false;

    public ArticleListPresenter(ArticleListView view) {
        attach(view);
        model = new ArticleListModel();
    }


    /**根据type加载图文列表*/
    public void loadArticles(int pageNo, int typeId,String keyword) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                List<Article> result = null;
                try {
                    // pageNo, typeId and keyword are passed to the model unchanged. A parse failure
                    // leaves result null, so showArticles may get null rather than an empty list.
                    result = model.getArticleList(pageNo,typeId,keyword);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<List<Article>> nextStep = new TaskManager.NextStep<List<Article>>() {

            @Override
            public Object execute(List<Article> result) {
                // view is read when this step runs, not when loadArticles was called. The null
                // check therefore covers a view field that has become null before the result
                // arrives.
                if(view!=null)view.showArticles(result);
                return null;
            }
        };
        // Each call builds its own TaskManager, so a second loadArticles while one is in flight
        // starts a separate chain.
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**
     * 分享图文，计算点数
     *
     */
    public void loadPoints(String userId,int id) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // userId and id go to shareArticle unchanged. A parse failure hands
                    // showPointResult null, while IO and API errors are rethrown.
                    result = model.shareArticle(userId,id);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<GetPointResult> nextStep = new TaskManager.NextStep<GetPointResult>() {

            @Override
            public Object execute(GetPointResult result) {
                if( view!=null) view.showPointResult(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }
}
