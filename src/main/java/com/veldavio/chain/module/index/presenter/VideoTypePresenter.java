/*
 * Loads video categories through TaskManager and hands them to the attached VideoTypeView.
 * loadVideoTypes chains two steps. The async step calls VideoTypeModel, and the next step, typed
 * to receive that list of VideoType, forwards it to the view.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.VideoTypeModel;
import com.veldavio.chain.module.index.model.entity.VideoType;
import com.veldavio.chain.module.index.view.callback.VideoTypeView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VideoTypePresenter extends BasePresenter<VideoTypeView> {

    private final VideoTypeModel videoTypeModel;

    public VideoTypePresenter(VideoTypeView baseView) {
        // attach must run before any load so that view is set by the time the next step reads it.
        attach(baseView);
        videoTypeModel = new VideoTypeModel();
    }

    public void loadVideoTypes() {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object o) throws IOException, ApiException {
                List<VideoType> result = null;
                try {
                    result = videoTypeModel.getVideoTypes();

                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    // On a network or API failure, hideLoading runs before the exception is
                    // rethrown to TaskManager.
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep nextStep = new TaskManager.NextStep<List<VideoType>>() {

            @Override
            public Object execute(final List<VideoType> result) {
                // The null check skips delivery when no view is attached.
                if (view != null) {
                    view.showVideoTypes(result);
                }
                return null;
            }
        };

        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
