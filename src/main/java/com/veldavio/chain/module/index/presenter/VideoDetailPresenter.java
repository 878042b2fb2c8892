/*
 * Drives the video detail screen: loading the video with a page of comments, posting comments and
 * replies, liking comments, collecting and uncollecting the video, sharing it and paging comments.
 * Each method wraps one VideoModel call in an AsyncTask, chains a NextStep typed for that result,
 * and starts its own TaskManager. The NextStep forwards the result to a matching VideoCommentView
 * callback only while a view is attached. Error handling differs per method. Some swallow JSON
 * parse errors and leave the result null, likeComment and cancelCollect turn them into
 * IOException, and only some call hideLoading on a network or API failure.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.VideoModel;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoInfo;
import com.veldavio.chain.module.index.view.callback.VideoCommentView;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 视频评论逻辑
 */

public class VideoDetailPresenter extends BasePresenter<VideoCommentView> {
    /**
     * Package-private, unlike the private models of the other presenters. It is created once in
     * the constructor and used by every request.
     */
    VideoModel model;

    public VideoDetailPresenter(VideoCommentView view) {
        super();
        attach(view);
        model = new VideoModel();
    }

    /**
     * The model takes the arguments in a different order: videoId first, then pageSize, pageNo and
     * userId. The task is typed as Object, while the NextStep takes a VideoInfo for showVideoInfo.
     */
    public void getVideoDetail(int pageSize, int pageNo, String userId, int videoId) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object in) throws IOException, ApiException {
                Object result = null;
                try {
                    result = model.getVideoDetail(videoId, pageSize, pageNo, userId);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<VideoInfo> nextStep = new TaskManager.NextStep<VideoInfo>() {
            @Override
            public Object execute(VideoInfo result) {
                if (view != null) {
                    view.showVideoInfo(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Posts a new comment. showCommentResponse gets the CommentResponse, or null after a parse
     * failure.
     */
    public void addComment(CommentRequest request) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public CommentResponse execute(Object in) throws IOException, ApiException {
                CommentResponse result = null;
                try {
                    result = model.addComment(request);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<CommentResponse> nextStep = new TaskManager.NextStep<CommentResponse>() {
            @Override
            public Object execute(CommentResponse result) {
                if (view != null) {
                    view.showCommentResponse(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * A reply uses the same model.addComment call as a new comment; only the view callback
     * differs, showReply instead of showCommentResponse. Both kinds of failure are also printed as
     * stack traces.
     */
    public void reply(CommentRequest request) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object in) throws IOException, ApiException {
                CommentResponse result = null;
                try {
                    result = model.addComment(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException | ApiException e) {
                    e.printStackTrace();
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<CommentResponse> nextStep = new TaskManager.NextStep<CommentResponse>() {
            @Override
            public Object execute(CommentResponse result) {
                if (view != null) {
                    view.showReply(result);
                }

                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Sets or clears the like on commentId according to like. A parse failure becomes an
     * IOException, so the NextStep only receives a result the model actually returned.
     */
    public void likeComment(String userId, int commentId, boolean like) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public CommonResult execute(Object in) throws IOException, ApiException {
                CommonResult result = null;
                try {
                    result = model.likeComment(userId, commentId, like);
                } catch (JSONException e) {
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<CommonResult> nextStep = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) {
                if (view != null) {
                    // On success the view gets true together with the result data. Otherwise it
                    // gets false together with the error message, passed in the same second
                    // argument.
                    view.showLikeResult(result.isSuccess(), result.isSuccess() ? result.getResultData() : result.getErrorMessage());
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Collecting returns a GetPointResult for showCollectPoints. A parse failure leaves it null,
     * and network or API failures are rethrown without hideLoading.
     */
    public void collectVideo(String userId, int videoId, boolean collect) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public GetPointResult execute(Object in) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    result = model.collectVideo(userId, videoId, collect);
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
                    view.showCollectPoints(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Uncollecting returns a Boolean. Unlike collectVideo, a parse failure here is not swallowed.
     */
    public void cancelCollect(String userId, int videoId) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Boolean execute(Object in) throws IOException, ApiException {
                Boolean result = null;
                try {
                    // A parse failure ends the task as an IOException, so showCollectCanceled is
                    // not called.
                    result = model.cancelCollect(userId, videoId);
                } catch (JSONException e) {
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<Boolean> nextStep = new TaskManager.NextStep<Boolean>() {
            @Override
            public Object execute(Boolean result) throws ApiException, IOException, ErrorCodeException {
                if (view != null) {
                    view.showCollectCanceled(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Shares the video. The task is typed as Object while the NextStep takes a GetPointResult, and
     * a network or API failure hides loading before rethrowing.
     */
    public void shareVideo(String userId, int videoId) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object in) throws IOException, ApiException {
                Object result = null;
                try {
                    result = model.shareVideo(userId, videoId);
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
                    // Share results go to showSharePoints, not showCollectPoints.
                    view.showSharePoints(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Loads page pageNo of the comments for videoId. A parse failure leaves the list null, and
     * network or API failures are rethrown without hideLoading.
     */
    public void getCommentList(int videoId, int pageNo) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public List<Comment> execute(Object in) throws IOException, ApiException {
                List<Comment> result = null;
                try {
                    result = model.getCommentList(videoId, pageNo);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<List<Comment>> nextStep = new TaskManager.NextStep<List<Comment>>() {
            @Override
            public Object execute(List<Comment> result) {
                // The page's list goes to showComments as returned, and nothing is merged with
                // earlier pages here.
                if (view != null) {
                    view.showComments(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
