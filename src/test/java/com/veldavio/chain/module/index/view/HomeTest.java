/*
 * Drives the home tab end to end: each test edits the JSON tables from store() before opening
 * screens, opens MainActivity, finds its IndexFragment, then clicks rows, banners and dialogs and
 * reads the next started Intent from the shadow activity. Logins go through UserService against
 * the same store. openHome must run before the helpers that read main.
 */
package com.veldavio.chain.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.module.study.view.AudioActivity;
import com.veldavio.chain.module.study.view.AudioDetailActivity;
import com.veldavio.chain.util.TipsDialog;
import com.veldavio.chain.util.UserSession;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.SharedPrefsManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab and what it opens, started through MainActivity against the backend replacement:
 * the feed and its links (J12), the member gate (J19), the daily sign-in (J13), sharing a card for
 * points (J14), the unread-message badge from a push (J5) and system messages (J16).
 */
public class HomeTest extends AppTestBase {

    /**
     * Returns a named table of the store as an ArrayNode, so tests can add, remove or edit rows
     * before a screen loads them.
     */
    private static ArrayNode table(String name) throws Exception {
        return (ArrayNode) store().get(name);
    }

    /** Rows of an IRecyclerView (it adds two headers and a footer). */
    private static int rows(IRecyclerView list) {
        // Worked number: 13 adapter items give 10 message rows.
        return list.getAdapter().getItemCount() - 3;
    }

    /**
     * Set by openHome and used by clickOpens and the tab checks, so tests that click must open
     * home first.
     */
    private MainActivity main;

    /** Opens the app on its home tab and waits for the feed. */
    private IndexFragment openHome() {
        // setup() takes the activity through to resumed, which attaches the pager's fragments so
        // the loop can find the home one.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndexFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) {
                home = (IndexFragment) f;
            }
        }
        ListView articles = home.getView().findViewById(R.id.lvArticle);
        // The stored feed has three articles; waiting on both the adapter count and the laid-out
        // children means getChildAt(0) to getChildAt(2) return rows in the tests.
        waitFor(() -> articles.getAdapter().getCount() == 3 && articles.getChildCount() == 3);
        return home;
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(IRecyclerView list) {
        // Smooth scrolling runs over time, so idleFor(3000) gives it room to reach the last item
        // before the test goes on.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(3000);
    }

    /**
     * The generic return lets callers assign straight to ListView, TextView and other types
     * without a cast; a wrong type fails with ClassCastException at the call site.
     */
    private static <V extends View> V find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Row i of the list j of a home block (audio or video categories). */
    private static View nestedRow(Fragment f, int blockId, int j, int listId, int i) {
        // Row j of the outer block list holds its own inner ListView under listId, and i indexes
        // that inner list's children, so both levels must already be laid out.
        ListView block = find(f, blockId);
        return ((ListView) block.getChildAt(j).findViewById(listId)).getChildAt(i);
    }

    /** Clicks a view and returns the activity it started. */
    private Intent clickOpens(View v, Class<?> screen) {
        v.performClick();
        idle();
        // getNextStartedActivity also consumes the recorded intent, so each clickOpens checks only
        // the activity started by this click.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * All logins in this class use the password 123456 and happen before the screens that need
     * them are opened or clicked.
     */
    private static void login(String phone) throws Exception {
        new UserService().login(phone, "123456");
    }

    /**
     * Returns the first TipsDialog still showing, or null, so waitFor can poll until a reward
     * appears.
     */
    private static TipsDialog shownReward() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipsDialog && d.isShowing()) {
                return (TipsDialog) d;
            }
        }
        return null;
    }

    @Test
    public void j12HomeFeedShowsTheReplacementsBlocksAndEachLinkOpensItsScreen() throws Exception {
        // The stored banners are replaced by seven, one per pictureType, each pointing at target 2
        // and the same url, so the expected extras below are all 2, that url or true.
        ArrayNode banners = table("banners");
        banners.removeAll();
        for (String type : new String[]{"ARTICLE", "AUDIO", "ACTIVITY", "INVITE", "SELL", "LEARN_TYPE", "VIDEO"}) {
            banners.addObject().put("thumb", "http://img.example/banner.png").put("pictureType", type)
                    .put("targetId", 2).put("url", "http://web.example/#/act").put("content", "<p>event</p>");
        }
        IndexFragment home = openHome();
        assertEquals("What a ledger is", ((TextView) ((ListView) find(home, R.id.lvArticle)).getChildAt(0)
                .findViewById(R.id.tvArticle)).getText().toString());
        assertEquals("每日一听", ((TextView) ((ListView) find(home, R.id.lvAudioCategory)).getChildAt(0)
                .findViewById(R.id.tvAudioCategory)).getText().toString());
        assertEquals("Signing by hand", ((TextView) nestedRow(home, R.id.lvVideoCategory, 0, R.id.lvVideo, 1)
                .findViewById(R.id.tv_tilte)).getText().toString());
        assertEquals("快讯", ((TextView) ((GridView) find(home, R.id.gvMenu)).getChildAt(0)
                .findViewById(R.id.tvMenu)).getText().toString());
        assertEquals("0", ((TextView) find(home, R.id.tvTotalAssets)).getText().toString());

        BGABanner banner = find(home, R.id.bgaBanner);
        assertEquals(7, banner.getItemCount());
        // The banner's first child is taken as its pager; setCurrentItem without smooth scroll
        // puts each banner page in place before it is clicked.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The three arrays run in step with the banner types: index i gives the screen, the extra
        // name and its value for the ith type, and null marks SELL, which starts no screen.
        Class<?>[] screens = {ArticleDetailActivity.class, AudioDetailActivity.class, AdvertisementActivity.class,
                LoginActivity.class, null, AudioActivity.class, VideoDetailActivity.class};
        String[] extras = {"articleId", "audioId", "adH5", "isFromDetail", null, "categoryId", "videoId"};
        Object[] values = {2, 2, "http://web.example/#/act", true, null, 2, 2};
        for (int i = 0; i < screens.length; i++) {
            pages.setCurrentItem(i, false);
            idle();
            if (screens[i] == null) {
                banner.getItemView(i).performClick();
                // SELL sends an updateTab broadcast instead of starting an activity; the last
                // broadcast the application recorded is that one, carrying pos 2.
                List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                Intent tab = sent.get(sent.size() - 1);
                assertEquals("updateTab", tab.getAction());
                assertEquals(2, tab.getIntExtra("pos", -1));
                continue;
            }
            Intent opened = clickOpens(banner.getItemView(i), screens[i]);
            assertEquals(values[i], opened.getExtras().get(extras[i]));
        }
        // The second menu icon opens AudioActivity with categoryId 11; the third opens
        // VideoActivity.
        assertEquals(Integer.valueOf(11), clickOpens(((GridView) find(home, R.id.gvMenu)).getChildAt(1), AudioActivity.class)
                .getExtras().get("categoryId"));
        clickOpens(((GridView) find(home, R.id.gvMenu)).getChildAt(2), VideoActivity.class);
        assertEquals(Integer.valueOf(1), clickOpens(((ListView) find(home, R.id.lvArticle)).getChildAt(0), ArticleDetailActivity.class)
                .getExtras().get("articleId"));
        // The second audio row of the first category opens the detail with its position 1, type 11
        // and the whole category list of two.
        Intent audio = clickOpens(nestedRow(home, R.id.lvAudioCategory, 0, R.id.lvAudio, 1), AudioDetailActivity.class);
        assertEquals(2, audio.getIntExtra("audioId", 0));
        assertEquals(1, audio.getIntExtra("playPos", 0));
        assertEquals(11, audio.getIntExtra("typeId", 0));
        assertEquals(2, ((List<?>) audio.getSerializableExtra("listAudio")).size());
        assertEquals(1, clickOpens(nestedRow(home, R.id.lvVideoCategory, 0, R.id.lvVideo, 0), VideoDetailActivity.class)
                .getIntExtra("videoId", 0));
        // The flash icon turns the app to the study tab.
        ((GridView) find(home, R.id.gvMenu)).getChildAt(0).performClick();
        idle();
        // The first menu icon starts no activity, so the check reads which tab MainActivity's
        // pager now shows.
        ViewPager tabs = main.findViewById(R.id.vpMain);
        assertEquals("StudyFragment", ((FragmentTitleAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem())
                .getClass().getSimpleName());
    }

    @Test
    public void j19MemberOnlyRowsSendToLoginThenToTheMembershipPage() throws Exception {
        IndexFragment home = openHome();
        // The first row of the second video block is a member-only video, marked by ivVIP.
        View memberVideo = nestedRow(home, R.id.lvVideoCategory, 1, R.id.lvVideo, 0);
        assertEquals(View.VISIBLE, memberVideo.findViewById(R.id.ivVIP).getVisibility());
        // Before login, the row opens LoginActivity with isFromDetail true.
        assertTrue(clickOpens(memberVideo, LoginActivity.class).getBooleanExtra("isFromDetail", false));

        login("13800000001");
        // Once logged in as user 10001, member rows open the membership web page, whose url
        // carries that user id and whose title comes from str_vip_coin.
        Intent vip = clickOpens(nestedRow(home, R.id.lvAudioCategory, 1, R.id.lvAudio, 0), AdvertisementActivity.class);
        assertEquals("http://web.example/#/vip?userId=10001", vip.getStringExtra("adH5"));
        assertEquals(main.getString(R.string.str_vip_coin), vip.getStringExtra("title"));
        clickOpens(nestedRow(home, R.id.lvVideoCategory, 1, R.id.lvVideo, 0), AdvertisementActivity.class);
    }

    @Test
    public void j13DailySignInShowsTheWeekAndTheRewardAndASecondOneIsRefused() throws Exception {
        // Logging in before openHome lets the home tab read this user's sign state when it loads.
        login("13800000002");
        IndexFragment home = openHome();
        TextView sign = find(home, R.id.tvSign);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        Dialog week = ShadowDialog.getLatestDialog();
        GridView days = (GridView) week.findViewById(R.id.gvSign);
        assertEquals(7, days.getAdapter().getCount());
        // getView is called straight on the adapter, so the seventh day can be read without the
        // grid laying it out.
        View day7 = days.getAdapter().getView(6, null, days);
        assertEquals("7天", ((TextView) day7.findViewById(R.id.tvDay)).getText().toString());
        // Day 7 carries a reward of +3 in the week table.
        assertEquals("+3", ((TextView) day7.findViewById(R.id.tvGetCoin)).getText().toString());
        TextView signButton = (TextView) week.findViewById(R.id.tvDialogSign);
        assertEquals("立即签到", signButton.getText().toString());
        signButton.performClick();
        // The sign-in request runs off the main thread, so the test waits for the reward dialog.
        waitFor(() -> shownReward() != null);
        assertEquals("签到成功", ((TextView) shownReward().findViewById(R.id.tvText)).getText().toString());
        assertFalse(week.isShowing());
        assertEquals("已签到", sign.getText().toString());
        // The user held in UserSession now counts one signed day.
        assertEquals(1, UserSession.getInstance().getUser().getDetail().getSignDay());

        sign.performClick();
        // Reopening the week dialog shows the button with the success text; a second click is
        // refused by the store and ends in a toast.
        assertEquals("签到成功", signButton.getText().toString());
        signButton.performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j14SharingAnArticleCardEarnsItsPoints() throws Exception {
        login("13800000001");
        IndexFragment home = openHome();
        ((ListView) find(home, R.id.lvArticle)).getChildAt(1).findViewById(R.id.tvShare).performClick();
        // The share card is told apart by rlShare, since another dialog may be the latest one
        // while it loads.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rlShare) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Keys and signatures", ((TextView) card.findViewById(R.id.tvShareTitle)).getText().toString());
        assertEquals("10", ((TextView) card.findViewById(R.id.tvElec)).getText().toString());
        // setClientInstalled(true) lets the share go through as if the client app were present;
        // the finally block resets it so later tests see no client.
        ShareAction.setClientInstalled(true);
        try {
            card.findViewById(R.id.ivQQ).performClick();
        } finally {
            ShareAction.setClientInstalled(false);
        }
        waitFor(() -> shownReward() != null);
        assertEquals("分享文章成功", ((TextView) shownReward().findViewById(R.id.tvText)).getText().toString());
        assertFalse(card.isShowing());
        // The store is read directly to check that the reward reached user 10001's record.
        JsonNode user = null;
        for (JsonNode u : table("users")) {
            if ("10001".equals(u.path("detail").path("userId").asText())) {
                user = u;
            }
        }
        // Worked number: the stored asset of 25600000 plus a share reward of 500000 gives
        // 26100000.
        assertEquals(25600000 + 500000, user.path("detail").path("asset").asLong());
    }

    @Test
    public void j14ACardWithoutAThumbnailOpensItsShareCardAsWell() throws Exception {
        // Each entry names a table, its id field and the id whose thumb is removed: article 3 and
        // video 2.
        for (String[] item : new String[][]{{"articles", "articleId", "3"}, {"videos", "videoId", "2"}}) {
            for (JsonNode row : table(item[0])) {
                if (item[2].equals(row.path(item[1]).asText())) {
                    ((ObjectNode) row).remove("thumb");
                }
            }
        }
        login("13800000001");
        IndexFragment home = openHome();
        ((ListView) find(home, R.id.lvArticle)).getChildAt(2).findViewById(R.id.tvShare).performClick();
        // The share card for the thumbless article still opens at once and carries the article's
        // title.
        Dialog article = ShadowDialog.getLatestDialog();
        assertTrue(article.isShowing());
        assertEquals("Blocks in a chain", ((TextView) article.findViewById(R.id.tvShareTitle)).getText().toString());
        article.dismiss();
        // The video row uses tv_share, and its card shows the title in tvAudioTitle rather than
        // tvShareTitle.
        nestedRow(home, R.id.lvVideoCategory, 0, R.id.lvVideo, 1).findViewById(R.id.tv_share).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertEquals("Signing by hand", ((TextView) video.findViewById(R.id.tvAudioTitle)).getText().toString());
    }

    @Test
    public void j5ASystemMessagePushShowsTheUnreadBadge() throws Exception {
        login("13800000001");
        IndexFragment home = openHome();
        // tvUnreadMsg starts hidden for this user.
        View badge = find(home, R.id.tvUnreadMsg);
        assertEquals(View.GONE, badge.getVisibility());
        // A JPush custom message whose extra JSON has type SYSTEM is what marks a system notice
        // arriving.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"SYSTEM\"}");
        main.sendBroadcast(push);
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The flag is kept per user, under hasSystemMsg followed by the user id 10001.
        assertTrue(SharedPrefsManager.getInstance().getBoolean("hasSystemMsg10001", false));
    }

    @Test
    public void j16SystemMessagesPageOnAndAnEmptyListShowsTheEmptyView() throws Exception {
        ArrayNode messages = table("messages");
        // Ten notices are added to the stored messages; with the two already there the list totals
        // 12, which comes as a first page of 10 and a second of 2.
        for (int i = 0; i < 10; i++) {
            messages.addObject().put("title", "Notice " + i).put("content", "Body " + i).put("createTime", "2024-04-09 08:00:00");
        }
        new UserService().login("13800000001", "123456");
        // The flag is set true so the check below can show that opening the screen clears it.
        SharedPrefsManager.getInstance().putBoolean("hasSystemMsg10001", true);
        MessageInformActivity screen = Robolectric.buildActivity(MessageInformActivity.class).setup().get();
        // Reading with a default of true means only a stored false passes.
        assertFalse(SharedPrefsManager.getInstance().getBoolean("hasSystemMsg10001", true));
        IRecyclerView list = (IRecyclerView) screen.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 10);
        // Position 2 is the first message row, after the two headers; it holds a message already
        // in the store, ahead of the ten added ones.
        assertEquals("Welcome", ((TextView) list.getLayoutManager().findViewByPosition(2)
                .findViewById(R.id.tv_message_form)).getText().toString());
        // Scrolled to its end, the list asks for the second page, added under the first; a third,
        // empty page ends the list.
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        scrollToEnd(list);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.THE_END);
        assertEquals(12, rows(list));
        // At the end, scrolling there again asks for nothing; a refresh pages on again.
        scrollToEnd(list);
        assertEquals(LoadMoreFooterView.LoadStatus.THE_END, footer.getStatus());
        // onRefresh reloads from the first page, so the count drops back to 10 and the end state
        // is cleared.
        screen.onRefresh();
        waitFor(() -> rows(list) == 10);
        // Going back to the top and idling before scrolling to the end again makes that scroll a
        // new arrival at the end.
        list.scrollToPosition(0);
        idleFor(500);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);

        // With the messages table emptied, a refresh hides the list and shows tvNoRecord.
        messages.removeAll();
        screen.onRefresh();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoRecord).getVisibility());
    }
}
