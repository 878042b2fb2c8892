package com.veldavio.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.chain.AppTestBase;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView.LoadStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SharedWidgetsTest extends AppTestBase {

    /** A list screen as the app's fragments page one: 15 rows a page, two pages on the server. */
    private class PagedList implements OnLoadMoreListener, OnRefreshListener {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IRecyclerView list = new IRecyclerView(activity);
        final LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        final List<Integer> bound = new ArrayList<>();
        final List<String> requests = new ArrayList<>();
        final BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
                bound.add(position);
            }
        };
        int page = 1;

        PagedList() {
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setOnLoadMoreListener(this);
            list.setOnRefreshListener(this);
            list.setIAdapter(adapter);
            activity.setContentView(list);
            answer(1);
        }

        @Override
        public void onLoadMore() {
            if (footer.canLoadMore() && adapter.getItemCount() > 0) {
                footer.setStatus(LoadStatus.LOADING);
                requests.add("page " + (++page));
            }
        }

        @Override
        public void onRefresh() {
            footer.setStatus(LoadStatus.GONE);
            page = 1;
            requests.add("refresh");
        }

        /** The server's answer for a page: 15 rows for pages 1 and 2, none after. */
        void answer(int page) {
            if (page == 1) {
                list.setRefreshing(false);
                adapter.getData().clear();
            } else {
                footer.setStatus(page > 2 ? LoadStatus.THE_END : LoadStatus.GONE);
            }
            for (int i = 0; page <= 2 && i < 15; i++) {
                adapter.getData().add("row " + ((page - 1) * 15 + i));
            }
            adapter.notifyDataSetChanged();
            idle();
        }

        void scrollToEnd() {
            list.smoothScrollToPosition(adapter.getItemCount() + 2);
            idleFor(3000);
        }

        View row(int position) {
            return list.getLayoutManager().findViewByPosition(position);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheFooterSaysTheEnd() {
        PagedList screen = new PagedList();
        // Rows follow the refresh header and the header row; convert is told the row position.
        assertEquals("row 0", ((TextView) screen.row(2)).getText().toString());
        assertEquals(Integer.valueOf(2), screen.bound.get(0));
        assertTrue(screen.footer.canLoadMore());

        screen.scrollToEnd();
        assertEquals("[page 2]", screen.requests.toString());
        assertEquals(LoadStatus.LOADING, screen.footer.getStatus());
        // While page 2 is loading, reaching the end again asks for nothing.
        screen.list.smoothScrollToPosition(0);
        idleFor(3000);
        screen.scrollToEnd();
        assertEquals("[page 2]", screen.requests.toString());

        screen.answer(2);
        assertEquals(30, screen.adapter.getItemCount());
        screen.scrollToEnd();
        assertEquals("[page 2, page 3]", screen.requests.toString());
        screen.answer(3);
        assertEquals(LoadStatus.THE_END, screen.footer.getStatus());
        assertFalse(screen.footer.canLoadMore());
        screen.scrollToEnd();
        assertEquals("[page 2, page 3]", screen.requests.toString());

        // A refresh starts over at page 1 and paging works again.
        screen.list.setRefreshing(true);
        assertEquals("[page 2, page 3, refresh]", screen.requests.toString());
        assertTrue(screen.footer.canLoadMore());
        screen.answer(1);
        assertEquals(15, screen.adapter.getItemCount());
    }

    @Test
    public void pullingTheTopDownRefreshesAndAChangedRowIsRedrawnTwoRowsOn() {
        PagedList screen = new PagedList();
        long down = SystemClock.uptimeMillis();
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals("[refresh]", screen.requests.toString());
        assertTrue(screen.list.isRefreshing());
        screen.answer(1);
        assertFalse(screen.list.isRefreshing());

        // A short pull springs back without refreshing.
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 130, 0));
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 160, 0));
        screen.list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 160, 0));
        assertEquals("[refresh]", screen.requests.toString());

        // The screens notify the adapter by data index (a new comment at 0, a liked one).
        screen.adapter.getData().add(0, "new comment");
        screen.adapter.notifyItemInserted(0);
        idle();
        assertEquals("new comment", ((TextView) screen.row(2)).getText().toString());
        assertEquals("row 0", ((TextView) screen.row(3)).getText().toString());
        screen.adapter.getData().set(1, "liked");
        screen.adapter.notifyItemChanged(1);
        idle();
        assertEquals("liked", ((TextView) screen.row(3)).getText().toString());
    }

    @Test
    public void sixTypedDigitsCompleteTheCodeOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputCodeLayout layout = new InputCodeLayout(activity, null);
        activity.setContentView(layout);
        final List<String> completed = new ArrayList<>();
        layout.setOnInputCompleteListener(new InputCodeLayout.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String code) {
                completed.add(code);
            }
        });
        layout.getChildAt(0).requestFocus();

        type(layout, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5);
        assertEquals("12345", layout.getCode());
        assertTrue(completed.isEmpty());
        // Delete on an empty box takes back the digit before it.
        type(layout, KeyEvent.KEYCODE_DEL);
        assertEquals("1234", layout.getCode());
        assertSame(layout.getChildAt(4), layout.findFocus());
        type(layout, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
        assertEquals("[123489]", completed.toString());

        layout.clear();
        assertEquals("", layout.getCode());
        assertSame(layout.getChildAt(0), layout.findFocus());
        type(layout, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_6);
        assertEquals("[123489, 666666]", completed.toString());
    }

    private static void type(InputCodeLayout layout, int... keyCodes) {
        for (int keyCode : keyCodes) {
            EditText box = (EditText) layout.findFocus();
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}
