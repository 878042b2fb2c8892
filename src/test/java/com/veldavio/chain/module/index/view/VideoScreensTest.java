/*
 * Exercises the video list, its category pages and the video detail screen: tests edit tables in
 * store() or add comments through VideoModel, open VideoActivity or VideoDetailActivity, and read
 * rows after forcing a layout pass. Account state such as assets, favourites and comments is read
 * back over HttpClient with asset, collected and commentsOf, so checks compare values before and
 * after an action.
 */
package com.veldavio.chain.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.model.VideoModel;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.study.model.entity.CommentRequest;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Videos (J26 by category, J27 the video screen), through VideoActivity, VideoListFragment and
 * VideoDetailActivity against the backend replacement. The store lives as long as this class, so each
 * test works on its own video or checks differences.
 */
public class VideoScreensTest extends AppTestBase {

    /**
     * Tests that call setClientInstalled(true) do not reset it themselves, so it is cleared here
     * after every test.
     */
    @After
    public void noShareClient() {
        ShareAction.setClientInstalled(false);
    }

    // ------------------------------------------------------------------ J26 videos by category

    @Test
    public void videoCategoriesAreTabsAndARowOpensTheVideo() throws Exception {
        // A type of another category in between gets no page, and the titles stay with their pages.
        ((ArrayNode) store().get("videoTypes")).insertObject(1).put("category", "AUDIO").put("typeId", 11).put("typeName", "音频");
        // Worked case: three types in the table, one of them AUDIO, give two pages, titled from
        // the two remaining video types in order.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpItem);
        // The pager has no adapter right after setup, so the test waits for one.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("课程", pager.getAdapter().getPageTitle(0));
        assertEquals("访谈", pager.getAdapter().getPageTitle(1));

        IRecyclerView list = listOf(pager, 0);
        // rows waits until the first page's list has a row whose title ends with the text, and
        // returns every match.
        List<View> rows = rows(list, "Signing by hand");
        assertTrue(texts(list, R.id.tv_tilte).contains("Ledgers in five minutes"));
        assertEquals("07:00", ((TextView) rows.get(0).findViewById(R.id.tv_video_time)).getText().toString());
        // ELEC left and a deadline to come: the row counts down
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.tcvTime).getVisibility());

        // The click is read back from the activity's shadow, which records the started intent.
        rows.get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        // Video 2 is the row titled Signing by hand.
        assertEquals(2, started.getIntExtra("videoId", 0));
    }

    @Test
    public void memberOnlyRowsAskForLoginThenForMembership() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpItem);
        waitFor(() -> pager.getAdapter() != null);
        // Page 1 is selected so its fragment builds a view; listOf reads the page's list from that
        // view.
        pager.setCurrentItem(1);
        View memberRow = rows(listOf(pager, 1), "Members' masterclass").get(0);
        assertEquals(View.VISIBLE, memberRow.findViewById(R.id.ivVIP).getVisibility());

        memberRow.performClick();
        // Logged out, a member-only row starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        memberRow.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), started.getComponent().getClassName());
        // After login, the row opens the membership web page with the user id appended.
        assertEquals("http://mobile.example/#/vip?userId=10001", started.getStringExtra("adH5"));
    }

    @Test
    public void sharingARowEarnsPointsAndLowersItsRemain() {
        login("13800000002");
        // The asset is read before the screen opens, so the reward can be measured as a
        // difference.
        double before = asset("10002");
        ShareAction.setClientInstalled(true);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpItem);
        waitFor(() -> pager.getAdapter() != null);
        View row = rows(listOf(pager, 0), "Ledgers in five minutes").get(0);

        row.findViewById(R.id.tv_share).performClick();
        // waitForDialog tells the share card by rlAudioShare and the reward dialog by tvCoin.
        Dialog share = waitForDialog(R.id.rlAudioShare);
        share.findViewById(R.id.ivQQ).performClick();
        Dialog reward = waitForDialog(R.id.tvCoin);
        assertEquals("分享视频成功", ((TextView) reward.findViewById(R.id.tvText)).getText().toString());
        // The reward lands off the main thread; the wait ends once the stored value has gone up.
        waitFor(() -> asset("10002") > before);
        // Worked number: a video share adds 500000, compared within 0.1 because asset is read as a
        // double.
        assertEquals(500000, asset("10002") - before, 0.1);
        // The same row view now shows a lower remain.
        assertEquals("剩余2.5ELEC", ((TextView) row.findViewById(R.id.tv_elec)).getText().toString());
    }

    @Test
    public void aVideoWithoutAThumbnailOrWithABrokenOneOpensItsShareCard() throws Exception {
        // Video 3 loses its thumb entirely, and video 1 points at an image url meant to fail.
        for (JsonNode row : store().get("videos")) {
            if (row.path("videoId").asInt() == 3) {
                ((ObjectNode) row).remove("thumb");
            } else if (row.path("videoId").asInt() == 1) {
                ((ObjectNode) row).put("thumb", "http://cdn.example/gone.png");
            }
        }
        login("13800000001");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpItem);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        // The member-only video 3 sits on page 1; its row's share still opens a card although it
        // has no thumbnail.
        rows(listOf(pager, 1), "Members' masterclass").get(0).findViewById(R.id.tv_share).performClick();
        waitForDialog(R.id.rlAudioShare).dismiss();

        // The detail screen's own share button, ivShare, is then checked for the same video.
        openDetail(3).findViewById(R.id.ivShare).performClick();
        Dialog card = waitForDialog(R.id.rlAudioShare);
        assertEquals("Members' masterclass", ((TextView) card.findViewById(R.id.tvAudioTitle)).getText().toString());
        card.dismiss();

        // A thumbnail that fails to load is left out as well.
        openDetail(1).findViewById(R.id.ivShare).performClick();
        // INVISIBLE rather than GONE, so the picture keeps its space in the card.
        assertEquals(View.INVISIBLE, waitForDialog(R.id.rlAudioShare).findViewById(R.id.ivAudioPicture).getVisibility());
    }

    // ------------------------------------------------------------------ J27 the video screen

    @Test
    public void beforeTheVideoLoadsCollectAndShareWaitAndACommentStillPosts() {
        // The network is taken away only for the screen's first load and then restored, so the
        // video data fails to load while later calls reach the store.
        login("13800000001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", 1);
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The failed load is seen through its toast.
        waitFor(() -> "当前无可用网络连接, 请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.ivCollect).performClick();
        activity.findViewById(R.id.ivShare).performClick();
        idle();
        // With no video loaded, the collect view has no tag at all, unlike the Boolean FALSE a
        // loaded video gives; the clicks above left it that way.
        assertNull(activity.findViewById(R.id.ivCollect).getTag());

        // The content root's last child is the bottom bar; the search starts there because rows in
        // the comment list use the same tvComment id.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.tvComment).performClick();
        Dialog input = waitForDialog(R.id.etComment);
        ((EditText) input.findViewById(R.id.etComment)).setText("Posted before the video came.");
        input.findViewById(R.id.tvPublish).performClick();
        IRecyclerView comments = (IRecyclerView) activity.findViewById(R.id.rvComments);
        waitFor(() -> {
            // The list is laid out on every poll, so a newly added row gets a view the text search
            // can find.
            layout(comments);
            return texts(comments, R.id.tvComment).contains("Posted before the video came.");
        });
    }

    @Test
    public void videoScreenShowsTheVideoAndTakesAComment() {
        login("13800000002");
        // openDetail returns once the title is filled and the comment list laid out.
        VideoDetailActivity activity = openDetail(1);
        assertEquals("Ledgers in five minutes", text(activity, R.id.tvTitle));
        IRecyclerView comments = (IRecyclerView) activity.findViewById(R.id.rvComments);
        assertTrue(texts(comments, R.id.tvComment).contains("Good start."));
        // Related videos share the comment list, so their titles are found there under tv_tilte.
        assertTrue(texts(comments, R.id.tv_tilte).contains("Signing by hand"));

        // The bar's tvComment (the rows' comment texts share its id).
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.tvComment).performClick();
        Dialog input = waitForDialog(R.id.etComment);
        ((EditText) input.findViewById(R.id.etComment)).setText("Worth watching twice.");
        input.findViewById(R.id.tvPublish).performClick();
        waitFor(() -> texts(comments, R.id.tvComment).contains("Worth watching twice."));
        // The comment also reached the store, on page 1 of video 1's comments.
        assertTrue(commentsOf(1, 1).toString().contains("Worth watching twice."));
        // Posting a comment also pays a reward, reported in a dialog.
        assertEquals("评论成功", ((TextView) waitForDialog(R.id.tvCoin).findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void sharingTheVideoToWechatEarnsPointsOnceAcrossTheReturn() throws Exception {
        login("13800000001");
        ShareAction.setClientInstalled(true);
        // The controller is kept, not only the activity, so the test can later pause, stop,
        // restart and resume the screen.
        ActivityController<VideoDetailActivity> screen = detail(2);
        VideoDetailActivity activity = screen.get();
        // A related row shared first loses its reward once; the page's own share leaves it as it is.
        View related = rows((ViewGroup) activity.findViewById(R.id.rvComments), "Ledgers in five minutes").get(0);
        // Sharing the related row first sets its remain text, which must be unchanged at the end.
        related.findViewById(R.id.tv_share).performClick();
        waitForDialog(R.id.rlAudioShare).findViewById(R.id.ivQQ).performClick();
        waitForDialog(R.id.tvCoin).dismiss();
        String remain = ((TextView) related.findViewById(R.id.tv_elec)).getText().toString();
        // Measured after the related share, so only the page's own share is counted.
        double before = asset("10001");
        activity.findViewById(R.id.ivShare).performClick();
        Dialog share = waitForDialog(R.id.rlAudioShare);
        // WeChat is in front while the share reports back; then the screen comes back, slowly.
        screen.pause().stop();
        // The share is confirmed while the screen is stopped, as when returning from another app.
        share.findViewById(R.id.ivWeixin).performClick();
        Dialog reward = waitForDialog(R.id.tvCoin);
        assertEquals("分享视频成功", ((TextView) reward.findViewById(R.id.tvText)).getText().toString());
        // Restart and resume are separated by idles so any work posted on the return can run
        // between them.
        screen.restart();
        idleFor(600);
        screen.resume();
        idleFor(600);
        // Time for a second reward request to land, if one went out.
        Thread.sleep(1000);
        idle();
        // Exactly one reward of 500000 landed, so coming back to the screen did not pay it again.
        assertEquals(500000, asset("10001") - before, 0.1);
        assertEquals(remain, ((TextView) related.findViewById(R.id.tv_elec)).getText().toString());
    }

    @Test
    public void playingOffWifiAsksFirstAndOnWifiStartsAtOnce() {
        VideoDetailActivity activity = openDetail(2);
        View cover = activity.findViewById(R.id.flVideoPlayerPre);
        // The cover over the player shows until playback starts.
        assertEquals(View.VISIBLE, cover.getVisibility());
        activity.findViewById(R.id.ivPlayIcon).performClick();
        idle();
        // Off wifi, the play icon first asks with an AlertDialog, and the cover stays.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Confirming with the positive button starts play and hides the cover.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, cover.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network is put in place before a second detail screen opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoDetailActivity onWifi = openDetail(2);
        // On wifi the new screen has no cover, so playback began without asking.
        assertEquals(View.GONE, onWifi.findViewById(R.id.flVideoPlayerPre).getVisibility());
    }

    @Test
    public void collectThenUncollectReturnsTheVideoToTheFavourites() {
        login("13800000001");
        double before = asset("10001");
        VideoDetailActivity activity = openDetail(3);
        View collect = activity.findViewById(R.id.ivCollect);
        // The tag holds the collected state as a Boolean once the video has loaded.
        assertEquals(Boolean.FALSE, collect.getTag());

        collect.performClick();
        waitFor(() -> Boolean.TRUE.equals(collect.getTag()));
        assertTrue(collected("10001").contains(3));
        // Worked number: collecting pays 200000 into the user's asset.
        assertEquals(200000, asset("10001") - before, 0.1);
        // Collecting alone sets no OK result; only the uncollect below does.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        collect.performClick();
        waitFor(() -> Boolean.FALSE.equals(collect.getTag()));
        assertFalse(collected("10001").contains(3));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent names the video that left the favourites.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("videoId", 0));
    }

    @Test
    public void commentsPageOnAndTakeRepliesAndLikes() throws Exception {
        login("13800000001");
        VideoModel model = new VideoModel();
        // Eleven comments by user 10002 on video 2 are added through VideoModel before the screen
        // opens, enough to need more than one page.
        for (int i = 1; i <= 11; i++) {
            CommentRequest request = new CommentRequest();
            request.setCommentType(1);
            request.setDetailId(2);
            request.setAccountId("10002");
            request.setContent("note " + i);
            model.addComment(request);
        }
        VideoDetailActivity activity = openDetail(2);
        IRecyclerView comments = (IRecyclerView) activity.findViewById(R.id.rvComments);
        LoadMoreFooterView footer = (LoadMoreFooterView) comments.getLoadMoreFooterView();
        // The newest comment, note 11, is on the first page.
        assertTrue(texts(comments, R.id.tvComment).contains("note 11"));

        // onLoadMore is called directly instead of by scrolling; the wait ends when the footer
        // leaves LOADING.
        activity.onLoadMore();
        waitFor(() -> footer.getStatus() != LoadMoreFooterView.LoadStatus.LOADING);
        scrollToEnd(comments);
        // The oldest comment appears once the second page is added and the list is scrolled to its
        // end.
        assertTrue(texts(comments, R.id.tvComment).contains("note 1"));
        activity.onLoadMore();
        // A further load finds nothing more and puts the footer in THE_END.
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.THE_END);

        // Position 2 is the first comment row after the two headers.
        comments.scrollToPosition(2);
        layout(comments);
        View first = rows(comments, "note 11").get(0);
        first.findViewById(R.id.ivLike).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The like is stored on the first comment of page 1.
        assertTrue(commentsOf(2, 1).optJSONObject(0).optBoolean("likeStatus"));

        first.findViewById(R.id.ivComment).performClick();
        Dialog input = waitForDialog(R.id.etComment);
        EditText edit = (EditText) input.findViewById(R.id.etComment);
        // The reply hint names the commenter, reader02.
        assertEquals("回复reader02", edit.getHint().toString());
        edit.setText("Thanks for the note.");
        input.findViewById(R.id.tvPublish).performClick();
        // With id 0, every TextView under the list is searched for the reply text.
        waitFor(() -> texts(comments, 0).toString().contains("Thanks for the note."));
        assertTrue(commentsOf(2, 1).optJSONObject(0).toString().contains("Thanks for the note."));
    }

    // ------------------------------------------------------------------ helpers

    private static void login(String phone) {
        // Wraps the checked exception so test methods and helpers can call it without a throws
        // clause.
        try {
            new UserService().login(phone, "123456");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject resultOf(String url) {
        try {
            // The response body is parsed as a JSON object; a failing request or a bad body
            // becomes IllegalStateException.
            return new JSONObject(HttpClient.get(url));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads resultData.detail.asset; a missing object along that path ends in
     * NullPointerException.
     */
    private static double asset(String userId) {
        return resultOf("http://app-server.example/v2/users/" + userId).optJSONObject("resultData")
                .optJSONObject("detail").optDouble("asset");
    }

    private static List<Integer> collected(String userId) {
        // Asks for up to 50 favourites in one page.
        JSONArray rows = resultOf("http://api.example/v2/user/video/collect/my?userId=" + userId + "&pageNo=1&pageSize=50")
                .optJSONArray("resultData");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.optJSONObject(i).optInt("videoId"));
        }
        return ids;
    }

    private static JSONArray commentsOf(int videoId, int pageNo) {
        // The query always asks as user 10001.
        return resultOf("http://api.example/v2/user/video/comment/list?videoId=" + videoId + "&pageNo=" + pageNo + "&userId=10001")
                .optJSONArray("resultData");
    }

    private static VideoDetailActivity openDetail(int videoId) {
        return detail(videoId).get();
    }

    private static ActivityController<VideoDetailActivity> detail(int videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", videoId);
        ActivityController<VideoDetailActivity> screen = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        // Returns only once the title has text, so the video data has loaded when callers read the
        // screen.
        waitFor(() -> text(screen.get(), R.id.tvTitle).length() > 0);
        // A layout pass gives the comment list its visible rows before tests read them.
        layout(screen.get().findViewById(R.id.rvComments));
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the pager's page, once its rows are there. */
    private static IRecyclerView listOf(ViewPager pager, int page) {
        // A one-element array lets the lambda store the list it finds for the return below.
        IRecyclerView[] list = new IRecyclerView[1];
        waitFor(() -> {
            // The page's fragment may not have a view yet, in which case the poll tries again.
            View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            list[0] = root == null ? null : (IRecyclerView) root.findViewById(R.id.rvItem);
            if (list[0] != null) {
                layout(list[0]);
            }
            // A page counts as ready once at least one tv_tilte text is laid out.
            return list[0] != null && !texts(list[0], R.id.tv_tilte).isEmpty();
        });
        return list[0];
    }

    /** Rows of the list whose title ends with the given text. */
    private static List<View> rows(ViewGroup list, String title) {
        waitFor(() -> {
            layout(list);
            return !findRows(list, title).isEmpty();
        });
        // The rows are searched again after the wait, since the views seen inside the lambda are
        // not kept.
        return findRows(list, title);
    }

    private static List<View> findRows(ViewGroup list, String title) {
        List<View> found = new ArrayList<>();
        // Only direct children of the list are checked, so each match is a whole row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows are matched by either tv_tilte or tvComment, so the same helper finds videos
            // and comments.
            for (int id : new int[]{R.id.tv_tilte, R.id.tvComment}) {
                View v = child.findViewById(id);
                // endsWith lets a row match when its text carries a prefix before the title.
                if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(title)) {
                    found.add(child);
                }
            }
        }
        return found;
    }

    /** Text of every TextView under root with this id (any TextView when id is 0). */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // The root itself is included when it is a matching TextView; its children are then walked
        // depth first.
        if (root instanceof TextView && (id == 0 || root.getId() == id)) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    private static void scrollToEnd(IRecyclerView list) {
        // Unlike HomeTest's smooth scroll, this jumps straight to the last item and lays out at
        // once.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
    }

    private static void layout(View view) {
        // A short idle first lets posted work, such as adapter updates, run before measuring.
        idleFor(50);
        // The fixed 480 by 800 size forces a measure and layout pass, which makes the list create
        // and bind the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The latest dialog, once one is showing that holds this view. */
    private static Dialog waitForDialog(int viewId) {
        // The dialog must be showing and hold viewId, so a stale or different latest dialog keeps
        // the wait going.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        // The latest dialog is read again after the wait; assertNotNull gives a clearer failure
        // than a later NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
