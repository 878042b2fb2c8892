package com.veldavio.chain.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.R;
import com.veldavio.chain.module.me.model.UserService;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.SharedPrefsManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home tab and what it opens, against the backend replacement: system messages (J16).
 */
public class HomeTest extends AppTestBase {

    private static ArrayNode table(String name) throws Exception {
        Field field = backend.getClass().getDeclaredField("store");
        field.setAccessible(true);
        return (ArrayNode) ((com.fasterxml.jackson.databind.JsonNode) field.get(backend)).get(name);
    }

    /** Rows of an IRecyclerView (it adds two headers and a footer). */
    private static int rows(IRecyclerView list) {
        return list.getAdapter().getItemCount() - 3;
    }

    @Test
    public void j16SystemMessagesPageOnAndAnEmptyListShowsTheEmptyView() throws Exception {
        ArrayNode messages = table("messages");
        for (int i = 0; i < 10; i++) {
            messages.addObject().put("title", "Notice " + i).put("content", "Body " + i).put("createTime", "2024-04-09 08:00:00");
        }
        new UserService().login("13800000001", "123456");
        SharedPrefsManager.getInstance().putBoolean("hasSystemMsg10001", true);
        MessageInformActivity screen = Robolectric.buildActivity(MessageInformActivity.class).setup().get();
        assertFalse(SharedPrefsManager.getInstance().getBoolean("hasSystemMsg10001", true));
        IRecyclerView list = (IRecyclerView) screen.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 10);
        assertEquals("Welcome", ((android.widget.TextView) list.getLayoutManager().findViewByPosition(2)
                .findViewById(R.id.tv_message_form)).getText().toString());
        // The second page is added under the first; a third, empty page ends the list.
        screen.onLoadMore();
        waitFor(() -> rows(list) == 12);
        screen.onLoadMore();
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.THE_END);
        assertEquals(12, rows(list));

        messages.removeAll();
        screen.onRefresh();
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoRecord).getVisibility());
    }
}
