/*
 * Runs three audio requests off the main thread and hands each answer to the attached
 * AudioIndexView: a page of an audio category, the category share points request and the per-audio
 * share request. Each public method builds an AsyncTask that calls AudioListService and a NextStep
 * that passes the result to one view callback. It then queues both on a new TaskManager and starts
 * it. Between requests the presenter keeps no state besides the model and the view.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.study.model.AudioListService;
import com.veldavio.chain.module.study.model.entity.AudioIndex;
import com.veldavio.chain.module.study.view.callback.AudioIndexView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 音频列表加载
 */
public class AudioIndexPresenter extends BasePresenter<AudioIndexView> {

    private AudioListService model;

    boolean loaded = false;

    /**
     * Attaches the view first; all three requests then share the one AudioListService made here.
     */
    public AudioIndexPresenter(AudioIndexView view) {
        attach(view);
        model = new AudioListService();
    }

    /**
     * 加载音频列表
     */
    public void loadAudioIndex(final int pageNo , final int typeId) {

        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException{
                AudioIndex index = null;
                // A JSONException from the parse is swallowed, so index stays null and this task
                // returns null; I/O and API errors are rethrown to the TaskManager.
                try {
                    index = model.getAudioPage(pageNo,typeId);
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return index;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<AudioIndex>() {
            @Override
            public Object execute(AudioIndex index) {
                // Skipped when no view is attached; otherwise the view gets the index, possibly
                // null, and has to handle that case.
                if (view != null) {
                    //处理请求结果
                    view.showAudioIndex(index);
                }
                return null;
            }
        };
        // The request task is added before the step that consumes its result, and that order
        // matters.
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }
    /**
     * 加载当前分享音频成功后获取节操
     */
    public void loadPointResult(final String userId,final int typeId) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException{
                GetPointResult result= null;
                try {
                    // Asks for the points for sharing an audio category; a JSON parse error yields
                    // a null result, as above.
                    result = model.shareAudioType(userId,typeId);
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) {
                if (view != null) {
                    //处理请求结果
                    view.showPointResult(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }

    /**
     * 请求分享音频接口，返回信息
     */

    public void loadStatusResult(final String userId,final int audioId) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException{
                GetPointResult result= null;
                try {
                    // The per-audio share request; unlike loadPointResult, its answer goes to
                    // showPointDeducted rather than showPointResult.
                    result = model.shareAudio(userId,audioId);
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult result) {
                if (view != null) {
                    //处理请求结果
                    view.showPointDeducted(result);//点击分享扣除节操
                }
                return null;
            }
        };
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }

}
