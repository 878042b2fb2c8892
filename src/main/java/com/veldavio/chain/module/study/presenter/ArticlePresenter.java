/*
 * Drives an article detail screen: it loads the detail and its comment pages, and it sends
 * collect, like, comment-like, share and new-comment requests through ArticleModel. Every public
 * method builds an AsyncTask that calls one model method and a NextStep that passes the result to
 * one ArticleDetailView callback, chained on a new TaskManager per call. Most tasks turn a
 * JSONException into a null result. submitResult instead turns it into an IOException, and
 * postComment logs it. The only state shared between calls is the model and the attached view.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.ArticleModel;
import com.veldavio.chain.module.study.model.entity.ArticleDetail;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.module.study.view.callback.ArticleDetailView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ArticlePresenter extends BasePresenter<ArticleDetailView> {

    /**
     * One ArticleModel per presenter, created after attach in the constructor and used by every
     * task below.
     */
    private ArticleModel model;

    public ArticlePresenter(ArticleDetailView view) {
        attach(view);
        model = new ArticleModel();
    }

    /**获取图文详情info*/
    public void loadArticleDetail(int articleId,String userId) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                ArticleDetail result = null;
                try {
                    // Parse failures leave result null, so showArticleDetail may receive null. IO
                    // and API errors propagate.
                    result = model.getArticleDetail(articleId,userId);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<ArticleDetail> nextStep = new TaskManager.NextStep<ArticleDetail>() {

            @Override
            public Object execute(ArticleDetail result) {
                // result can be null here after a parse failure, and showArticleDetail receives it
                // as is.
                if( view!=null)view.showArticleDetail(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /**评论区：点赞/踩评论*/
    public void loadPointResult(String userId,int articleId,boolean collect) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // The article id and collect flag go to collectArticle unchanged. A parse failure
                    // yields null for showPointResult.
                    result = model.collectArticle(userId,articleId,collect);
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
                // The collect outcome goes to showPointResult. likeArticle and loadArticleScore
                // use different callbacks for their point results.
                if(view!=null)view.showPointResult(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**点赞/点踩文章*/
    public void likeArticle(String userId,int articleId,boolean useThePraiseSide) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // userId, articleId and useThePraiseSide are passed to likeArticle unchanged.
                    result = model.likeArticle(userId, articleId, useThePraiseSide);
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
                // Liking is delivered through showPointDeducted, not showPointResult, and a null
                // from a parse failure is passed through.
                if (view != null) view.showPointDeducted(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /*评论*/
    public void submitResult(String userId, int commentId, boolean like) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                CommonResult result = null;
                try {
                    // commentId identifies the comment being liked, and like is passed through
                    // unchanged.
                    result = model.likeComment(userId, commentId, like);
                } catch (JSONException e) {
                    // 解析失败时按网络请求失败处理
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    throw e;
                }
                // This point is reached only when likeComment returned normally, because a parse
                // failure leaves by the IOException path. Unlike the other tasks here, it does not
                // produce null from parsing.
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<CommonResult> nextStep = new TaskManager.NextStep<CommonResult>() {

            @Override
            public Object execute(CommonResult result) {
                // The second argument depends on isSuccess. True gives showResult(true,
                // getResultData()), and false gives showResult(false, getErrorMessage()). result
                // is dereferenced directly, so this step relies on the task having returned a
                // CommonResult.
                if (view != null)
                    view.showResult(result.isSuccess(),result.isSuccess() ? result.getResultData() : result.getErrorMessage());
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /**
     * 分享
     */
    public void loadArticleScore(String userId,int articleId) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // Shares through ArticleModel.shareArticle with userId and articleId
                    // unchanged.
                    result = model.shareArticle(userId,articleId);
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
                // Points from sharing go to showPointAdded, and a parse failure arrives here as
                // null.
                if(view!=null) view.showPointAdded(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /* 获取评论区列表*/
    public void loadComments(int articleId, int pageNo) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                List<Comment> result = null;
                try {
                    // articleId and pageNo are passed through unchanged, and no page arithmetic is
                    // done in this class.
                    result = model.getCommentList(articleId, pageNo);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<List<Comment>> nextStep = new TaskManager.NextStep<List<Comment>>() {

            @Override
            public Object execute(List<Comment> result) {
                // A parse failure reaches showComments as null, not as an empty list.
                if(view!=null)view.showComments(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**上传评论区内容*/
    public void postComment(CommentRequest comment) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                CommentResponse result = null;
                try {
                    // The CommentRequest is handed to addComment as built by the caller.
                    result = model.addComment(comment);
                } catch (IOException | ApiException e) {
                    e.printStackTrace();
                    // On an IO or API failure the stack trace is printed and hideLoading is called
                    // before the exception leaves the task.
                    hideLoading();
                    throw e;
                } catch (JSONException e) {
                    // A parse failure is only logged. result stays null, showCommentResponse
                    // receives null, and hideLoading is not called here.
                    e.printStackTrace();
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<CommentResponse> nextStep = new TaskManager.NextStep<CommentResponse>() {

            @Override
            public Object execute(CommentResponse result) {
                // Receives null when parsing failed, because that branch only logs.
                if (view != null) view.showCommentResponse(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }
}
