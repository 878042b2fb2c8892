/*
 * Exercises search through Robolectric: SearchDetailActivity for hot keywords, typed queries,
 * grouped result cards and history chips, SearchResultActivity for every result of one type with
 * refresh and paging, and SearchHistory on its own. StudyTest's helpers open activities and count
 * rows or find a view by its text. Navigation is read from the application's next started Intent,
 * compared as the class name joined to its extras. One test feeds a hand-built SearchItem to
 * showSearchItem, so the grouping rules are pinned without the backend, and another adds articles
 * to the backend store before searching.
 */
package com.veldavio.chain.module.study.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.veldavio.chain.module.study.view.StudyTest.open;
import static com.veldavio.chain.module.study.view.StudyTest.rows;
import static com.veldavio.chain.module.study.view.StudyTest.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.nex3z.flowlayout.FlowLayout;
import com.veldavio.chain.AdvertisementActivity;
import com.veldavio.chain.AppTestBase;
import com.veldavio.chain.R;
import com.veldavio.chain.base.view.DividerItemDecoration;
import com.veldavio.chain.module.index.view.VideoDetailActivity;
import com.veldavio.chain.module.me.view.LoginActivity;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.chain.module.study.model.entity.SearchItem;
import com.veldavio.chain.util.SearchHistory;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Search (J28), all results of one type (J29) and the search history (J30), against the backend
 * replacement.
 */
public class SearchTest extends AppTestBase {

    /**
     * Chip labels in child order, which is how both hot keywords and history are compared as
     * lists.
     */
    private static List<String> chips(FlowLayout layout) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            list.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return list;
    }

    /**
     * Joins the class name to the Bundle's string form, so a string such as
     * ...Bundle[{articleId=1}] checks the target and its extras at once; it returns null when
     * nothing was started, which is how a row that opens nothing is checked.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName() + intent.getExtras();
    }

    /**
     * Only id, title, category and show time are filled. The grouping test shows the category
     * decides the click: a FLASH row starts nothing, while an ARTICLE row opens
     * ArticleDetailActivity.
     */
    private static Search search(int id, String title, String category) {
        Search s = new Search();
        s.setId(id);
        s.setTitle(title);
        s.setCategory(category);
        s.setShowTime("2024-04-01 08:00:00");
        return s;
    }

    // ------------------------------------------------------------------ J28

    @Test
    public void hotKeywordSearchesGroupsTheResultsAndEachRowOpensItsScreen() {
        // The hot keywords come from the backend, so the test waits for all three chips and checks
        // them in the order served.
        SearchDetailActivity activity = open(SearchDetailActivity.class, new Intent());
        FlowLayout hot = (FlowLayout) activity.findViewById(R.id.fl_flowlayout);
        waitFor(() -> hot.getChildCount() == 3);
        assertEquals(Arrays.asList("ledger", "keys", "consensus"), chips(hot));

        // Clicking a chip runs that search and also records the keyword in history.
        text(hot, "ledger").performClick();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvSeachItem);
        // news, a divider, audio, a divider, video
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 5);
        // Gives the list time to lay out its rows before their texts are looked up.
        idleFor(100);
        assertEquals(Arrays.asList("ledger"), chips((FlowLayout) activity.findViewById(R.id.fl_history_search)));
        assertEquals(Arrays.asList("ledger"), SearchHistory.getHistory());

        ((View) text(results, "What a ledger is").getParent()).performClick();
        // A news title's parent is the clickable row; audio and video titles sit one level deeper,
        // hence getParent twice for them.
        assertEquals(ArticleDetailActivity.class.getName() + "Bundle[{articleId=1}]", nextStarted());
        ((View) text(results, "Why ledgers matter").getParent().getParent()).performClick();
        assertEquals(AudioDetailActivity.class.getName() + "Bundle[{audioId=1}]", nextStarted());
        ((View) text(results, "Ledgers in five minutes").getParent().getParent()).performClick();
        assertEquals(VideoDetailActivity.class.getName() + "Bundle[{videoId=1}]", nextStarted());
    }

    @Test
    public void typedSearchOnTheKeyboardAndAnEmptyAnswerShowsTheEmptyView() throws Exception {
        SearchDetailActivity activity = open(SearchDetailActivity.class, new Intent());
        EditText input = (EditText) activity.findViewById(R.id.et_grabble);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvSeachItem);
        // A blank query, spaces only, searches nothing and records nothing; getHistory returns
        // null rather than an empty list when nothing is stored.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(SearchHistory.getHistory());

        input.setText("signing");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 1);
        idleFor(100);
        // "signing" finds only videos, so the single row is the video card with its 视频 header.
        assertEquals("视频", text(results, "视频").getText().toString());

        input.setText("nothing here");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View empty = activity.findViewById(R.id.nullActivity);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        // An empty answer still records its keyword, and the history chips are newest first:
        // "nothing here" comes before "signing".
        assertEquals(Arrays.asList("nothing here", "signing"), chips((FlowLayout) activity.findViewById(R.id.fl_history_search)));

        // an answer that is not JSON fails with a notice
        StudyTest.answeredByAPage(() -> {
            input.setText("keys");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** The grouping rules: card order, dividers, row limits and the more links. */
    @Test
    public void resultCardsComeInOrderWithDividersLimitsAndMoreLinks() throws Exception {
        // "k" is typed so that the more link carries it as keyWord, though no search is sent;
        // results come straight from showSearchItem.
        SearchDetailActivity activity = open(SearchDetailActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_grabble)).setText("k");
        SearchItem item = new SearchItem();
        List<Search> news = new ArrayList<>();
        // Six news items with the first a FLASH, an empty audio list and three videos, to exercise
        // the row limit, the FLASH case and a missing card.
        for (int i = 1; i <= 6; i++) {
            news.add(search(i, "news " + i, i == 1 ? "FLASH" : "ARTICLE"));
        }
        item.setNews(news);
        item.setAudio(new ArrayList<Search>());
        List<Search> video = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            video.add(search(i, "video " + i, "VIDEO"));
        }
        item.setVideo(video);
        activity.showSearchItem(item);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.rvSeachItem);
        idleFor(100);
        // Three rows: the news card, one divider and the video card; the empty audio list gives
        // neither a card nor a divider.
        assertEquals(3, rows(results));
        // The news card stops at four rows: news 4 is shown and news 5 is not.
        assertTrue(text(results, "news 4") != null && text(results, "news 5") == null);

        ((View) text(results, "news 1").getParent()).performClick();
        assertNull(nextStarted());
        ((View) text(results, "news 2").getParent()).performClick();
        assertEquals(ArticleDetailActivity.class.getName() + "Bundle[{articleId=2}]", nextStarted());
        // The card's root lies three parents above a news title; its more link passes the typed
        // keyword and the type NEWS.
        View newsCard = (View) text(results, "news 1").getParent().getParent().getParent();
        newsCard.findViewById(R.id.ll_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("k", more.getStringExtra("keyWord"));
        assertEquals("NEWS", more.getStringExtra("type"));

        // Scrolls so the video card is laid out; with its three videos all shown its more link
        // stays hidden, whereas six news items showed one.
        results.scrollToPosition(4);
        idleFor(100);
        assertTrue(text(results, "video 3") != null);
        View videoCard = (View) text(results, "video 1").getParent().getParent().getParent().getParent();
        assertEquals(View.GONE, videoCard.findViewById(R.id.ll_more).getVisibility());

        // The list's divider lines lie across the list, in the room left under each card.
        results.draw(new Canvas(Bitmap.createBitmap(results.getWidth(), results.getHeight(), Bitmap.Config.ARGB_8888)));
        // Drawing the list runs the item decoration, which leaves its divider's bounds set for the
        // last item drawn; these are read back to check the line starts at that child's bottom and
        // spans the list's full width.
        Rect line = divider(results).getBounds();
        View last = results.getChildAt(results.getChildCount() - 1);
        assertEquals(last.getBottom(), line.top);
        assertEquals(results.getWidth(), line.width());
    }

    /**
     * Reads DividerItemDecoration's private divider field by reflection from the list's first
     * decoration; renaming that field breaks this with NoSuchFieldException.
     */
    private static Drawable divider(RecyclerView list) throws Exception {
        Field field = DividerItemDecoration.class.getDeclaredField("divider");
        field.setAccessible(true);
        return (Drawable) field.get(list.getItemDecorationAt(0));
    }

    @Test
    public void memberOnlyResultsPassTheMemberGate() throws Exception {
        // Opens the all-results screen directly with a keyword and a type, without going through
        // the search page.
        SearchResultActivity activity = open(SearchResultActivity.class, new Intent().putExtra("keyWord", "masterclass").putExtra("type", "VIDEO"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 1);
        idleFor(100);
        // the title keeps its lead of spaces clear of the VIP badge
        View row = (View) text(list, "        Members' masterclass").getParent().getParent();
        // Logged out, a member-only row leads to the login screen rather than to its content.
        row.performClick();
        assertTrue(nextStarted().startsWith(LoginActivity.class.getName()));

        StudyTest.login();
        // After logging in, the same row opens the membership page in AdvertisementActivity for
        // user 10001 instead of the video.
        row.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h5.app.example/#/vip?userId=10001", intent.getStringExtra("adH5"));
    }

    // ------------------------------------------------------------------ J29

    /** Five matching articles: the news card shows four, and its more link opens all of them. */
    @Test
    public void allResultsOfOneTypeRefreshPageToTheEndAndOpenTheirScreen() throws Exception {
        // Adds five articles with typeId 2 and titles containing "Mining" to the backend store;
        // the id is 10 + i, so i = 1 gives articleId 11.
        for (int i = 1; i <= 5; i++) {
            ((ArrayNode) store().get("articles")).addObject().put("articleId", 10 + i).put("typeId", 2)
                    .put("title", "Mining step " + i).put("createTime", "2024-05-0" + i + " 08:00:00");
        }
        SearchDetailActivity search = open(SearchDetailActivity.class, new Intent());
        EditText input = (EditText) search.findViewById(R.id.et_grabble);
        input.setText("mining");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rvSeachItem);
        // Only articles match "mining", so the only row is the news card.
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 1);
        idleFor(100);
        View more = ((View) text(results, "Mining step 1").getParent().getParent().getParent()).findViewById(R.id.ll_more);
        // Five matches exceed the card's four rows, so its more link is shown.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();

        // Opens the very intent the more link started, so the screen runs on the extras the card
        // produced.
        SearchResultActivity activity = open(SearchResultActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.rvItem);
        waitFor(() -> rows(list) == 5);
        idleFor(100);
        assertEquals("全部文章搜索结果", ((TextView) activity.findViewById(R.id.tvHeaderTitle)).getText().toString());

        // A refresh reloads from the first page and still yields all five rows.
        list.setRefreshing(true);
        waitFor(() -> !list.isRefreshing());
        idleFor(100);
        assertEquals(5, rows(list));
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        // onLoadMore is called directly; all five rows are already loaded, so the footer reaches
        // THE_END and no rows are added.
        activity.onLoadMore();
        waitFor(() -> footer.getStatus() == LoadMoreFooterView.LoadStatus.THE_END);
        assertEquals(5, rows(list));

        ((View) text(list, "Mining step 1").getParent()).performClick();
        // "Mining step 1" is articleId 11, from 10 + 1.
        assertEquals(ArticleDetailActivity.class.getName() + "Bundle[{articleId=11}]", nextStarted());
    }

    @Test
    public void nothingFoundShowsTheEmptyPage() {
        SearchResultActivity activity = open(SearchResultActivity.class, new Intent().putExtra("keyWord", "zzz").putExtra("type", "NEWS"));
        View empty = activity.findViewById(R.id.nullActivity);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rvItem).getVisibility());

        // The empty-result screen opened on its own, to check its title and its notice text.
        SearchNull page = open(SearchNull.class, new Intent());
        assertEquals("搜索结果", ((TextView) page.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertTrue(text(page.findViewById(R.id.tvNoRecord), "没有搜索到相关信息，换个关键词试试吧~") != null);
    }

    // ------------------------------------------------------------------ J30

    @Test
    public void historyKeepsTheNewestThirtyWithoutRepeatsAndIsCleared() {
        // Adds k1 to k31, then k5 again. The cap of 30 drops the oldest, k1, leaving k2 to k31;
        // re-adding k5 moves it to the end rather than adding a copy, so storage runs oldest first
        // from k2 to k5.
        for (int i = 1; i <= 31; i++) {
            SearchHistory.addHistory("k" + i);
        }
        SearchHistory.addHistory("k5");
        List<String> history = SearchHistory.getHistory();
        assertEquals(30, history.size());
        assertEquals("k2", history.get(0));
        assertEquals("k5", history.get(29));

        SearchDetailActivity activity = open(SearchDetailActivity.class, new Intent());
        FlowLayout chips = (FlowLayout) activity.findViewById(R.id.fl_history_search);
        // Every stored keyword is shown as a chip when the search page opens.
        assertEquals(30, chips.getChildCount());
        // The delete button clears both the chips and storage, and getHistory is back to null.
        activity.findViewById(R.id.tvDelete).performClick();
        assertEquals(0, chips.getChildCount());
        assertNull(SearchHistory.getHistory());
    }
}
