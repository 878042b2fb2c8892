/*
 * Starts MainActivity through Robolectric with different launch extras and checks what it shows:
 * the tab named by showTabIndex, a switch of tab when an updateTab broadcast carries pos, and the
 * TipsDialog raised when showRegisterDialog is set.
 */
package com.veldavio.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.veldavio.chain.base.adapter.FragmentTitleAdapter;
import com.veldavio.chain.module.answer.view.AnswerFragment;
import com.veldavio.chain.module.study.view.StudyFragment;
import com.veldavio.chain.util.TipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    private MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Reads the current page of vpMain back through its FragmentTitleAdapter, so the tests compare
     * fragment types rather than view contents.
     */
    private static Fragment shown(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpMain);
        return ((FragmentTitleAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void opensOnTheNamedTabAndSwitchesOnUpdateTab() {
        MainActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("showTabIndex", MainActivity.TAB_ANSWER));
        assertTrue(shown(activity) instanceof AnswerFragment);
        // The visible-hint check shows the page was made the user's page, not only created.
        assertTrue(shown(activity).getUserVisibleHint());

        // idle() afterwards lets the broadcast reach the activity's receiver before the pager is
        // read again.
        activity.sendBroadcast(new Intent("updateTab").putExtra("pos", MainActivity.TAB_STUDY));
        idle();
        assertTrue(shown(activity) instanceof StudyFragment);
        assertTrue(shown(activity).getUserVisibleHint());
    }

    @Test
    public void afterRegisteringTheRewardDialogShowsThePoints() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("showRegisterDialog", true).putExtra("getPoint", 2500000);
        open(intent);
        Dialog dialog = null;
        // Other dialogs may be shown at start, so the loop keeps the last TipsDialog found.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof TipsDialog) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        assertEquals("注册成功", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        // Worked number: a getPoint of 2500000 is expected as 2.5, so the dialog shows the points
        // divided by 1,000,000.
        assertEquals("2.5", ((TextView) dialog.findViewById(R.id.tvCoin)).getText().toString());
    }
}
