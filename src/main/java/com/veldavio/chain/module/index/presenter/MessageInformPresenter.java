/*
 * Loads one page of system messages on a background task, using the MessageModel created in the
 * constructor, then passes the list to the attached MessageView through showMessages when the view
 * is not null. A parse failure leaves the list null; network and API failures hide loading and are
 * rethrown.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.MessageModel;
import com.veldavio.chain.module.index.model.entity.MessageInform;
import com.veldavio.chain.module.index.view.callback.MessageView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 系统消息逻辑
 */

public class MessageInformPresenter extends BasePresenter<MessageView> {
    private MessageModel model;

    boolean loading = false;

    public MessageInformPresenter(MessageView view) {
        super();
        attach(view);
        model = new MessageModel();
    }

    /**
     * pageNo is passed to the model unchanged, and no range check is done here.
     */
    public void getSystemMessages(int pageNo) {
        TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
            @Override
            public List<MessageInform> execute(Object in) throws IOException, ApiException {
                List<MessageInform> result = null;
                try {
                    result = model.getSystemMessages(pageNo);
                } catch (JSONException e) {

                } catch (IOException | ApiException e) {
                    hideLoading();
                    throw e;
                }
                return result;
            }
        };
        TaskManager.NextStep<List<MessageInform>> nextStep = new TaskManager.NextStep<List<MessageInform>>() {
            @Override
            public Object execute(List<MessageInform> result) {
                // A null view drops the list, so nothing is shown for this page.
                if (view != null) {
                    view.showMessages(result);
                }
                return null;
            }
        };
        new TaskManager().addTask(asyncTask).addTask(nextStep).start();
    }
}
