/*
 * Drives whole app flows under Robolectric and checks their effects on the BackendServer's store,
 * on started activities, dialogs and toasts. Each test builds its screens itself, often logs in
 * first through UserService, and waits with waitFor for background replies that arrive on the main
 * looper. Dialogs are found as the latest ShadowDialog holding a given view id. Some tests change
 * global state (the application's flags, the leak watcher, a share flag, installed packages); the
 * share flag is put back in a finally block.
 */
package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.leakcanary.RefWatcherBuilder;
import com.squareup.leakcanary.Retryable;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.InvitationUserActivity;
import com.veldavio.chain.module.me.view.MeFragment;
import com.veldavio.chain.module.study.view.ArticleDetailActivity;
import com.veldavio.chain.util.ReviewStatusStore;
import com.veldavio.chain.wxapi.WXPayEntryActivity;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.util.VersionHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's background jobs, started through MainActivity and the app's receivers against the
 * backend replacement: the update check (J2), the review gate (J3), the push token (J4), opening a notification (J6),
 * the leak watch of debug builds (J11), H5 pages (J18), inviting friends (J17).
 */
public class BackgroundJobsTest extends AppTestBase {

    @Before
    public void forgetLastPrompt() throws Exception {
        Field instance = VersionHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns the newest dialog only if it is showing and holds the given view, so an older or
     * closed dialog counts as absent; waitFor polls this until the right dialog opens.
     */
    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    @Test
    public void j2TheStartAsksForANewVersionAndItsDialogOpensTheMarketPage() throws Exception {
        ((ObjectNode) store().get("version")).put("versionCode", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog comes from a background request answered on the main looper, hence waitFor
        // instead of a direct lookup.
        waitFor(() -> dialogWith(R.id.tvUpdateLog) != null);
        Dialog dialog = dialogWith(R.id.tvUpdateLog);
        assertEquals("Fixes and small changes", ((TextView) dialog.findViewById(R.id.tvUpdateLog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());
        // Neither listed market is installed: the update opens the market's web page.
        dialog.findViewById(R.id.tvUpdate).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity takes the earliest activity intent the shadow recorded and
        // returns null when none is left.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.mi.com/details?id=com.example.app", web.getDataString());
    }

    @Test
    public void versionDialogAtMostOnceADayUnlessForcedAndItsMarketChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppVersionInfo info = new AppVersionInfo();
        // The log holds a backslash and an n as two characters; the dialog turns them into a real
        // line break, as the next assertion checks.
        info.setUpdateLog("a\\nb");
        // Markets are package names separated by semicolons; the later steps install one of them
        // and then both.
        info.setMarket("com.example.market.one;com.example.market.two");
        VersionHelper.getInstance(activity).checkUpdate(activity, info, false);
        Dialog first = dialogWith(R.id.tvUpdateLog);
        assertEquals("a\nb", ((TextView) first.findViewById(R.id.tvUpdateLog)).getText().toString());
        first.dismiss();
        // Not forced, and already shown today: nothing; forced: shown again, with no way to close it.
        VersionHelper.getInstance(activity).checkUpdate(activity, info, false);
        assertNull(dialogWith(R.id.tvUpdateLog));
        info.setForceStatus(true);
        VersionHelper.getInstance(activity).checkUpdate(activity, info, false);
        Dialog forced = dialogWith(R.id.tvUpdateLog);
        // A forced prompt opens a new dialog instead of reusing the dismissed one.
        assertNotSame(first, forced);
        assertEquals(View.GONE, forced.findViewById(R.id.tvCancel).getVisibility());

        // One listed market installed: the update goes straight to it.
        install("com.example.market.two");
        forced.findViewById(R.id.tvUpdate).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.market.two", market.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        // Unlike the unforced dialog in j2, the forced one stays open after its update button is
        // clicked.
        assertTrue(forced.isShowing());
        // Both installed: a grid to choose from.
        install("com.example.market.one");
        forced.findViewById(R.id.tvUpdate).performClick();
        // The chooser is now the newest dialog; its grid's adapter has one entry per installed
        // listed market, 2 here.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvAppMarket);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void j3TheReviewStatusFromTheReplacementHidesOrShowsTheCoinLinkAndIsKept() throws Exception {
        // The login and the store change to WAIT both come before MainActivity starts, so its
        // first status request gets WAIT.
        login("13800000001");
        store().put("reviewStatus", "WAIT");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.string.tab_me).performClick();
        View getCoin = meFragment(main).getView().findViewById(R.id.tvGetCoin);
        // Waiting on the preference key as well ensures the status was saved, not only applied to
        // the view, before ReviewStatusStore reads it.
        waitFor(() -> getCoin.getVisibility() == View.GONE
                && RuntimeEnvironment.getApplication().getSharedPreferences("reviewCheckSp", 0).contains("reviewStatus"));
        assertFalse(new ReviewStatusStore().isReviewPassed());

        // The Me tab is left and opened again so the status is requested anew, now getting PASS.
        store().put("reviewStatus", "PASS");
        tab(main, R.string.tab_index).performClick();
        tab(main, R.string.tab_me).performClick();
        waitFor(() -> new ReviewStatusStore().isReviewPassed());
        assertEquals(View.VISIBLE, getCoin.getVisibility());
    }


    /**
     * Searches the support FragmentManager's fragments; null when no MeFragment is attached, which
     * makes the caller fail with a NullPointerException.
     */
    private static MeFragment meFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        return null;
    }

    @Test
    public void j4ThePushRegistrationIdIsReportedForTheLoggedInUser() throws Exception {
        login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The registration ID goes out as an ordinary broadcast; the test then expects it on the
        // logged-in user's entry in the store.
        main.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8e3b2c5d1"));
        ObjectNode user = null;
        // The entry with detail.userId 10002 is where the report must land; path() gives a missing
        // node instead of null for absent keys, so entries without detail are skipped.
        for (JsonNode u : store().get("users")) {
            if ("10002".equals(u.path("detail").path("userId").asText())) {
                user = (ObjectNode) u;
            }
        }
        // Copied into a final local because the lambda needs an effectively final variable; if no
        // user matched, it is null and the wait throws a NullPointerException.
        final ObjectNode reported = user;
        waitFor(() -> reported.has("deviceToken"));
        assertEquals("1a0018970a8e3b2c5d1", reported.path("deviceToken").asText());
        assertEquals("ANDROID", reported.path("clientType").asText());
    }

    private static Intent opened(String extra) {
        // Sends the opened-notification broadcast with the JSON extra to the application, runs the
        // looper so receivers act, and returns the activity they started, or null if none.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j6ATappedNotificationOpensWhatItsTypeNames() {
        // typeId arrives as the string "3" and is read back as the int extra articleId.
        Intent article = opened("{\"type\":\"ARTICLE\",\"typeId\":\"3\"}");
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3, article.getIntExtra("articleId", 0));
        // The start comes from a receiver, not from an activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((article.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A COMMODITY push carries commodityId instead of typeId, yet opens the same detail screen
        // under the same extra key.
        Intent commodity = opened("{\"type\":\"COMMODITY\",\"commodityId\":\"7\"}");
        assertEquals(ArticleDetailActivity.class.getName(), commodity.getComponent().getClassName());
        assertEquals(7, commodity.getIntExtra("articleId", 0));
        Intent activity = opened("{\"type\":\"ACTIVITY\",\"url\":\"http://web.example/#/act\"}");
        assertEquals(AdvertisementActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("活动详情", activity.getStringExtra("title"));
        assertEquals("http://web.example/#/act", activity.getStringExtra("adH5"));
        assertEquals(MainActivity.class.getName(), opened("{\"type\":\"SYSTEM\"}").getComponent().getClassName());
        // A flash in the foreground refreshes the flash list, brings the main screen up and turns it to the study tab.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A one-element array serves as a counter the anonymous receiver can change.
        final int[] refreshed = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter("action_alert_notify"));
        assertEquals(MainActivity.class.getName(), opened("{\"type\":\"FLASH\"}").getComponent().getClassName());
        assertEquals(1, refreshed[0]);
        // The tab switch is posted with a delay, so the looper's clock is moved on 500 ms before
        // the current page is read.
        idleFor(500);
        assertEquals(MainActivity.TAB_STUDY, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
        // In the background it opens the app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // IMPORTANCE_CACHED marks the app's only listed process as not in the foreground, so this
        // FLASH push takes the background path.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertEquals(MainActivity.class.getName(), opened("{\"type\":\"FLASH\"}").getComponent().getClassName());
    }

    @Test
    public void j11InADebugBuildADestroyedScreenIsHandedToTheLeakWatcher() throws Exception {
        ChainApplication app = ChainApplication.getInstance();
        // Sets the debuggable flag in place on the application's ApplicationInfo, so the app takes
        // its debug-build path.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // LeakCanary's own RefWatcher; only its check schedule is the test's, to see what it is given.
        List<Retryable> watched = new ArrayList<>();
        Field refWatcher = ChainApplication.class.getDeclaredField("refWatcher");
        refWatcher.setAccessible(true);
        // watchExecutor(watched::add) queues each check instead of running it, so the test counts
        // the checks and runs them itself.
        refWatcher.set(app, new RefWatcherBuilder<>().watchExecutor(watched::add).build());
        // Creating, setting up and destroying the screen is what should hand it to the watcher
        // exactly once.
        Robolectric.buildActivity(AdvertisementActivity.class, new Intent().putExtra("adH5", "http://web.example/"))
                .setup().destroy();
        assertEquals(1, watched.size());
        // The screen is still held here, so LeakCanary would go on to dump the heap.
        assertEquals(Retryable.Result.RETRY, watched.get(0).run());
    }

    /** Logs in through the app's own service, as LoginActivity does. */
    static void login(String phone) throws Exception {
        // Every test account logs in with the same password.
        new UserService().login(phone, "123456");
    }

    /** The system WebView that carries a page of the app's X5 web view. */
    static WebView innerWebView(View view) {
        // Depth-first search in child order; returns the first WebView found, or null when the
        // tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = innerWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AdvertisementActivity openPage(String title, String adH5, String richContent) {
        // rich_content decides what the page loads: non-empty content goes in as data, otherwise
        // adH5 is loaded as a URL, as j18 checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
                .putExtra("title", title).putExtra("adH5", adH5).putExtra("rich_content", richContent);
        return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
    }

    @Test
    public void j18PromoPageShowsItsRichContentElseItsPageAndAPaymentClosesIt() throws Exception {
        AdvertisementActivity rich = openPage("", "http://web.example/#/act", "<p>Spring event</p>");
        WebView web = innerWebView(rich.findViewById(R.id.webView));
        // The rich content wins over the URL: loadDataWithBaseURL received exactly the HTML given.
        assertEquals("<p>Spring event</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        AdvertisementActivity page = openPage("活动详情", "http://web.example/#/vip?userId=10001", "");
        assertEquals("活动详情", ((TextView) page.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertEquals("http://web.example/#/vip?userId=10001",
                shadowOf(innerWebView(page.findViewById(R.id.webView))).getLastLoadedUrl());
        // Still open before the payment, so the later isFinishing checks show it was the payment
        // that closed the page.
        assertFalse(page.isFinishing());
        // A payment closes the open H5 pages (the membership page among them).
        login("13800000001");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // Only create runs; onResp gets errCode 0, the SDK's success code, and has to finish both
        // AdvertisementActivity screens opened above.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(paid);
        assertTrue(page.isFinishing());
        assertTrue(rich.isFinishing());
    }

    @Test
    public void j17InvitePageDrawsThePosterWithTheQrCodeAndSharesIt() throws Exception {
        login("13800000001");
        InvitationUserActivity invite = Robolectric.buildActivity(InvitationUserActivity.class).setup().get();
        WebView web = (WebView) invite.findViewById(R.id.wvView);
        // The loaded URL carries the logged-in user's id, 10001.
        assertEquals("http://invite.example/#/invitation?userId=10001", shadowOf(web).getLastLoadedUrl());
        // The page asks for the poster through its JS bridge.
        ((InvitationUserActivity.ShareImageInterface) shadowOf(web).getJavascriptInterface("jsInterface")).onCreateShareImage();
        waitFor(() -> dialogWith(R.id.ivShareImg) != null);
        Dialog dialog = dialogWith(R.id.ivShareImg);
        ImageView poster = (ImageView) dialog.findViewById(R.id.ivShareImg);
        // The poster is drawn into a bitmap, so the ImageView must hold a BitmapDrawable; any
        // other drawable fails the cast.
        assertNotNull(((BitmapDrawable) poster.getDrawable()).getBitmap());
        // No share client here: the stand-in answers an error and the dialog stays.
        dialog.findViewById(R.id.ivQQ).performClick();
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A global flag on ShareAction; the finally block resets it, so later tests again see no
        // share client.
        ShareAction.setClientInstalled(true);
        try {
            dialog.findViewById(R.id.ivWeixin).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            ShareAction.setClientInstalled(false);
        }
        // The page asks again and the user leaves before the poster is drawn: no dialog on the closed screen.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ((InvitationUserActivity.ShareImageInterface) shadowOf(web).getJavascriptInterface("jsInterface")).onCreateShareImage();
        invite.finish();
        // Joining the new thread and then idling delivers its result after the screen finished;
        // the earlier dialog must stay closed and no new one opens.
        joinThreadsSince(before);
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers a minimal package with the shadow PackageManager so lookups by package name find
     * it; no activities or launch intent are added.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
