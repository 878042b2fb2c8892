package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.util.VersionHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's background jobs, started through MainActivity and the app's receivers against the
 * backend replacement: the update check (J2).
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

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
