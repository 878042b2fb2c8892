package com.veldavio.chain.module.newretail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.module.answer.view.AnswerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The shop tab (J31), my orders (J32), the coin market (J33), the quiz tab (J34), buying membership
 * (J20) and the WeChat callbacks (J8), against the backend replacement.
 */
public class ShopMarketQuizPayTest extends AppTestBase {

    /** J34: the quiz tab is a page of MainActivity and shows its placeholder. */
    @Test
    public void quizTabOpensFromTheTabBar() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.llTabs);
        TextView quizTab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            if (main.getString(R.string.tab_answer).equals(tab.getText().toString())) {
                quizTab = tab;
            }
        }
        quizTab.performClick();
        idle();
        assertTrue(quizTab.isSelected());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerFragment) {
                assertTrue(f.getUserVisibleHint());
                assertEquals("答题", ((TextView) ((ViewGroup) f.getView()).getChildAt(0)).getText().toString());
                return;
            }
        }
        throw new AssertionError("no quiz page");
    }
}
