/*
 * Loads all study categories: a TaskManager background task calls StudyCategoryService and passes
 * the list to a second step that shows it in the attached view. On network or API failure the
 * loading state is hidden before the exception is rethrown.
 */
package com.veldavio.chain.module.study.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.study.model.StudyCategoryService;
import com.veldavio.chain.module.study.model.entity.StudyCategory;
import com.veldavio.chain.module.study.view.callback.StudyCategoryListView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 学习类别列表加载
 */
public class StudyCategoryPresenter extends BasePresenter<StudyCategoryListView> {

    private StudyCategoryService model;

    boolean loaded = false;

    public StudyCategoryPresenter(StudyCategoryListView view) {
        attach(view);
        model = new StudyCategoryService();
    }

    /**
     * 读取所有学习类别
     */
    public void loadCategories() {

        //发送请求
        TaskManager.AsyncTask task = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object param) throws IOException, ApiException {
                List<StudyCategory> categories = null;
                try {
                    // On JSONException categories stay null and showCategoryList receives null;
                    // hideLoading is not called on that path.
                    categories = model.getStudyCategories();
                } catch (JSONException e) {
                } catch (IOException | ApiException e) {
                    // The loading indicator is cleared before rethrowing, so an error does not
                    // leave it showing.
                    hideLoading();
                    throw e;
                }
                return categories;
            }
        };
        TaskManager.NextStep executeAfter = new TaskManager.NextStep<List<StudyCategory>>() {
            @Override
            public Object execute(List<StudyCategory> list) {
                if (view != null) {
                    //处理返回类型数据
                    view.showCategoryList(list);
                }
                return null;
            }
        };
        // The task's return value is the input of executeAfter, so the task is added first.
        new TaskManager().addTask(task).addTask(executeAfter).start();
    }
}
