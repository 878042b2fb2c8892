/*
 * Loads a user's asset summary and asset records in the background and passes each result to the
 * attached AssetView. Each public method builds a two-step chain. First a TaskManager.AsyncTask
 * calls PointService and returns the data. Then a NextStep receives that value and hands it to the
 * view if one is still attached. Every call starts its own TaskManager, so the only state the
 * calls share is the PointService instance.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.me.model.PointService;
import com.veldavio.chain.module.me.model.entity.AssetModel;
import com.veldavio.chain.module.me.model.entity.AssetRecord;
import com.veldavio.chain.module.me.view.callback.AssetView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class AssetPresenter extends BasePresenter<AssetView> {
    /**
     * Created once in the constructor and used by every task this presenter starts.
     */
    private PointService pointService;

    public AssetPresenter(AssetView view) {
        this.attach(view);
        pointService = new PointService();
    }

    /**
     * page and pageSize go straight to PointService.loadAssetModel, and the view receives whatever
     * model that call returns.
     */
    public void loadAssets(final String userId, final int page, final int pageSize) {
        TaskManager.AsyncTask getAssetTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws IOException, ApiException {
                AssetModel assetModel = null;
                // A JSONException is swallowed and leaves assetModel null, so the view is then
                // called with null. IOException and ApiException are rethrown for TaskManager to
                // handle.
                try {
                    assetModel = pointService.loadAssetModel(userId, page, pageSize);
                } catch (JSONException e) {
                } catch (IOException e) {
                    throw e;
                } catch (ApiException e) {
                    throw e;
                }
                return assetModel;
            }
        };
        TaskManager.NextStep<AssetModel> showAssetStep = new TaskManager.NextStep<AssetModel>() {
            @Override
            public Object execute(AssetModel assetModel) {
                // Checked when the data arrives, because the view may have been detached while the
                // request ran.
                if (view != null) {
                    view.showAsset(assetModel);
                }
                return null;
            }
        };
        new TaskManager().addTask(getAssetTask).addTask(showAssetStep).start();
    }

    /**
     * Unlike loadAssets this takes no page size; only userId and page reach loadAssetRecords.
     */
    public void loadAssetRecords(final String userId, final int page) {
        TaskManager.AsyncTask getRecordsTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws IOException, ApiException {
                List<AssetRecord> records = null;
                // As in loadAssets, a JSONException gives the view a null list, while IOException
                // and ApiException propagate.
                try {
                    records = pointService.loadAssetRecords(userId, page);
                } catch (JSONException e) {
                } catch (IOException e) {
                    throw e;
                } catch (ApiException e) {
                    throw e;
                }
                return records;
            }
        };
        TaskManager.NextStep<List<AssetRecord>> showRecordsStep = new TaskManager.NextStep<List<AssetRecord>>() {
            @Override
            public Object execute(List<AssetRecord> records) {
                if (view != null) {
                    view.showAssetRecords(records);
                }
                return null;
            }
        };
        new TaskManager().addTask(getRecordsTask).addTask(showRecordsStep).start();
    }

}
