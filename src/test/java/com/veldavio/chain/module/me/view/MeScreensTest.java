/*
 * Drives the Me tab and the screens it opens against the backend data held by the base class. Each
 * test seeds state through direct HTTP calls or store() edits, starts activities as the app would,
 * and asserts on views and backend replies. A small set of private helpers finds rows and check
 * boxes: findText and shownChecks walk the whole decor view tree and keep only shown views. settle
 * idles so layout catches up before each lookup. row climbs to the RecyclerView child, so a row
 * can be clicked or its box found from any text inside it.
 */
package com.veldavio.chain.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.me.model.entity.User;
import com.veldavio.chain.module.newretail.view.NewRetailDetailActivity;
import com.veldavio.chain.util.ReviewStatusStore;
import com.veldavio.chain.util.UserSession;
import com.veldavio.chain.widget.CommonX5WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab (J42) and my orders from it (J32), favourites (J48), my comments (J49) and the asset
 * records (J15), started as the app starts them, against the backend replacement.
 */
public class MeScreensTest extends AccountTestSupport {

    /**
     * Base for the direct backend calls the tests make to seed or verify data without going
     * through a screen.
     */
    private static final String API = "http://api.example";

    /** J42: the dashboard shows the user the backend holds, and its rows open their screens. */
    @Test
    public void meTabShowsTheUserAndOpensItsScreens() throws Exception {
        // Logging in before MainActivity is set up puts user 10002 in the session, which the asset
        // intent below must carry.
        login("13800000002", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, R.string.tab_me).performClick();
        // The Me page's views live in the activity window, so its root lets the View-based text()
        // helper reach them.
        View me = main.findViewById(R.id.tvNickname).getRootView();
        // The dashboard fills in after the user request answers, so the nickname is awaited before
        // the other fields are read.
        waitFor(() -> "reader02".equals(text(me, R.id.tvNickname)));
        assertEquals("超级钻石节点", text(me, R.id.tvLevelName));
        assertEquals(main.getString(R.string.str_user_verify_succ), text(me, R.id.tvIdentity));
        assertEquals("8", text(me, R.id.tvTotalMoney));
        // The expected pair is 8 in total assets and 4 after the worth prefix; the asset-record
        // test below pairs 10 with 5 in the same way.
        assertEquals(main.getString(R.string.str_about_worth) + "4", text(me, R.id.tvRmb));
        assertEquals(View.GONE, me.findViewById(R.id.tvLevelCooperation).getVisibility());
        assertTrue(text(me, R.id.tvInviteDes).endsWith("的10%分成"));
        waitFor(() -> me.findViewById(R.id.tvGetCoin).getVisibility() == View.VISIBLE);

        ShadowActivity shadow = shadowOf(main);
        me.findViewById(R.id.rlCollection).performClick();
        assertEquals(MyFavoriteActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.rlComments).performClick();
        assertEquals(MyCommentsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.tvTotalMoney).performClick();
        Intent asset = shadow.getNextStartedActivity();
        assertEquals(AssetRecordActivity.class.getName(), asset.getComponent().getClassName());
        // The User extra is deserialised from the intent and compared by id with the logged-in
        // user.
        assertEquals("10002", ((User) asset.getSerializableExtra("user")).getDetail().getUserId());
        // J32: my orders open the shop's order list for this user
        me.findViewById(R.id.rlOrder).performClick();
        Intent orders = shadow.getNextStartedActivity();
        assertEquals(NewRetailDetailActivity.class.getName(), orders.getComponent().getClassName());
        // The order-list address must carry this user's id, 10002, as its token query parameter.
        assertEquals("http://192.168.2.26:8080/WebApi/H5Shop/pages/orderlist/orderlist.html?token=10002",
                orders.getStringExtra("adH5"));
        NewRetailDetailActivity orderList = open(NewRetailDetailActivity.class, orders);
        assertEquals(View.VISIBLE, orderList.findViewById(R.id.lyHeader).getVisibility());
        // CommonX5WebView wraps an Android WebView; getView() is cast so the Robolectric shadow
        // can report the last loaded URL.
        assertEquals(orders.getStringExtra("adH5"), shadowOf((android.webkit.WebView)
                ((CommonX5WebView) orderList.findViewById(R.id.webView)).getView()).getLastLoadedUrl());
    }

    /** Signing in from Me earns the first day's points, marks the day signed and raises the assets. */
    @Test
    public void signingInFromMeEarnsPoints() throws Exception {
        login("13800000001", "123456");
        // The showTabIndex extra opens MainActivity directly on Me, unlike the tab click used in
        // the first test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showTabIndex", MainActivity.TAB_ME)).setup().get();
        View me = main.findViewById(R.id.tvNickname).getRootView();
        waitFor(() -> "learner01".equals(text(me, R.id.tvNickname)));
        String before = text(me, R.id.tvTotalMoney);
        me.findViewById(R.id.tvSign).performClick();
        idle();
        // The sign button inside the dialog, not the one on the page, sends the sign-in.
        View dialogSign = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogSign);
        dialogSign.performClick();
        // Both the label and the total must have changed, so the equality check below reads
        // settled values.
        waitFor(() -> main.getString(R.string.str_index_already_sign_in).equals(text(me, R.id.tvSign))
                && !before.equals(text(me, R.id.tvTotalMoney)));
        // The old total plus one, with trailing zeros stripped: for example "8" becomes "9", and
        // "8.0" gives 9.0, printed as "9".
        assertEquals(new java.math.BigDecimal(before).add(java.math.BigDecimal.ONE).stripTrailingZeros().toPlainString(),
                text(me, R.id.tvTotalMoney));
        assertTrue(UserSession.getInstance().getUser().getDetail().isSignStatus());
    }

    /** J48: favourites list, edit mode, select all and remove; the backend forgets them too. */
    @Test
    public void favouritesSelectAllAndRemove() throws Exception {
        User user = login("13800000001", "123456");
        // Favourites are seeded through the backend before the screen opens, so its first load
        // already returns both articles.
        collect("article", "articleId", user, 1);
        collect("article", "articleId", user, 2);
        MyFavoriteActivity activity = Robolectric.setupActivity(MyFavoriteActivity.class);
        waitFor(() -> findText(activity, "What a ledger is") != null && findText(activity, "Keys and signatures") != null);

        // tvOperator toggles edit mode, and settle lets the list rebind so its check boxes are
        // shown.
        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDelete).getVisibility());
        assertEquals(2, shownChecks(activity).size());
        activity.findViewById(R.id.cbChooseAll).performClick();
        settle();
        for (CheckBox box : shownChecks(activity)) {
            assertTrue(box.isChecked());
        }
        activity.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> findText(activity, "What a ledger is") == null);
        assertNull(findText(activity, "Keys and signatures"));
        assertEquals(View.GONE, activity.findViewById(R.id.llDelete).getVisibility());
        // Asks the backend directly, so the test proves the deletion reached the server and did
        // not just clear the list.
        assertEquals(0, new JSONObject(HttpClient.get(API + "/v2/user/article/collect/my?userId=10001&pageNo=1&pageSize=20"))
                .getJSONArray("resultData").length());
    }

    /** J48: a video returned un-collected from its screen leaves the list; Back ends the video list's edit mode. */
    @Test
    public void videoFavouritesReturnedAndEditModeLeftOnBack() throws Exception {
        User user = login("13800000001", "123456");
        collect("video", "videoId", user, 1);
        collect("video", "videoId", user, 2);
        MyFavoriteActivity activity = Robolectric.setupActivity(MyFavoriteActivity.class);
        ((SlidingTabLayout) activity.findViewById(R.id.stTitle)).getTitleView(2).performClick();
        waitFor(() -> findText(activity, "Ledgers in five minutes") != null);

        row(findText(activity, "Ledgers in five minutes")).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("videoId", 0));
        // RESULT_OK with videoId 1 is the answer the list treats as un-collected. That row must go
        // without a reload, while video 2 stays.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("videoId", 1));
        settle();
        assertNull(findText(activity, "Ledgers in five minutes"));
        assertNotNull(findText(activity, "Signing by hand"));

        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        assertEquals(1, shownChecks(activity).size());
        // Back is sent straight to onKeyDown. It must be consumed by leaving edit mode, which is
        // why the activity is asserted not to be finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.llDelete).getVisibility());
        assertEquals(0, shownChecks(activity).size());
        assertFalse(activity.isFinishing());
    }

    /** J49: my article comments, edit, select all, delete; a single video comment checked fills the select-all box. */
    @Test
    public void myCommentsSelectAllAndDelete() throws Exception {
        User user = login("13800000001", "123456");
        // The comment is posted for user 10001 on article 1 before the screen loads, so it appears
        // on the article tab.
        post(API + "/v2/user/article/comment/add", new JSONObject().put("userId", user.getDetail().getUserId())
                .put("articleId", 1).put("content", "Kept short on purpose."));
        MyCommentsActivity activity = Robolectric.setupActivity(MyCommentsActivity.class);
        waitFor(() -> findText(activity, "Kept short on purpose.") != null);

        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        activity.findViewById(R.id.cbChooseAll).performClick();
        settle();
        assertTrue(shownChecks(activity).get(0).isChecked());
        activity.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> findText(activity, "Kept short on purpose.") == null);
        // The backend listing for type ARTICLE must be empty, confirming the delete was sent.
        JSONObject left = new JSONObject(HttpClient.get(API + "/v1/account/comment/user/list?type=ARTICLE&userId=10001&pageNo=1&pageSize=20"));
        assertEquals(0, left.getJSONObject("resultData").getJSONArray("commentList").length());

        ((SlidingTabLayout) activity.findViewById(R.id.stTitle)).getTitleView(2).performClick();
        // "Good start." is a video comment already present in the backend data for this user.
        waitFor(() -> findText(activity, "Good start.") != null);
        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        CheckBox allBox = (CheckBox) activity.findViewById(R.id.cbChooseAll);
        assertFalse(allBox.isChecked());
        // One box clicked on a one-row list means every row is checked, so select-all must follow
        // without further idling.
        shownChecks(activity).get(0).performClick();
        assertTrue(allBox.isChecked());
        // A tab change takes the page edited before out of edit mode.
        ((SlidingTabLayout) activity.findViewById(R.id.stTitle)).getTitleView(0).performClick();
        settle();
        assertEquals(0, shownChecks(activity).size());
    }

    /**
     * J48: a tab change takes the page edited before out of edit mode; a delete answered after the user
     * left edit mode (Back, once for the loading dialog and once for the list) leaves it off.
     */
    @Test
    public void favouritesEditModeEndsOnTabChangeAndStaysOffWhenADeleteAnswersLate() throws Exception {
        // A fresh user has no favourites, so the backend count starts at exactly the two articles
        // seeded below.
        User user = newUser("13900000148");
        collect("article", "articleId", user, 1);
        collect("article", "articleId", user, 2);
        MyFavoriteActivity activity = Robolectric.setupActivity(MyFavoriteActivity.class);
        waitFor(() -> findText(activity, "What a ledger is") != null);
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.stTitle);
        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        assertEquals(2, shownChecks(activity).size());
        tabs.getTitleView(2).performClick();
        settle();
        assertEquals(0, shownChecks(activity).size());

        tabs.getTitleView(0).performClick();
        waitFor(() -> findText(activity, "What a ledger is") != null);
        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        shownChecks(activity).get(0).performClick();
        activity.findViewById(R.id.tvConfirm).performClick();
        // The first Back dismisses the loading dialog the delete shows. The second leaves edit
        // mode while the delete request is still outstanding.
        ShadowDialog.getLatestDialog().onBackPressed();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits until the backend has removed one of the two articles, so the late answer is sure
        // to exist.
        waitFor(() -> collectedArticles(user) == 1);
        // The answer is delivered only after background work ends and the looper settles; the
        // assertions then check it did not turn edit mode back on.
        endBackgroundTasks();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.llDelete).getVisibility());
        assertEquals(0, shownChecks(activity).size());
    }

    /**
     * J49, J48: a row checked in edit mode stays checked, and is the one deleted, after the list was
     * scrolled so far that its row view was reused for other rows: on each tab of my comments and
     * on the video favourites.
     */
    @Test
    public void rowCheckedBeforeScrollingIsTheOneDeleted() throws Exception {
        User user = newUser("13900000149");
        // Each entry gives the URL path segment, the id field name, and the type query value for
        // one comment kind.
        String[][] kinds = {{"article", "articleId", "ARTICLE"}, {"audio", "audioId", "AUDIO"}, {"video", "videoId", "VIDEO"}};
        for (String[] kind : kinds) {
            // Twelve comments per kind make the list long enough that scrolling rebinds the row
            // views; the newest, "note 12", is the one checked.
            for (int i = 1; i <= 12; i++) {
                post(API + "/v2/user/" + kind[0] + "/comment/add", new JSONObject().put("userId", user.getDetail().getUserId())
                        .put(kind[1], 1).put("content", kind[0] + " note " + i));
            }
        }
        MyCommentsActivity comments = Robolectric.setupActivity(MyCommentsActivity.class);
        for (int tab = 0; tab < kinds.length; tab++) {
            ((SlidingTabLayout) comments.findViewById(R.id.stTitle)).getTitleView(tab).performClick();
            checkScrollAndDelete(comments, kinds[tab][0] + " note 12");
            JSONObject left = new JSONObject(HttpClient.get(API + "/v1/account/comment/user/list?type=" + kinds[tab][2]
                    + "&userId=" + user.getDetail().getUserId() + "&pageNo=1&pageSize=20"));
            // Eleven of the twelve must remain for the tab's kind, so only the checked row was
            // deleted.
            assertEquals(11, left.getJSONObject("resultData").getJSONArray("commentList").length());
        }

        // The store's video list is extended in place. Ids 4 to 12 are deep copies of the first
        // video with a new id and the title "Clip n", while ids 1 to 3 keep their stored titles.
        ArrayNode videos = store().withArray("videos");
        for (int id = 1; id <= 12; id++) {
            if (id > 3) {
                videos.add(((ObjectNode) videos.get(0).deepCopy()).put("videoId", id).put("title", "Clip " + id));
            }
            collect("video", "videoId", user, id);
        }
        MyFavoriteActivity favourites = Robolectric.setupActivity(MyFavoriteActivity.class);
        ((SlidingTabLayout) favourites.findViewById(R.id.stTitle)).getTitleView(2).performClick();
        checkScrollAndDelete(favourites, "Clip 12");
        assertEquals(11, new JSONObject(HttpClient.get(API + "/v2/user/video/collect/my?userId=" + user.getDetail().getUserId()
                + "&pageNo=1&pageSize=20")).getJSONArray("resultData").length());
    }

    /**
     * J42 for a guest who swiped to Me: the identity row opens the verify screen, which closes itself;
     * and the sign dialog of a user whose answer has no point rules.
     */
    @Test
    public void meTabForAGuestAndForAUserWithoutPointRules() throws Exception {
        // No login here, so the Me tab is reached as a guest by swiping the pager.
        MainActivity guest = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) guest.findViewById(R.id.vpMain)).setCurrentItem(MainActivity.TAB_ME);
        settle();
        guest.findViewById(R.id.tvIdentity).performClick();
        Intent verify = shadowOf(guest).getNextStartedActivity();
        assertEquals(IdentityVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The verify screen finishes itself during setup when no user is signed in.
        assertTrue(Robolectric.buildActivity(IdentityVerifyActivity.class, verify).setup().get().isFinishing());

        // The point rules are removed from the store for this block only. The finally puts them
        // back so other tests see the original data.
        JsonNode rules = store().remove("pointRule");
        try {
            login("13800000002", "123456");
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent().putExtra("showTabIndex", MainActivity.TAB_ME)).setup().get();
            main.findViewById(R.id.tvSign).performClick();
            settle();
            // Even without rules the dialog must build its sign grid and stay showing.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gvSign));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            store().set("pointRule", rules);
        }
    }

    /** J15: the records and header figures; the get-coin link only once the review has passed; refresh brings new rows. */
    @Test
    public void assetRecordsHeaderRowsRefreshAndGetCoinLink() throws Exception {
        User user = newUser("13900000015");
        // With status WAIT the get-coin operator stays hidden. That first screen is torn down
        // before the status changes, so the two instances do not overlap.
        new ReviewStatusStore().saveReviewStatus("WAIT");
        ActivityController<AssetRecordActivity> waiting = Robolectric.buildActivity(AssetRecordActivity.class,
                new Intent().putExtra("user", user)).setup();
        assertEquals(View.GONE, waiting.get().findViewById(R.id.tvOperator).getVisibility());
        waiting.pause().stop().destroy();

        new ReviewStatusStore().saveReviewStatus("PASS");
        AssetRecordActivity activity = Robolectric.buildActivity(AssetRecordActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        // The registration record, "+10", is the only row a new user has at first.
        waitFor(() -> findText(activity, "注册") != null);
        assertNotNull(findText(activity, "+10"));
        View root = activity.getWindow().getDecorView();
        assertEquals("10", text(root, R.id.tvTotalAsset));
        assertEquals("10", text(root, R.id.tvWithdrawalAmount));
        assertEquals(activity.getString(R.string.str_about_worth) + "5", text(root, R.id.tvAboutRmb));

        // Collecting an article creates a new asset record, which onRefresh must then load as
        // "+0.2".
        collect("article", "articleId", user, 3);
        activity.onRefresh();
        waitFor(() -> findText(activity, "收藏") != null);
        assertNotNull(findText(activity, "+0.2"));

        assertEquals("我的资产", text(root, R.id.tvHeaderTitle));
        View operator = activity.findViewById(R.id.tvOperator);
        assertEquals(View.VISIBLE, operator.getVisibility());
        operator.performClick();
        Intent getCoin = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), getCoin.getComponent().getClassName());
        // The link's title extra must match the text the operator button shows.
        assertEquals(getCoin.getStringExtra("title"), text(root, R.id.tvOperator));
        assertEquals("https://h5.app.example/#/getelec", getCoin.getStringExtra("adH5"));
    }

    // ---------------------------------------------------------------- helpers

    private static void collect(String kind, String idField, User user, int id) throws Exception {
        // Videos are collected on the v1 path and every other kind on the v2 path.
        String path = "video".equals(kind) ? "/v1/user/video/collect" : "/v2/user/" + kind + "/collect";
        post(API + path, new JSONObject().put("userId", user.getDetail().getUserId()).put(idField, id));
    }

    /**
     * Any failure is rethrown as an AssertionError, so callers such as waitFor conditions need no
     * throws clause.
     */
    private static int collectedArticles(User user) {
        try {
            return new JSONObject(HttpClient.get(API + "/v2/user/article/collect/my?userId=" + user.getDetail().getUserId()
                    + "&pageNo=1&pageSize=20"))
                    .getJSONArray("resultData").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void post(String url, JSONObject body) throws Exception {
        // Every seeding call must report resultStatus true, or the test fails at the seed instead
        // of later.
        assertTrue(new JSONObject(HttpClient.postJson(url, body.toString())).getBoolean("resultStatus"));
    }


    /** In edit mode, checks the row showing this text, scrolls down and back up a long way, and deletes it. */
    private static void checkScrollAndDelete(Activity activity, String text) {
        // The row text is looked up again after every step, because a held view may have been
        // rebound to another row by then.
        waitFor(() -> findText(activity, text) != null);
        activity.findViewById(R.id.tvOperator).performClick();
        settle();
        row(findText(activity, text)).findViewById(R.id.cbCheck).performClick();
        RecyclerView list = (RecyclerView) row(findText(activity, text)).getParent();
        // Twelve steps of 200 px move the list 2400 px down and then 2400 px back up, enough to
        // recycle the checked row's view before it returns.
        for (int dy : new int[] {200, -200}) {
            for (int i = 0; i < 12; i++) {
                list.scrollBy(0, dy);
                settle();
            }
        }
        // The box must still be checked after rebinding, proving the checked state is kept per
        // item and not per view.
        assertTrue(((CheckBox) row(findText(activity, text)).findViewById(R.id.cbCheck)).isChecked());
        activity.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> findText(activity, text) == null);
    }

    /** The list row that holds this view. */
    private static View row(View v) {
        // Climbs parents until the direct child of a RecyclerView; v must sit inside one.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lets posted work and a layout pass run. */
    private static void settle() {
        idleFor(100);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView findText(Activity activity, String text) {
        // Settles first so views from work posted by the last action are in the tree.
        settle();
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            // CheckBox is a TextView, so it is excluded. Text is trimmed, and isShown skips rows
            // on hidden tabs and pages.
            if (v instanceof TextView && !(v instanceof CheckBox) && v.isShown()
                    && text.equals(((TextView) v).getText().toString().trim())) {
                return (TextView) v;
            }
        }
        return null;
    }

    private static List<CheckBox> shownChecks(Activity activity) {
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        for (View v : all) {
            // Matching on cbCheck keeps the select-all box, cbChooseAll, out of the row count.
            if (v instanceof CheckBox && v.getId() == R.id.cbCheck && v.isShown()) {
                boxes.add((CheckBox) v);
            }
        }
        return boxes;
    }

    /**
     * Pre-order walk that adds each view before its children; it is an overload of the
     * favourite-seeding collect.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
