/*
 * Robolectric tests that drive the study tab, the article and audio lists, the article screen and
 * the audio player against the store served by the test base, then check the views, started
 * intents, dialogs and toasts. Most tests open a screen with open or studyTab, wait for loaded
 * rows, and find views by their exact text with text and row. The share, reward and collect flows
 * follow the same pattern: click, wait for the latest dialog or a view tag, then assert. Two
 * pieces of state are static and shared between tests: the share-client flag on ShareAction and
 * the http.proxyPort system property. noShareClient resets the first after each test, and
 * answeredByAPage always restores the second.
 */
package com.veldavio.chain.module.study.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.ShareAction;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.study.adapter.AlertsAdapter;
import com.veldavio.chain.module.study.model.ArticleModel;
import com.veldavio.chain.module.study.model.AudioService;
import com.veldavio.chain.module.study.model.entity.AlertsResultFlash;
import com.veldavio.chain.module.study.model.entity.Audio;
import com.veldavio.chain.module.study.model.entity.Comment;
import com.veldavio.chain.util.DecimalUtil;
import com.veldavio.chain.util.TimeUtils;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


/**
 * The study tab (J21 article lists, J23 flash news) and the article (J22), audio list (J24) and
 * audio player (J25) screens, against the backend replacement.
 */
public class StudyTest extends AppTestBase {

    /**
     * Several tests set the share client as installed so that a share goes through to its reward;
     * resetting it here means each test starts without it.
     */
    @After
    public void noShareClient() {
        ShareAction.setClientInstalled(false);
    }

    // ------------------------------------------------------------------ helpers

    static void login() throws Exception {
        // Logs in through the real service call, so the session is filled by the store's answer
        // and not set by hand; tests that collect, comment or share need this first.
        new UserService().login("13800000001", "123456");
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass ties the caller's intent to the given type on the application context, so
        // callers can pass bare intents or intents captured from next. setup() then takes the
        // activity through create, start and resume, so its first loads have already been sent.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The study tab of the app's MainActivity, its categories loaded. */
    private StudyFragment studyTab() {
        // Index 1 asks MainActivity to open on the study tab. The loop keeps the last
        // StudyFragment it finds, and one must exist, because study is dereferenced right after
        // the loop.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("showTabIndex", 1));
        StudyFragment study = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyFragment) {
                study = (StudyFragment) f;
            }
        }
        final ViewPager pager = (ViewPager) study.getView().findViewById(R.id.vpItem);
        // The category list loads asynchronously. The pager has no adapter until it arrives, and
        // this data gives three pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return study;
    }

    private static Fragment page(StudyFragment study, int i) {
        ViewPager pager = (ViewPager) study.getView().findViewById(R.id.vpItem);
        // Jumping without smooth scrolling, then idling, lets the pager create the page before it
        // is asked for it.
        pager.setCurrentItem(i, false);
        idle();
        // Asking the adapter for position i returns the page it already holds for that position,
        // which callers cast to the fragment type they expect.
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /** The TextView showing exactly this text under root, or null. */
    static TextView text(View root, String text) {
        // Does a depth-first, pre-order search for an exact match on the full text. Leading spaces
        // count, as the member-only audio title shows, and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a RecyclerView that holds the view. */
    private static View row(View v) {
        // Climbs the parent chain to the child placed directly in the RecyclerView. The view must
        // sit inside one, or the climb runs out of parents.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static int rows(RecyclerView list) {
        // Reads the adapter's item count less three, with no adapter read as zero. For example, an
        // item count of 5 is read as 2 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 3;
    }

    private static Intent next(Activity activity) {
        // Reads the queue of activities started across the whole application. Each call takes the
        // next entry in that queue, so a test asserts on starts in the order they happened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickInDialog(int id) {
        // Always acts on the most recently created dialog, so callers must open the dialog they
        // mean immediately before this call.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** As waitFor, with the main looper's clock running on (image loads, frames). */
    private static void settle(java.util.function.BooleanSupplier condition) {
        // The limit runs on the wall clock, not on the looper's clock, so a condition that is
        // never met fails after ten seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            // Each pass moves the main looper on by 20 ms, which lets delayed work such as image
            // loads and frame callbacks run between checks.
            idleFor(20);
        }
    }

    /** A finger drags the list down from its top, far enough to refresh, and lets go. */
    private static void pullDown(View list) {
        // All events share one down time, and their event times grow with y. The moves run from y
        // 120 to 400 in steps of 20, which is 15 moves and a drag of 300 px from the touch at 100.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at the last position, 500 ms after it went down, which is what ends the
        // drag and starts the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Lays out the list with this adapter position on screen. */
    private static void show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only requests a position; the 100 ms of looper time lets the layout
        // pass bind that row so text can find it.
        idleFor(100);
    }

    private static TipsDialog waitForReward() {
        // A reward is a TipsDialog that appears after the server answers. Waiting for it to be
        // showing skips any share card that is still the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog && ShadowDialog.getLatestDialog().isShowing());
        return (TipsDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog, int id) {
        // Throws if the dialog has no view with this id, or if that view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A new flash published on the backend replacement (its store, as a test's own call). */
    private static void publishFlash(String title, String time) throws Exception {
        ((ArrayNode) store().get("flashes")).addObject().put("flashId", 9).put("title", title)
                .put("content", title).put("picture", "").put("createTime", time).put("showTime", time)
                .put("remain", 0).put("deadline", "2030-12-31 23:59:59");
    }

    /**
     * Runs the block with every call answered 200 by a page that is not JSON (a gateway's page),
     * then points the calls back at the backend replacement.
     */
    static void answeredByAPage(Runnable block) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below, so the page never
        // collides with the backend.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            // Every path gets a 200 with an HTML body, so a request succeeds at the HTTP level and
            // fails only when its body is parsed as JSON.
            byte[] body = "<html>Sign in to the network</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Pooled connections still lead to the old port, so they are dropped before the switch and
        // every request after it opens a fresh connection to the page.
        HttpClient.getClient().connectionPool().evictAll();
        // The client's calls follow http.proxyPort, so moving this one property sends them all to
        // the page.
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        try {
            block.run();
        } finally {
            // The finally block restores the backend port even when the block's assertion fails.
            // Without it, every later test would get the HTML page.
            System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
            // Connections to the page are dropped before the page stops, so no request afterwards
            // reuses a connection to a closed server.
            HttpClient.getClient().connectionPool().evictAll();
            page.stop(0);
        }
    }

    // ------------------------------------------------------------------ J21

    @Test
    public void studyTabPagesArticleAndFlashCategoriesAndARowOpensTheArticle() {
        // studyTab has already waited for three pages. Page 0 is the flash list, and later pages
        // are article categories.
        StudyFragment study = studyTab();
        ViewPager pager = (ViewPager) study.getView().findViewById(R.id.vpItem);
        assertEquals("快讯", pager.getAdapter().getPageTitle(0));
        assertEquals("入门", pager.getAdapter().getPageTitle(1));
        assertTrue(page(study, 0) instanceof AlertsFragment);

        ArticleListFragment articles = (ArticleListFragment) page(study, 1);
        RecyclerView list = (RecyclerView) articles.getView().findViewById(R.id.rvItem);
        // The first article category has three articles in the store. The idle that follows lays
        // the rows out so their titles can be found.
        waitFor(() -> rows(list) == 3);
        idle();
        row(text(list, "What a ledger is")).performClick();
        // Clicking the row starts the detail screen with the article's id. Here that is article 1.
        Intent intent = next(study.getActivity());
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("articleId", 0));

        // the categories loaded again replace the pages
        PagerAdapter first = pager.getAdapter();
        // loadData fetches the categories again and installs a new adapter. The test compares
        // adapter references, because the page count stays at 3.
        study.loadData();
        waitFor(() -> pager.getAdapter() != first);
        assertEquals(3, pager.getAdapter().getCount());
    }

    /** A row without a thumbnail shares a card without a picture; the next row's card has its picture. */
    @Test
    public void articleAndAudioRowsWithoutAThumbnailOpenTheShareCard() throws Exception {
        login();
        ShareAction.setClientInstalled(true);
        ObjectNode article = (ObjectNode) store().get("articles").get(1);
        article.put("thumb", "");
        ArticleListFragment articles = (ArticleListFragment) page(studyTab(), 1);
        RecyclerView list = (RecyclerView) articles.getView().findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 3);
        idle();
        row(text(list, "Keys and signatures")).findViewById(R.id.tvShare).performClick();
        // Taken straight after the click, this is the share card. Its picture slot is hidden
        // rather than removed when the article has no thumbnail.
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.ivPicture).getVisibility());
        clickInDialog(R.id.ivQQ);
        // Picking a platform with the client installed completes the share. The server then
        // answers with a reward shown in a TipsDialog.
        TipsDialog reward = waitForReward();
        assertEquals("分享文章成功", dialogText(reward, R.id.tvText));
        reward.dismiss();
        row(text(list, "What a ledger is")).findViewById(R.id.tvShare).performClick();
        // The second card must load its picture, so settle keeps the looper clock running until
        // the card is showing.
        settle(card::isShowing);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivPicture).getVisibility());
        card.dismiss();
        article.put("thumb", "http://img.example/article/2.png");

        ObjectNode audio = (ObjectNode) store().get("audios").get(1);
        // Does the same for audio: the audio at index 1 in the store loses its thumbnail, and
        // category 11 then lists two audios.
        audio.put("thumb", "");
        AudioActivity activity = open(AudioActivity.class, new Intent().putExtra("categoryId", 11));
        RecyclerView audios = (RecyclerView) activity.findViewById(R.id.rvItem);
        waitFor(() -> rows(audios) == 2);
        idle();
        row(text(audios, "Keys in plain words")).findViewById(R.id.tvShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The audio list opens a different card layout, which is checked through its own root id.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rlAudioShare));
        audio.put("thumb", "http://img.example/audio/2.png");
    }

    @Test
    public void articleListRefreshesFromPageOneAndAnEmptyLaterPageEndsPaging() {
        // The category on page 2 has two articles on page one of its list.
        ArticleListFragment articles = (ArticleListFragment) page(studyTab(), 2);
        RecyclerView list = (RecyclerView) articles.getView().findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 2);
        LoadMoreFooterView footer = (LoadMoreFooterView) ((com.veldavio.common.irecyclerview.IRecyclerView) list).getLoadMoreFooterView();

        // Calls onLoadMore directly instead of scrolling. The later page comes back empty, so the
        // footer moves to THE_END and the row count stays at 2.
        articles.onLoadMore();
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.THE_END);
        assertEquals(2, rows(list));

        pullDown(list);
        // The refresh reloads from page one. It first hides the footer, which ends the earlier
        // THE_END state, then refills the same two rows.
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.GONE);
        waitFor(() -> rows(list) == 2);
        assertNotNull(text(list, "Consensus explained"));
    }

    // ------------------------------------------------------------------ J22

    @Test
    public void articleShowsItselfTakesACommentAndUncollectingReturnsTheId() throws Exception {
        login();
        ArticleDetailActivity activity = open(ArticleDetailActivity.class, new Intent().putExtra("articleId", 2));
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.rvComments);
        // Article 2 has no comments, so the empty-state view shows once its comments have loaded.
        // That also marks the article as loaded.
        waitFor(() -> activity.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertEquals("Keys and signatures", ((TextView) activity.findViewById(R.id.tvArticleTitle)).getText().toString());
        // trim is there because the content view may carry whitespace around the stored text.
        assertEquals("A private key signs, a public key checks.", ((TextView) activity.findViewById(R.id.tvArticleContent)).getText().toString().trim());

        activity.findViewById(R.id.tvWriteComment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etComment)).setText("Well put");
        clickInDialog(R.id.tvPublish);
        // The new comment appears without a reload. The reward dialog follows, and the empty state
        // is then gone.
        waitFor(() -> rows(comments) == 1);
        assertEquals("评论成功", dialogText(waitForReward(), R.id.tvText));
        assertEquals(View.GONE, activity.findViewById(R.id.llNoData).getVisibility());
        // Reads page one of the article's comments from the server, which shows that the comment
        // was stored and not only drawn.
        assertEquals("Well put", new ArticleModel().getCommentList(2, 1).get(0).getContent());

        activity.findViewById(R.id.ivCollect).performClick();
        // The collect icon records its state in its tag. Clicking twice collects, then uncollects,
        // and each wait follows the server's answer.
        waitFor(() -> Boolean.TRUE.equals(activity.findViewById(R.id.ivCollect).getTag()));
        activity.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> Boolean.FALSE.equals(activity.findViewById(R.id.ivCollect).getTag()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After uncollecting, the screen sets an OK result that carries the article id, so the
        // list that opened it can drop the article.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("articleId", 0));
    }

    @Test
    public void articleRepliesLikesAndSharesForPoints() throws Exception {
        login();
        ArticleDetailActivity activity = open(ArticleDetailActivity.class, new Intent().putExtra("articleId", 1));
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.rvComments);
        // Article 1 already has one comment. Showing adapter position 2 lays out that comment's
        // row.
        waitFor(() -> rows(comments) == 1);
        show(comments, 2);
        assertNotNull(text(comments, "Clear and short, thanks."));
        // a reply to the comment
        row(text(comments, "Clear and short, thanks.")).findViewById(R.id.ivComment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etComment)).setText("Agreed");
        clickInDialog(R.id.tvPublish);
        // A reply is drawn inside the comment's own row, in llReply, so the test counts that row's
        // children instead of the list's rows.
        waitFor(() -> ((ViewGroup) row(text(comments, "Clear and short, thanks.")).findViewById(R.id.llReply)).getChildCount() == 1);
        Comment stored = new ArticleModel().getCommentList(1, 1).get(0);
        assertEquals("Agreed", stored.getCommentReply().get(0).getContent());
        // The reply is addressed to the comment's author, which is the nickname stored with that
        // comment.
        assertEquals("reader02", stored.getCommentReply().get(0).getToNickname());

        // like the comment, then the article
        row(text(comments, "Clear and short, thanks.")).findViewById(R.id.ivLike).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.ivArticleLike).performClick();
        // The article's like count starts at zero here, so a successful like shows one.
        waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tvLikeNum)).getText().toString()));

        // share: the card, a platform, the reward
        ShareAction.setClientInstalled(true);
        activity.findViewById(R.id.tvShare).performClick();
        // The screen may open more than one dialog, so the wait holds until the latest one is the
        // article share card, found by rlShare.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rlShare) != null);
        clickInDialog(R.id.ivQQ);
        assertEquals("分享文章成功", dialogText(waitForReward(), R.id.tvText));
    }

    /** Likes the comment with an answer that is not JSON: the request fails with a notice. */
    private static void likeAnsweredByAPage(Activity activity, String comment) throws Exception {
        // Waits for the single comment and lays out its row first, so the like view exists before
        // the requests are switched to the page.
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.rvComments);
        waitFor(() -> rows(comments) == 1);
        show(comments, 2);
        View like = row(text(comments, comment)).findViewById(R.id.ivLike);
        answeredByAPage(() -> {
            // Only the like request runs while the page answers. The wait is inside the block, so
            // the failure toast arrives before the backend is restored.
            like.performClick();
            waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void aCommentLikeAnsweredByAPageThatIsNotJsonFailsWithANotice() throws Exception {
        // The player on the audio screen needs media info for audio 1 to prepare, or that screen
        // would not reach its playing state.
        knowsAudio(1, 600);
        login();
        // Adds an audio comment on audio 1 with empty likes and replies. This gives the audio
        // screen exactly one comment row to like.
        ObjectNode said = ((ArrayNode) store().get("comments")).addObject().put("commentId", 50).put("kind", "AUDIO").put("targetId", 1)
                .put("userId", "10002").put("nickname", "reader02").put("content", "Worth a listen").put("createTime", "2024-04-07 09:00:00");
        said.putArray("likes");
        said.putArray("commentReply");
        likeAnsweredByAPage(open(ArticleDetailActivity.class, new Intent().putExtra("articleId", 1)), "Clear and short, thanks.");
        // Clears the toast record so the audio screen's wait cannot be met by the article's
        // earlier failure toast.
        ShadowToast.reset();
        AudioDetailActivity audio = open(AudioDetailActivity.class, new Intent().putExtra("audioId", 1).putExtra("typeId", 11));
        // The audio screen shows its position once the category's playlist has loaded. Only then
        // are its comments there to like.
        waitFor(() -> "1/2".equals(((TextView) audio.findViewById(R.id.tvPlayPos)).getText().toString()));
        likeAnsweredByAPage(audio, "Worth a listen");
    }

    // ------------------------------------------------------------------ J23

    @Test
    public void flashNewsShowsTheDayPollsForNewOnesAndRefreshesOnTheBadgeAndTheNotice() throws Exception {
        AlertsFragment alerts = (AlertsFragment) page(studyTab(), 0);
        View root = alerts.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rvItem);
        // The flash list starts with three flashes, and the header shows the day taken from them.
        waitFor(() -> rows(list) == 3);
        assertEquals("2024.04.10  星期三", ((TextView) root.findViewById(R.id.tv_week_one)).getText().toString());

        // The far-later time makes this flash newer than every listed one, so the check for new
        // flashes counts it.
        publishFlash("Late news", "2099-01-01 00:00:00");
        // Lets a minute of looper time pass so the periodic check for new flashes runs and shows
        // the badge.
        idleFor(60000);
        TextView badge = (TextView) root.findViewById(R.id.tvNewMessage);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1条新快讯", badge.getText().toString());

        // Clicking the badge refreshes the list. The new flash is added as a fourth row.
        badge.performClick();
        // the refresh hides the badge at once (a poll still under way may show it again later)
        waitFor(() -> badge.getVisibility() == View.GONE);
        waitFor(() -> rows(list) == 4);

        publishFlash("Later news", "2099-01-02 00:00:00");
        // The local broadcast makes the fragment refresh at once, without waiting for a poll,
        // which gives the fifth row.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(AlertsFragment.ACTION_ALERT_NOTIFY));
        waitFor(() -> rows(list) == 5);

        // a poll answered by a page that is not JSON fails with a notice
        answeredByAPage(() -> {
            // Another minute starts the next poll. This time the answer is HTML, and the poll ends
            // in the failure toast.
            idleFor(60000);
            waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void flashShareEarnsPointsAndLowersWhatRemains() throws Exception {
        login();
        AlertsFragment alerts = (AlertsFragment) page(studyTab(), 0);
        RecyclerView list = (RecyclerView) alerts.getView().findViewById(R.id.rvItem);
        // The flash list holds at least three rows. The short idle lays them out, so the flash's
        // share view can be clicked.
        waitFor(() -> rows(list) >= 3);
        idleFor(100);
        ShareAction.setClientInstalled(true);
        row(text(list, "Market opens calm")).findViewById(R.id.tvShare).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(R.id.ivWeixin);
        TipsDialog reward = waitForReward();
        assertEquals("分享快讯成功", dialogText(reward, R.id.tvText));
        // The reward dialog shows the points earned in tvCoin, as text that the server's answer
        // determines.
        assertEquals("0.3", dialogText(reward, R.id.tvCoin));
        idleFor(100);
        // After the share, the row shows the flash's lowered remaining amount, formatted by
        // DecimalUtil.formatSixDecimals.
        assertNotNull(text(list, "剩余" + DecimalUtil.formatSixDecimals(700000) + "ELEC"));
    }

    /** AlertsAdapter counts down to a flash's deadline, and not at all past it. */
    @Test
    public void alertsAdapterCountsDownToTheDeadline() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AlertsResultFlash past = new AlertsResultFlash();
        past.setCreateTime("2024-04-10 09:00:00");
        // One deadline lies a minute before the current time and the other an hour after it, both
        // measured with TimeUtils.currentTime, so each is relative to the clock the adapter uses.
        past.setDeadline(format.format(new Date(TimeUtils.currentTime() - 60000)));
        AlertsResultFlash soon = new AlertsResultFlash();
        soon.setCreateTime("2024-04-10 09:00:00");
        soon.setDeadline(format.format(new Date(TimeUtils.currentTime() + 3600000)));
        AlertsAdapter adapter = new AlertsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(past, soon));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        AlertsAdapter.AlertViewHolder pastRow = (AlertsAdapter.AlertViewHolder) adapter.onCreateViewHolder(parent, 0);
        AlertsAdapter.AlertViewHolder soonRow = (AlertsAdapter.AlertViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(pastRow, 0);
        // Binding starts each row's countdown. The idle lets the first tick write the text.
        adapter.onBindViewHolder(soonRow, 1);
        idle();
        // A deadline already passed gets no countdown, so its text stays empty.
        assertEquals("", pastRow.elecMoneyText.getText().toString());
        // An hour ahead, less the moment spent binding, leaves 59 whole minutes, so the text
        // begins with this prefix and the seconds follow. The message shows the actual text.
        assertTrue(soonRow.elecMoneyText.getText().toString(), soonRow.elecMoneyText.getText().toString().startsWith("0:0;59:"));
        // Stops the countdowns that binding started, so their ticks do not run on after the test.
        adapter.cancelTimers();
    }

    // ------------------------------------------------------------------ J24

    @Test
    public void audioCategoryPlaysAllAndReverses() {
        AudioActivity activity = open(AudioActivity.class, new Intent().putExtra("categoryId", 11));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 2);
        // The list shows a header above the audios. Category 11 holds two audios.
        assertNotNull(text(list, "每日一听"));

        // Play all starts the player at position 0 with the first audio and the whole list passed
        // as a Serializable extra.
        text(list, "全部播放").performClick();
        Intent intent = next(activity);
        assertEquals(AudioDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("playPos", -1));
        assertEquals(1, intent.getIntExtra("audioId", 0));
        assertEquals(2, ((List<?>) intent.getSerializableExtra("listAudio")).size());

        // The order toggle reverses the list and flips its label. After that, audio 2 is first, so
        // clicking it starts the player at position 0.
        text(list, "正序").performClick();
        idle();
        assertNotNull(text(list, "倒序"));
        row(text(list, "Keys in plain words")).performClick();
        intent = next(activity);
        assertEquals(2, intent.getIntExtra("audioId", 0));
        assertEquals(0, intent.getIntExtra("playPos", -1));
        assertEquals(2, ((Audio) ((List<?>) intent.getSerializableExtra("listAudio")).get(0)).getAudioId());
    }

    @Test
    public void audioCategoryThatFailsToLoadHasNothingToReverse() {
        // Category 99 fails to load, which ends in the failure toast and leaves the list with no
        // audios.
        AudioActivity activity = open(AudioActivity.class, new Intent().putExtra("categoryId", 99));
        waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(100);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvItem);
        // With nothing loaded, the order toggle does nothing, so its label does not flip.
        text(list, "正序").performClick();
        assertNotNull(text(list, "正序"));
    }

    @Test
    public void memberOnlyAudioAsksToLogInThenForMembership() throws Exception {
        AudioActivity activity = open(AudioActivity.class, new Intent().putExtra("categoryId", 12));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 1);
        // The title is matched with its leading spaces as drawn. Without a login, a member-only
        // audio starts the login screen.
        row(text(list, "       A builder's week")).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        login();
        row(text(list, "       A builder's week")).performClick();
        Intent intent = next(activity);
        assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());
        // Once logged in, the audio sends the user to the membership page. The URL passed in adH5
        // carries user id 10001.
        assertEquals("http://h5.app.example/#/vip?userId=10001", intent.getStringExtra("adH5"));

        // Play all starts with the same audio: the player sends to the VIP page too, and closes.
        text(list, "全部播放").performClick();
        // The intent that Play all started is opened as the player. Its first audio is
        // member-only, so the player starts the membership page and finishes.
        AudioDetailActivity player = open(AudioDetailActivity.class, next(activity));
        assertTrue(player.isFinishing());
        assertEquals(AdvertisementActivity.class.getName(), next(player).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ J25

    private static void knowsAudio(int id, int seconds) {
        // Registers the media for the audio's URL, built from its id, with a duration of seconds ×
        // 1000 ms and no preparation delay. For example, knowsAudio(1, 600) gives 600000 ms, which
        // the player shows as 10:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/" + id + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    @Test
    public void audioPlaysMovesThroughItsPlaylistAndUncollectingReturnsTheId() throws Exception {
        knowsAudio(1, 600);
        knowsAudio(2, 540);
        login();
        Audio one = new Audio();
        one.setAudioId(1);
        Audio two = new Audio();
        two.setAudioId(2);
        // Passing a list and a start position makes the player use that playlist, and audio 1
        // starts at position 0.
        AudioDetailActivity activity = open(AudioDetailActivity.class, new Intent().putExtra("audioId", 1)
                .putExtra("listAudio", (Serializable) java.util.Arrays.asList(one, two)).putExtra("playPos", 0).putExtra("typeId", 11));
        TextView play = (TextView) activity.findViewById(R.id.tvPlay);
        // The play button's label switches once playback starts, so the wait ends when audio 1 is
        // prepared and playing.
        waitFor(() -> "暂停".equals(play.getText().toString()));
        assertEquals("Why ledgers matter", ((TextView) activity.findViewById(R.id.tvAudioTitle)).getText().toString());
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tvPlayPos)).getText().toString());
        // A click while playing pauses playback, and the label switches back straight away.
        play.performClick();
        assertEquals("播放", play.getText().toString());

        // Next moves to the second entry of the playlist. The title changes once audio 2's details
        // load, and the position then reads 2/2.
        activity.findViewById(R.id.tvNext).performClick();
        waitFor(() -> "Keys in plain words".equals(((TextView) activity.findViewById(R.id.tvAudioTitle)).getText().toString()));
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tvPlayPos)).getText().toString());

        activity.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> Boolean.TRUE.equals(activity.findViewById(R.id.ivCollect).getTag()));
        activity.findViewById(R.id.ivCollect).performClick();
        waitFor(() -> Boolean.FALSE.equals(activity.findViewById(R.id.ivCollect).getTag()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Uncollecting sets an OK result that carries the audio now playing, which is audio 2
        // after the move.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("audioId", 0));
    }

    @Test
    public void audioOpenedWithoutAPlaylistLoadsItsCategoryAndTakesCommentsAndShares() throws Exception {
        knowsAudio(2, 540);
        login();
        // With no list passed, the player loads category 11 itself and finds audio 2 in it. The
        // position 2/2 shows that the load has finished.
        AudioDetailActivity activity = open(AudioDetailActivity.class, new Intent().putExtra("audioId", 2).putExtra("typeId", 11));
        waitFor(() -> "2/2".equals(((TextView) activity.findViewById(R.id.tvPlayPos)).getText().toString()));
        // Audio 2 has no comments, so the empty state shows. The new comment is then the only row.
        waitFor(() -> activity.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);

        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.rvComments);
        activity.findViewById(R.id.tvWriteComment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etComment)).setText("Good listen");
        clickInDialog(R.id.tvPublish);
        waitFor(() -> rows(comments) == 1);
        // Reads the audio's comments from the server to confirm the comment was stored.
        assertEquals("Good listen", new AudioService().getCommentList(2, 1).get(0).getContent());

        ShareAction.setClientInstalled(true);
        activity.findViewById(R.id.tvShare).performClick();
        // The wait holds until the latest dialog is the audio share card, found by rlAudioShare,
        // before a platform is picked.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rlAudioShare) != null);
        clickInDialog(R.id.ivSina);
        assertEquals("分享音频成功", dialogText(waitForReward(), R.id.tvText));
    }
}
