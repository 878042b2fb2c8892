package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.chain.module.me.view.InvitationUserActivity;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.util.VersionHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's background jobs, started through MainActivity and the app's receivers against the
 * backend replacement: the update check (J2), H5 pages (J18), inviting friends (J17).
 */
public class BackgroundJobsTest extends AppTestBase {

    @Before
    public void forgetLastPrompt() throws Exception {
        Field instance = VersionHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The replacement's in-memory store. */
    static ObjectNode store() throws Exception {
        Field field = backend.getClass().getDeclaredField("store");
        field.setAccessible(true);
        return (ObjectNode) field.get(backend);
    }

    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    @Test
    public void j2TheStartAsksForANewVersionAndItsDialogOpensTheMarketPage() throws Exception {
        ((ObjectNode) store().get("version")).put("versionCode", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogWith(R.id.tvUpdateLog) != null);
        Dialog dialog = dialogWith(R.id.tvUpdateLog);
        assertEquals("Fixes and small changes", ((TextView) dialog.findViewById(R.id.tvUpdateLog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());
        // Neither listed market is installed: the update opens the market's web page.
        dialog.findViewById(R.id.tvUpdate).performClick();
        assertFalse(dialog.isShowing());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.mi.com/details?id=com.example.app", web.getDataString());
    }

    @Test
    public void versionDialogAtMostOnceADayUnlessForcedAndItsMarketChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppVersionInfo info = new AppVersionInfo();
        info.setUpdateLog("a\\nb");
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
        assertNotSame(first, forced);
        assertEquals(View.GONE, forced.findViewById(R.id.tvCancel).getVisibility());

        // One listed market installed: the update goes straight to it.
        install("com.example.market.two");
        forced.findViewById(R.id.tvUpdate).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.market.two", market.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(forced.isShowing());
        // Both installed: a grid to choose from.
        install("com.example.market.one");
        forced.findViewById(R.id.tvUpdate).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvAppMarket);
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** Logs in through the app's own service, as LoginActivity does. */
    static void login(String phone) throws Exception {
        new UserService().login(phone, "123456");
    }

    /** The system WebView that carries a page of the app's X5 web view. */
    static WebView innerWebView(View view) {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class)
                .putExtra("title", title).putExtra("adH5", adH5).putExtra("rich_content", richContent);
        return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
    }

    @Test
    public void j18PromoPageShowsItsRichContentElseItsPageAndNothingClosesIt() {
        AdvertisementActivity rich = openPage("", "http://web.example/#/act", "<p>Spring event</p>");
        WebView web = innerWebView(rich.findViewById(R.id.webView));
        assertEquals("<p>Spring event</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        AdvertisementActivity page = openPage("活动详情", "http://web.example/#/vip?userId=10001", "");
        assertEquals("活动详情", ((TextView) page.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertEquals("http://web.example/#/vip?userId=10001",
                shadowOf(innerWebView(page.findViewById(R.id.webView))).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        AdvertisementActivity empty = openPage("", null, null);
        assertTrue(empty.isFinishing());
        idle();
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j17InvitePageDrawsThePosterWithTheQrCodeAndSharesIt() throws Exception {
        login("13800000001");
        InvitationUserActivity invite = Robolectric.buildActivity(InvitationUserActivity.class).setup().get();
        WebView web = (WebView) invite.findViewById(R.id.wvView);
        assertEquals("http://invite.example/#/invitation?userId=10001", shadowOf(web).getLastLoadedUrl());
        // The page asks for the poster through its JS bridge.
        ((InvitationUserActivity.ShareImageInterface) shadowOf(web).getJavascriptInterface("jsInterface")).onCreateShareImage();
        waitFor(() -> dialogWith(R.id.ivShareImg) != null);
        Dialog dialog = dialogWith(R.id.ivShareImg);
        ImageView poster = (ImageView) dialog.findViewById(R.id.ivShareImg);
        assertNotNull(((BitmapDrawable) poster.getDrawable()).getBitmap());
        // No share client here: the stand-in answers an error and the dialog stays.
        dialog.findViewById(R.id.ivQQ).performClick();
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ShareAction.setClientInstalled(true);
        try {
            dialog.findViewById(R.id.ivWeixin).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            ShareAction.setClientInstalled(false);
        }
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
