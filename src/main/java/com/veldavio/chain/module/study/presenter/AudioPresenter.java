/*
 * Drives the audio screens. It loads the audio list by type, an audio's detail and its comment
 * pages, and it sends collect, comment-like, comment, upload and share requests through
 * AudioService. Each public method pairs an AsyncTask that makes one service call with a NextStep
 * that passes the result to one AudioDetailView callback, and chains them on a new TaskManager.
 * Parse failures become null results in most methods. submitAudioResult raises them as
 * IOException, and postAudioComment logs them. IOException and ApiException always propagate out
 * of the task. The service and the attached view are the only state shared across calls.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.AudioService;
import com.veldavio.chain.module.study.model.entity.AudioDetail;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.chain.module.study.model.entity.CommentResponse;
import com.veldavio.chain.module.study.view.callback.AudioDetailView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class AudioPresenter extends BasePresenter<AudioDetailView> {

    /**
     * An AudioService kept under the name model, created once per presenter after the view is
     * attached.
     */
    private AudioService model;

    public AudioPresenter(AudioDetailView view) {
        attach(view);
        model = new AudioService();
    }

    //获取音频详情
    public void loadAudioDetail(int audioId, String userId) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                AudioDetail result = null;
                try {
                    // Parse failures leave result null, so showAudioDetail may receive null. IO
                    // and API errors are rethrown.
                    result = model.getAudioDetail(audioId, userId);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<AudioDetail> nextStep = new TaskManager.NextStep<AudioDetail>() {

            @Override
            public Object execute(AudioDetail result) {
                // A parse failure reaches showAudioDetail as null.
                if( view!=null)view.showAudioDetail(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    //评论区：点赞/踩评论
    public void loadAudioPointResult(String userId, int audioId, boolean collect) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // The audio id and collect flag go to collectAudio unchanged, and the result
                    // goes to showPointResult.
                    result = model.collectAudio(userId, audioId, collect);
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
                // Collect results use showPointResult, while upload and share use
                // showPointDeducted and showPointAdded.
                if(view!=null)view.showPointResult(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        // A fresh TaskManager per call keeps concurrent requests from sharing a chain.
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /*评论areas*/
    public void submitAudioResult(String userId, int commentId, boolean like) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                CommonResult result = null;
                try {
                    // commentId and like are forwarded unchanged to AudioService.likeComment.
                    result = model.likeComment(userId, commentId, like);
                } catch (JSONException e) {
                    // 解析失败时按网络请求失败处理
                    throw new IOException(e);
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<CommonResult> nextStep = new TaskManager.NextStep<CommonResult>() {

            @Override
            public Object execute(CommonResult result) {
                // Unlike ArticlePresenter.submitResult, this always passes getErrorMessage as the
                // second argument. For example, a successful result gives showResult(true,
                // getErrorMessage()). result is dereferenced directly, so the step relies on a
                // non-null CommonResult from the task.
                if( view!=null)view.showResult(result.isSuccess(),result.getErrorMessage());
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /*获取评论区列表*/
    public void loadAudioComments(int audioId, int current) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                List<Comment> result = null;
                try {
                    // audioId and current are passed to getCommentList unchanged, and a parse
                    // failure gives null.
                    result = model.getCommentList(audioId, current);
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
                // showComments receives null, not an empty list, when parsing failed.
                if(view!=null)view.showComments(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    //上传评论区内容
    public void postAudioComment(CommentRequest comment) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                CommentResponse result = null;
                try {
                    result = model.addComment(comment);
                } catch (IOException | ApiException e) {
                    e.printStackTrace();
                    // On IO or API failure the trace is printed and hideLoading runs before the
                    // rethrow. The parse-failure branch below does neither.
                    hideLoading();
                    throw e;
                } catch (JSONException e) {
                    // A parse failure is only logged. result stays null and showCommentResponse
                    // receives null.
                    e.printStackTrace();
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<CommentResponse> nextStep = new TaskManager.NextStep<CommentResponse>() {

            @Override
            public Object execute(CommentResponse result) {
                // Receives null when the comment response could not be parsed.
                if(view!=null)view.showCommentResponse(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /**
     * 上传录音
     *
     */
    public void loadAudioScore(String userId, int audioId) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // userId and audioId go to uploadAudio unchanged, and a parse failure yields
                    // null.
                    result = model.uploadAudio(userId,audioId);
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

                // Both view and result are checked, so a null from a parse failure shows nothing.
                // This is the only step in this class that filters out a null result before
                // calling the view.
                if (view != null && result != null) view.showPointDeducted(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**
     * 分享音频
     *
     */
    public void shareAudio(String userId,int id) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                GetPointResult result = null;
                try {
                    // userId and id are forwarded to shareAudio unchanged.
                    result = model.shareAudio(userId,id);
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
                // Share points go to showPointAdded, and null is passed through after a parse
                // failure.
                if(view!=null)view.showPointAdded(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**
     * 加载音频列表
     *
     */
    public void loadAudioIndex(int typeId) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                AudioIndex result = null;
                try {
                    // typeId goes to getAudioList unchanged. A parse failure gives showAudioIndex
                    // null.
                    result = model.getAudioList(typeId);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<AudioIndex> nextStep = new TaskManager.NextStep<AudioIndex>() {

            @Override
            public Object execute(AudioIndex result) {
                // showAudioIndex receives null when the list could not be parsed.
                if(view!=null)view.showAudioIndex(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }
}
