/*
 * Checks that with no active network the app reports connection type 0, a request through
 * HttpClient fails with ApiException, and a connectivity broadcast makes an open SettingsActivity
 * show exactly one no-network toast.
 */
package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veldavio.chain.base.task.HttpClient;
import com.veldavio.chain.module.me.view.SettingsActivity;
import com.veldavio.common.exception.ApiException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChainApplicationTest extends AppTestBase {

    @Test
    public void offlineRequestFailsAndOpenScreenTellsOfTheChange() throws Exception {
        // A screen that has resumed several times tells of a change once.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().pause().resume().pause().resume().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager models being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, ChainApplication.getInstance().getConnectionType());
        try {
            HttpClient.get("http://app-server.example/v1/app/version/check");
            throw new AssertionError("no ApiException");
        } catch (ApiException expected) {
        }
        // The count is taken after the failed request, so any toast that request caused is left
        // out and the final assertion needs exactly one more.
        int toasts = ShadowToast.shownToastCount();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
