/*
 * Loads a user's favorite articles, audios and videos page by page, removes favorites, and reports
 * each outcome to a FavoriteListView. Each loader runs FavoriteService in an AsyncTask and hands
 * the list to a NextStep that calls the matching show method. Any ApiException becomes an empty
 * list, so on failure the view sees no data rather than an error. Removal instead builds a
 * CommonResult and reports through onActionResult.
 */
package com.veldavio.chain.module.me.presenter;

import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.task.TaskManager;
import com.veldavio.chain.module.index.model.entity.Article;
import com.veldavio.chain.module.index.model.entity.VideoItem;
import com.veldavio.chain.module.me.model.FavoriteService;
import com.veldavio.chain.module.me.view.callback.FavoriteListView;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.util.ResourceUtil;
import com.veldavio.common.exception.ApiException;
import com.veldavio.common.exception.ErrorCodeException;
import com.veldavio.common.entity.CommonResult;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class StudyListPresenter extends BasePresenter<FavoriteListView> {

    /**
     * Created once in the constructor and used by every task this presenter starts.
     */
    private FavoriteService favoriteService;

    public StudyListPresenter(FavoriteListView view){
        this.attach(view);
        favoriteService = new FavoriteService();
    }

    /**
     * page and pageSize pass straight to getFavoriteArticles; an IOException is not caught and
     * leaves the task for TaskManager.
     */
    public void loadArticles(final String userId, final int page, final int pageSize){
        TaskManager.AsyncTask articleTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                List<Article> articles;
                try {
                    articles = favoriteService.getFavoriteArticles(userId, page, pageSize);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    articles = Collections.emptyList();
                } catch (ApiException e) {
                    articles = Collections.emptyList();
                }
                return articles;
            }
        };
        TaskManager.NextStep<List<Article>> nextArticleTask = new TaskManager.NextStep<List<Article>>() {
            @Override
            public Object execute(List<Article> articles) throws ApiException, IOException {
                // Checked at delivery time because the view may have detached during the request.
                if (view != null){
                    view.showArticles(articles);
                }
                return null;
            }
        };
        new TaskManager().addTask(articleTask).addTask(nextArticleTask).start();
    }

    /**
     * Same pattern as loadArticles, using getFavoriteAudios and showAudios; failures give the view
     * an empty immutable list.
     */
    public void loadAudios(final String userId, final int page, final int pageSize){
        TaskManager.AsyncTask audioTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                List<Audio> audios;
                try {
                    audios = favoriteService.getFavoriteAudios(userId, page, pageSize);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    audios = Collections.emptyList();
                } catch (ApiException e) {
                    audios = Collections.emptyList();
                }
                return audios;
            }
        };
        TaskManager.NextStep<List<Audio>> nextAudioTask = new TaskManager.NextStep<List<Audio>>() {
            @Override
            public Object execute(List<Audio> audios) throws ApiException, IOException {
                if (view != null){
                    view.showAudios(audios);
                }
                return null;
            }
        };
        new TaskManager().addTask(audioTask).addTask(nextAudioTask).start();
    }

    /**
     * ids lists the favorites to cancel; type is passed to cancelFavorites unchanged, and this
     * presenter gives it no meaning of its own.
     */
    public void removeFavorites(final String userId, final List<Integer> ids, final int type){
        TaskManager.AsyncTask removeTask = new TaskManager.AsyncTask() {
            // A fresh result for each call, since each call builds a new task.
            CommonResult commonResult = new CommonResult();
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                try {
                    // An IOException from cancelFavorites is not caught and leaves the task for
                    // TaskManager.
                    favoriteService.cancelFavorites(userId, ids, type);
                    commonResult.setSuccess(true);
                } catch (ErrorCodeException e) {
                    // A coded error keeps the server's message and code for onActionResult.
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(e.getMessage());
                    commonResult.setErrorCode(e.getErrorCode());
                } catch (ApiException e) {
                    // Failures other than ErrorCodeException are reported with the no-network message
                    // and code "000003".
                    commonResult.setSuccess(false);
                    commonResult.setErrorMessage(ResourceUtil.getStringById(R.string.errorcode_no_network));
                    commonResult.setErrorCode("000003");
                }
                return commonResult;
            }
        };
        TaskManager.NextStep<CommonResult> nextRemoveTask = new TaskManager.NextStep<CommonResult>() {
            @Override
            public Object execute(CommonResult commonResult) throws ApiException, IOException {
                // On success the view gets true along with whatever code and message the new
                // CommonResult held when constructed.
                if (view != null){
                    view.onActionResult(commonResult.isSuccess(), commonResult.getErrorCode(), commonResult.getErrorMessage());
                }
                return null;
            }
        };
        new TaskManager().addTask(removeTask).addTask(nextRemoveTask).start();
    }

    /**
     * Same pattern as loadArticles, using getFavoriteVideos and showVideos; failures give an empty
     * immutable list.
     */
    public void loadVideos(final String userId, final int page, final int pageSize){
        TaskManager.AsyncTask videoTask = new TaskManager.AsyncTask() {
            @Override
            public Object execute(Object input) throws ApiException, IOException {
                List<VideoItem> videos;
                try {
                    videos = favoriteService.getFavoriteVideos(userId, page, pageSize);
                } catch (ErrorCodeException e) {
                    e.printStackTrace();
                    videos = Collections.emptyList();
                } catch (ApiException e) {
                    videos = Collections.emptyList();
                }
                return videos;
            }
        };
        TaskManager.NextStep<List<VideoItem>> nextVideoTask = new TaskManager.NextStep<List<VideoItem>>() {
            @Override
            public Object execute(List<VideoItem> videos) throws ApiException, IOException {
                if (view != null){
                    view.showVideos(videos);
                }
                return null;
            }
        };
        new TaskManager().addTask(videoTask).addTask(nextVideoTask).start();
    }
}
