/*
 * Holds an ordered list of tasks and a shared result field that is fed into each executed task and
 * overwritten by its return value. runFrom runs the task at one index: a plain task executes on
 * the calling thread with the stored result, while an AsyncTask runs on a new thread. After an
 * AsyncTask succeeds, a main-thread callback continues with runFrom at the next index. If it
 * throws, only a toast matched to the exception type is shown.
 */
package com.veldavio.chain.base.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.chain.ChainApplication;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskManager {

    /**
     * One step in the chain: it receives the current result as input, and its return value becomes
     * the new result.
     */
    public interface Task<T> {

        Object execute(T t) throws ApiException, IOException, ErrorCodeException;
    }

    /**
     * Marker subtype; runFrom passes an anonymous NextStep as the main-thread continuation after
     * an AsyncTask.
     */
    public interface NextStep<T> extends Task<T> {

    }

    /**
     * Marker type: runFrom runs tasks of this type on a background thread instead of inline.
     */
    public interface AsyncTask<T> extends Task<T> {

    }

    /**
     * Kept in insertion order; runFrom uses list indexes to pick the next task.
     */
    private List<Task> tasks;

    /**
     * Starts as null, so the first task executed receives null. It is written by worker threads
     * and by tasks run on the main thread.
     */
    private Object result = null;


    public TaskManager() {
        tasks = new ArrayList<Task>(8);
    }

    /**
     * Returns this so that calls can be chained, as in new
     * TaskManager().addTask(a).addTask(b).start().
     */
    public TaskManager addTask(Task task) {
        tasks.add(task);
        return this;
    }

    /**
     * 启动任务列表
     */
    public void start() {
        // Exceptions from a task run inline are only printed here; failures in background tasks
        // are reported through the handler instead.
        try {
            runFrom(0);
        } catch (IOException|ApiException|ErrorCodeException e) {
            e.printStackTrace();
        }
    }


    public void runFrom(final int index) throws ApiException, IOException, ErrorCodeException {
        // An index at or past the end of the list ends the run with no effect.
        if (index < tasks.size()) {
            Task task = tasks.get(index);
            if (task instanceof AsyncTask) {

                //在后台执行任务, 任务执行完成后，再执行当前任务后面的任务
                runInBackground(task, new NextStep() {
                    @Override
                    public Object execute(Object o) throws ApiException, IOException, ErrorCodeException {
                        // This runs on the main thread from the handler, so the task following an
                        // AsyncTask is started from the UI thread.
                        runFrom(index + 1);
                        return null;
                    }
                });

            } else {
                // The inline task runs here, and runFrom does not go on to the next index
                // afterwards.
                result = task.execute(result);
            }
        }
    }

    /***
     * 在后台执行任务，执行完成后，在UI界面执行回调操作
     * @param task 后台任务
     * @param onSuccess 前台任务
     */
    public void runInBackground(final Task task, final Task onSuccess) {
        final int TASK_SUCCESS = 1;
        final int TASK_IOEXCEPTION = 2;
        final int TASK_APIEXCEPTION = 3;
        final int TASK_ERROR_CODE_EXCEPTION = 4;
        //用于在UI线程中执行任务
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {


                switch (msg.what) {
                    case TASK_SUCCESS:
                        try {
                            // msg.obj holds the result as it was when the worker thread posted it.
                            onSuccess.execute(msg.obj);//执行后续操作(回调)
                        } catch (ApiException ae) {

                        } catch (IOException e) {

                            Log.e("TaskManager", "execute dowork failed. exception:" + e.getMessage(), e);
                        }catch (ErrorCodeException ae){
                            ae.printStackTrace();
                        }
                        break;

                    case TASK_IOEXCEPTION:
                        ToastUtils.showToast(ChainApplication.getInstance(), "网络请求失败, 请稍后重试", Toast.LENGTH_LONG);
                        break;

                    case TASK_APIEXCEPTION:
                        ToastUtils.showMessage(ChainApplication.getInstance(), "当前无可用网络连接, 请检查网络设置");
                        break;
                    case TASK_ERROR_CODE_EXCEPTION:
                        // For this code, obj carries the ErrorCodeException message set by the
                        // worker thread.
                        ToastUtils.showMessage(ChainApplication.getInstance(), (String) msg.obj);
                        break;
                }
            }
        };

        // 开启一个线程，执行任务
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An ApiException, IOException or ErrorCodeException stops here: onSuccess is not
                    // called and only the matching toast is shown.
                    result = task.execute(result);
                } catch (ApiException e) {
                    handler.sendEmptyMessage(TASK_APIEXCEPTION);
                    return;
                } catch (IOException e) {
                    handler.sendEmptyMessage(TASK_IOEXCEPTION);
                    return;
                }catch (ErrorCodeException ae){
                    Message msg=handler.obtainMessage();
                    msg.what=TASK_ERROR_CODE_EXCEPTION;
                    msg.obj=ae.getMessage().toString();
                    handler.sendMessage(msg);
                    return;
                }
                //执行后续的操作
                Message msg = handler.obtainMessage(TASK_SUCCESS, result);
                msg.sendToTarget();
            }
        });
        thread.start();
    }
}
