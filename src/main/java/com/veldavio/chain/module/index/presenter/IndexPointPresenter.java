/*
 * Fetches the home page's point data and reports share actions, each on a background task. Every
 * public method builds an AsyncTask that calls the shared ContentModel, then chains a NextStep
 * that passes the typed result to the attached IndexPointView when one is set, and starts a new
 * TaskManager for that call. The detail request ends in showIndex; all three share calls end in
 * showPoints. A JSON parse failure leaves the result null instead of failing the task, while
 * IOException and ApiException are rethrown out of it.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.ContentModel;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.IndexModel;
import com.veldavio.chain.module.index.view.callback.IndexPointView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 首页积分逻辑
 */

public class IndexPointPresenter extends BasePresenter<IndexPointView> {
    private ContentModel model;

    boolean loading = false;

    /**
     * The view is attached and the ContentModel created only here, and every request method reuses
     * this one model.
     */
    public IndexPointPresenter(IndexPointView view) {
        super();
        attach(view);
        model = new ContentModel();
    }

    /**
     * Loads the home detail for userId. If the response cannot be parsed, the task returns null
     * rather than failing.
     */
    public void getIndexDetail(String userId) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public IndexModel execute(Object in) throws IOException, ApiException {
                IndexModel result = null;
                try {
                    result = model.getIndexDetail(userId);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    // Only network or API failures hide the loading indicator before the exception
                    // leaves the task. A parse failure skips this call.
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<IndexModel> nextStep = new TaskManager.NextStep<IndexModel>() {
            @Override
            public Object execute(IndexModel result) {
                // view can be null, in which case the result is dropped.
                if (view != null) {
                    view.showIndex(result);
                }
                return null;
            }
        };
        // The AsyncTask is added before the NextStep, which is the order in which the two steps
        // are chained.
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Reports that userId shared article articleId. Unlike getIndexDetail, a network or API
     * failure is rethrown without calling hideLoading.
     */
    public void shareArticle(String userId , int articleId){
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public GetPointResult execute(Object in) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    result = model.shareArticle(userId , articleId);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<GetPointResult> nextStep = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) {
                if (view != null) {
                    view.showPoints(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Same flow as shareArticle, for an audio item. Failures are also rethrown without
     * hideLoading.
     */
    public void shareAudio(String userId ,int audioId){
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public GetPointResult execute(Object in) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    result = model.shareAudio(userId , audioId);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<GetPointResult> nextStep = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) {
                if (view != null) {
                    view.showPoints(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Same flow for a video, but a network or API failure calls hideLoading before rethrowing, as
     * getIndexDetail does.
     */
    public void shareVideo(String userId ,int videoId){
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public GetPointResult execute(Object in) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    result = model.shareVideo(userId , videoId);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<GetPointResult> nextStep = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) {
                if (view != null) {
                    view.showPoints(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
