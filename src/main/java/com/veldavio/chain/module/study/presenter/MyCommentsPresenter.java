/*
 * Drives the "my comments" screen: each public method runs a service call as a TaskManager
 * background task, then hands its return value to a second step that updates the attached view.
 * loadMyComments passes the list straight through, while deleteComments turns the outcome,
 * including server error codes and API failures, into a CommonResult so the view always gets a
 * success flag, code and message.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.study.model.MyCommentsService;
import com.veldavio.chain.module.study.model.entity.MyComments;
import com.veldavio.chain.module.study.view.callback.MyCommentsView;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 我的评论
 */
public class MyCommentsPresenter extends BasePresenter<MyCommentsView> {

    /**
     * Created once in the constructor and reused by every request this presenter starts.
     */
    private MyCommentsService model;
    public MyCommentsPresenter(MyCommentsView view) {
        // The view is attached before any request can start, so the result steps can find it.
        attach(view);
        model = new MyCommentsService();
    }

    /**
     * 我的评论
     */
    public void loadMyComments(final String type,final String userId,final int pageNo,final int pageSize) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException {
                List<MyComments> list = null;
                try {
                    // On JSONException the list stays null, and the next step passes null to
                    // showMyComments.
                    list = model.getMyComments(type,userId,pageNo,pageSize);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {

                    // IOException and ApiException leave execute; what follows is then up to
                    // TaskManager.
                    throw e;
                }

                return list;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<List<MyComments>>() {
            @Override
            public Object execute(List<MyComments> list) {
                if (view != null) {
                    //处理请求结果
                    view.showMyComments(list);
                }
                return null;
            }
        };
        // The task's return value is the input of executeAfter, so the task must be added first.
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }
    public void deleteComments(final String userId,final List<Integer> commentIds,final String type) {
        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {

            // Each deleteComments call builds a new task, so this result is never shared between
            // deletions.
            CommonResult result = new CommonResult();
            @Override
            public Object execute(Object param) throws ApiException, IOException {
                try {
                    model.cancelComments(userId,commentIds,type);
                    result.setSuccess(true);
                } catch (ErrorCodeException e) {
                    result.setSuccess(false);
                    // The server's own message and code are passed through to the view.
                    result.setErrorMessage(e.getMessage());
                    result.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    result.setSuccess(false);
                    // Any other ApiException is reported with the no-network string and the fixed
                    // code "000003".
                    result.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    result.setErrorCode("000003");
                }
                return result;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult result) throws ApiException, IOException {
                // The view may be gone by the time the request ends, so it is checked before use.
                if (view != null) {
                    view.showResult(result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
                }
                return null;
            }
        };
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }

}
