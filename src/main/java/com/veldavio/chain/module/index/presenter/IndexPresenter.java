/*
 * Runs the home screen's app-level requests: a version check, a device token report and a review
 * status lookup. Each one is an AsyncTask on the shared AppModel followed by a NextStep that hands
 * the result to the attached AppUpdateView when it is not null. Failure handling differs between
 * them. checkVersion rethrows network and API errors. reportDeviceToken and getReviewStatus catch
 * them and deliver a fallback value instead.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.AppModel;
import com.veldavio.chain.module.index.view.callback.AppUpdateView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.entity.AppVersionInfo;

import java.io.IOException;

import org.json.JSONException;

/**
 * 首页逻辑
 */

public class IndexPresenter extends BasePresenter<AppUpdateView> {
    private AppModel model;

    boolean loading = false;

    /**
     * The view is attached and the AppModel created once here, and all three request methods reuse
     * that model.
     */
    public IndexPresenter(AppUpdateView view) {
        super();
        attach(view);
        model = new AppModel();

    }

    /**
     * Asks the server about packageName at versionCode. A JSON parse failure makes the task return
     * null, and network or API failures hide loading and are then rethrown.
     */
    public void checkVersion(String packageName, String versionCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public AppVersionInfo execute(Object in) throws IOException, ApiException {
                AppVersionInfo result = null;
                try {
                    result = model.checkVersion(packageName, versionCode);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<AppVersionInfo> nextStep = new TaskManager.NextStep<AppVersionInfo>() {
            @Override
            public Object execute(AppVersionInfo result) {
                if (view != null) {
                    view.showVersionInfo(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    public void reportDeviceToken(String accountId, String deviceType, String deviceToken) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Boolean execute(Object in) throws ApiException, IOException {
                // Starts as false so that a caught exception leaves false as the result.
                Boolean result = false;
                try {
                    result = model.reportDeviceToken(accountId, deviceType, deviceToken);
                } catch (Exception e) {
                    hideLoading();
                }
                return result;
            }
        };
        // 处理请求结果
        TaskManager.NextStep<Boolean> nextStep = new TaskManager.NextStep<Boolean>() {
            @Override
            public Object execute(Boolean result) {
                if (view != null) {
                    // The report outcome reaches showDeviceTokenReported as true or false.
                    view.showDeviceTokenReported(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }

    /**
     * Fetches the review status for versionCode. Only IOException and ApiException are caught,
     * after hideLoading, and the task then returns normally.
     */
    public void getReviewStatus(String versionCode) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public String execute(Object in) throws IOException, ApiException {
                // The empty string is what showReviewStatus receives when the request fails.
                String result = "";
                try {
                    result = model.getReviewStatus(versionCode);
                } catch (IOException | ApiException e) {
                    hideLoading();
                }
                return result;
            }
        };
        TaskManager.NextStep<String> nextStep = new TaskManager.NextStep<String>() {
            @Override
            public Object execute(String result) {
                if (view != null) {
                    view.showReviewStatus(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
