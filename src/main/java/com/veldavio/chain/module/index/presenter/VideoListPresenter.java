/*
 * Starts background requests for a video list screen: loading one page of video items for a type,
 * and sharing a video to earn points. Each call builds a new TaskManager chain in which an
 * AsyncTask calls VideoListModel and returns its value, and a NextStep passes that value to the
 * attached view. IOException and ApiException hide the loading indicator and are then rethrown to
 * TaskManager, while a JSONException is swallowed.
 */
package com.veldavio.chain.module.index.presenter;

import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.VideoListModel;
import com.veldavio.chain.module.index.model.entity.GetPointResult;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.index.view.callback.VideoListView;
import com.veldavio.common.exception.ApiException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VideoListPresenter extends BasePresenter<VideoListView> {
	boolean initialized = false;
	private VideoListModel videoListModel;

	public VideoListPresenter(VideoListView baseView) {
		attach(baseView);
		videoListModel=new VideoListModel();
	}

	public void loadVideoList(final int pageSize,final int pageNo,final int typeId) {
		TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
			@Override
			public Object execute(Object o) throws IOException, ApiException {
				Object result = null;
				// A JSONException leaves result null, and that null is returned as the task's
				// value.
				try {
					result =videoListModel.getVideoList(pageSize,pageNo,typeId);

				} catch (JSONException e) {
				} catch (IOException | ApiException e) {
					hideLoading();
					throw e;
				}
				return result;
			}
		};
		TaskManager.NextStep nextStep = new TaskManager.NextStep<List<VideoItem>>() {

			@Override
			public Object execute(final List<VideoItem> result) {
				// The list is forwarded without a null check, so showVideoItems must accept null.
				if (view != null) {
					view.showVideoItems(result);
				}
				return null;
			}
		};

		new TaskManager().addTask(asyncTask).addTask(nextStep).start();
	}

	public void loadShareResult(final String userId,final int videoId) {
		TaskManager.AsyncTask asyncTask = new TaskManager.AsyncTask() {
			@Override
			public Object execute(Object o) throws IOException, ApiException {
				Object result = null;
				// Same error handling as loadVideoList: JSON errors yield null, and other failures
				// hide loading and rethrow.
				try {
					result =videoListModel.shareVideo(userId,videoId);

				} catch (JSONException e) {
				} catch (IOException | ApiException e) {
					hideLoading();
					throw e;
				}
				return result;
			}
		};
		TaskManager.NextStep nextStep = new TaskManager.NextStep<GetPointResult>() {

			@Override
			public Object execute(final GetPointResult result) {
				if (view != null) {
					view.showPointResult(result);
				}
				return null;
			}
		};

		new TaskManager().addTask(asyncTask).addTask(nextStep).start();
	}
}
