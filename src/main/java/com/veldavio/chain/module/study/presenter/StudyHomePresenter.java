/*
 * Backs the study home screen. It loads a page of flash items, shares one for points, and fetches
 * the system time, each through FlashModel in a TaskManager chain of an AsyncTask followed by a
 * NextStep that calls HomeView. Parse failures become null results for the flash list and the
 * share. For the system time they are raised as IOException instead. IOException and ApiException
 * are rethrown by every task.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.SystemTime;
import com.veldavio.chain.module.study.model.FlashModel;
import com.veldavio.chain.module.study.model.entity.AlertsResultData;
import com.veldavio.chain.module.study.view.callback.HomeView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;

import java.io.IOException;

import org.json.JSONException;

public class StudyHomePresenter extends BasePresenter<HomeView> {

    /**
     * final, so the single FlashModel created in the constructor is the one every task uses.
     */
    private final FlashModel model;

    public StudyHomePresenter(HomeView view) {
        attach(view);
        model = new FlashModel();
    }

    /**
     * 加载快讯
     */
    public void loadAlerts(String keyword, int pageNo,int pageSize,int category) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                AlertsResultData result = null;
                try {
                    // A JSON parse failure is swallowed here, so result stays null and the view
                    // is handed null. showAlerts must accept null.
                    result = model.getFlashList(keyword,pageNo,pageSize,category);
                } catch (JSONException e) {
                    // 解析失败时返回null
                } catch (IOException | ApiException e) {
                    throw e;
                }
                return result;
            }
        };
        // 通过nextStep把结果显示在View上

        TaskManager.NextStep<AlertsResultData> nextStep = new TaskManager.NextStep<AlertsResultData>() {

            @Override
            public Object execute(AlertsResultData result) throws ApiException, IOException, ErrorCodeException {
                // A parse failure arrives here as null.
                if(view!=null)view.showAlerts(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

    /**
     * 分享快讯，获得点数
     */
    public void loadPoints(String userId,int id) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                // result is declared as Object. Whatever shareFlash returns is what the
                // GetPointResult step below receives.
                Object result = null;
                try {
                    result = model.shareFlash(userId,id);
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
            public Object execute(GetPointResult result) throws ApiException, IOException, ErrorCodeException {

                // A parse failure reaches showPointResult as null.
                if(view!=null)view.showPointResult(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }


    /**
     * 加载系统时间
     */
    public void loadSystemTime(String flashLastPullTime) {
        //启动异步任务
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object params) throws IOException, ApiException {
                SystemTime result = null;
                try {
                    // flashLastPullTime goes to fetchSystemTime unchanged. A parse failure takes
                    // the IOException path, so parsing never turns into a null SystemTime.
                    result = model.fetchSystemTime(flashLastPullTime);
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

        TaskManager.NextStep<SystemTime> nextStep = new TaskManager.NextStep<SystemTime>() {

            @Override
            public Object execute(SystemTime result) {
                // Reached only after fetchSystemTime returned normally, since every failure is
                // thrown from the task.
                if(view!=null)view.showSystemTime(result);
                return null;
            }
        };
        TaskManager taskManager = new TaskManager();
        taskManager.addTask(task).addTask(nextStep).start();
    }

}
