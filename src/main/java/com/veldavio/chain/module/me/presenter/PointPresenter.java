/*
 * Runs a sign-in for a user through UserService and passes the points granted to the attached
 * PointView. The AsyncTask returns the GetPointResult, or null when the service throws an
 * ApiException. The NextStep shows the result only when both the view and the result are present,
 * so a failed sign-in produces nothing on screen.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.callback.PointView;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;

import java.io.IOException;

public class PointPresenter extends BasePresenter<PointView> {

    private UserService userService;
    public PointPresenter(PointView view){
        this.attach(view);
        userService = new UserService();
    }

    /**
     * An IOException from signIn is not caught and leaves the task for TaskManager to handle.
     */
    public void signIn(final String userId){
        TaskManager.AsyncTask signInTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    return userService.signIn(userId);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                }
                return null;
            }
        };
        TaskManager.NextStep<GetPointResult> nextSignInTask = new TaskManager.NextStep<GetPointResult>() {
            @Override
            public Object execute(GetPointResult pointResult) throws ApiException, IOException {
                // The null check on pointResult keeps failed sign-ins away from the view, which is
                // never told about them.
                if (view != null && pointResult != null) {
                    view.showPointResult(pointResult);
                }
                return null;
            }
        };
        new TaskManager().addTask(signInTask).addTask(nextSignInTask).start();
    }
}
