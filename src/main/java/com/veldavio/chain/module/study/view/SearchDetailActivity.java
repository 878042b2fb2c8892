/*
 * Runs a search screen with a text field, tappable keyword and history tags, and a results list.
 * On create, the presenter is asked for suggested keywords, and they come back through
 * showSearchKeywords as tags in one flow layout. Saved history is shown as tags in another. Typing
 * plus the keyboard's search action, or tapping a tag, calls the presenter's search. Results come
 * back through showSearchItem, which groups news, audio and video with dividers for the adapter,
 * or shows the empty view. Every presenter call casts to SearchKeywordPresenter, so newPresenter
 * must keep returning that type.
 */
package com.veldavio.chain.module.study.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nex3z.flowlayout.FlowLayout;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.base.view.DividerItemDecoration;
import com.veldavio.chain.base.view.NullDataShowView;
import com.veldavio.chain.base.view.SearchResultAdapter;
import com.veldavio.chain.module.study.model.entity.Search;
import com.veldavio.chain.module.study.model.entity.SearchDivider;
import com.veldavio.chain.module.study.model.entity.SearchItem;
import com.veldavio.chain.module.study.model.entity.SearchKeyword;
import com.veldavio.chain.module.study.presenter.SearchKeywordPresenter;
import com.veldavio.chain.module.study.view.callback.SearchResultView;
import com.veldavio.chain.util.SearchHistory;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends BaseActivity implements SearchResultView, OnLoadMoreListener, OnRefreshListener {
    private static final int REQUEST_CODE_KEYWORD = 0x56;
    private static final int REQUEST_CODE_NEWS = 0x57;
    private static final int REQUEST_CODE_AUDIO = 0x58;
    private static final int REQUEST_CODE_VIDEO = 0x59;
    private EditText searchEditText;
    private TextView confirmButton, deleteButton;
    private ImageView clearIcon;
    private FlowLayout historyFlowLayout, keywordFlowLayout;
    private List<String> historyKeywords;
    private List<SearchKeyword> keywords;
    private NullDataShowView emptyView, searchEmptyView;
    private List<SearchItem> searchItems;
    private IRecyclerView recyclerView;
    private LoadMoreFooterView footerView;
    private SearchResultAdapter searchAdapter;
    /**
     * Current result page; onRefresh resets it to 1.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to the overridable newPresenter; whatever it returns must be a
        // SearchKeywordPresenter, or the casts in the click and refresh handlers fail.
        return newPresenter();
    }


    protected SearchKeywordPresenter newPresenter() {
        return new SearchKeywordPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
        showError("");
        ((SearchKeywordPresenter) presenter).loadKeywords();
    }

    /**
     * Needs recyclerView already found by initView; footerView is kept here so onRefresh can hide
     * it.
     */
    private void initRecyclerView() {
        searchAdapter = new SearchResultAdapter(this, new ArrayList<>());
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setIAdapter(searchAdapter);
        recyclerView.addDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        keywordFlowLayout = findViewById(R.id.fl_flowlayout);
        // Both flow layouts are capped at three rows of tags.
        keywordFlowLayout.setMaxRows(3);
        historyFlowLayout = findViewById(R.id.fl_history_search);

        historyFlowLayout.setMaxRows(3);


        historyFlowLayout.setChildSpacing(DensityUtil.dpToPx(this, 10.0F));
        keywordFlowLayout.setChildSpacing(DensityUtil.dpToPx(this, 10.0F));
        searchEditText = findViewById(R.id.et_grabble);
        searchEditText.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 8.0F));
        clearIcon = findViewById(R.id.iv_search_icon);
        confirmButton = findViewById(R.id.tv_confirm);
        // Makes the keyboard show a search action, which the editor listener set in initListener
        // handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        recyclerView = findViewById(R.id.rvSeachItem);
        deleteButton = findViewById(R.id.tvDelete);
        emptyView = findViewById(R.id.nullActivity);
        emptyView.setData(R.drawable.blank_search, "没有搜索到相关信息，换个关键词试试吧~", null, null);
        // Pull-to-refresh and load-more are switched off, though both listeners are still
        // registered.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored history and the tags on screen; historyKeywords read at
                // startup is left as it was.
                SearchHistory.clearHistory();
                historyFlowLayout.removeAllViews();
            }
        });


        initRecyclerView();

        // History is read once; each tag gets its index as id and its text as tag, which the click
        // handler reads back.
        historyKeywords = SearchHistory.getHistory();
        if (historyKeywords != null && historyKeywords.size() >= 1) {
            for (int i = 0; i < historyKeywords.size(); i++) {
                final TextView textView = new TextView(this);
                textView.setId(i);
                textView.setText(historyKeywords.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setPadding((int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7));
                textView.setBackgroundResource(R.drawable.bg_search_keyword);
                textView.setTag(historyKeywords.get(i));
                textView.setGravity(Gravity.CENTER);
                historyFlowLayout.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showError("");
                        // The cursor is put after the inserted text before searching.
                        searchEditText.setText(view.getTag().toString());
                        searchEditText.setSelection(view.getTag().toString().length());
                        ((SearchKeywordPresenter) presenter).search(view.getTag().toString());
                    }
                });
            }

        }
    }


    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Accepts the IME search or done action, or a hardware Enter key-down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Only non-blank trimmed input is searched and added to history; for example,
                    // input of only spaces trims to empty and shows a notice instead.
                    if (searchEditText.getText().toString().trim() != null && !TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        ((SearchKeywordPresenter) presenter).search(searchEditText.getText().toString().trim());
                        //添加到历史
                        addHistoryView(searchEditText.getText().toString().trim());
                        hideKeyboard();
                    } else {
                        showNotice("请输入内容");
                    }
                }
                // Returning true for every action consumes it, so the IME's default handling never
                // runs.
                return true;
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers afterTextChanged, which also hides the results list.
                searchEditText.setText("");
                clearIcon.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the results; non-empty text shows the clear icon, which only
                // the clear icon's own click hides again.
                if (s.length() < 1) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Uses the tapped view's id as an index into keywords, so it needs keywords set by
     * showSearchKeywords and ids matching list positions. Unlike addHistoryView, it appends the
     * tag at the end with no click handler and no removal of a duplicate.
     */
    View.OnClickListener keywordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showError("");
            final TextView textView = new TextView(SearchDetailActivity.this);
            textView.setText(keywords.get(v.getId()).getKeywordName());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setPadding((int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7));
            textView.setBackgroundResource(R.drawable.bg_search_keyword);
            textView.setGravity(Gravity.CENTER);
            historyFlowLayout.addView(textView);
            searchEditText.setText(keywords.get(v.getId()).getKeywordName());
            ((SearchKeywordPresenter) presenter).search(keywords.get(v.getId()).getKeywordName());
        }
    };


    /**
     * dp转px
     */
    private float dpToPx(float dp) {
        // Scales by screen density; at density 2.0, 7dp gives 14.0f px, and callers cast the
        // result to int, truncating it.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void showSearchItem(SearchItem searchItem) {
        hideLoading();
        // Groups are added in the fixed order news, audio, video, and each is skipped when null or
        // empty.
        List<List<Search>> multiItems = new ArrayList<>();
        multiItems.clear();
        if (searchItem.getNews() != null && searchItem.getNews().size() > 0) {
            multiItems.add(searchItem.getNews());
        }

        if (searchItem.getAudio() != null && searchItem.getAudio().size() > 0) {
            // A divider goes before audio only when news is present; audio alone gives just the
            // audio group.
            if (multiItems.size() == 1) {
                multiItems.add(new SearchDivider());

            }

            multiItems.add(searchItem.getAudio());
        }
        if (searchItem.getVideo() != null && searchItem.getVideo().size() > 0) {
            // A divider goes before video whenever an entry already exists. For example, news
            // plus video gives news, divider, video.
            if (multiItems.size() > 0) {
                multiItems.add(new SearchDivider());
            }
            multiItems.add(searchItem.getVideo());
        }

        if (multiItems.size() > 0) {
            // The trimmed query text goes to the adapter along with the groups.
            searchAdapter.updateData(multiItems, searchEditText.getText().toString().trim());
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // With no group at all, the list is hidden and the empty view is shown.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSearchKeywords(List<SearchKeyword> keywords) {
        hideLoading();
        // Tags are appended without clearing keywordFlowLayout first, so each call adds to
        // whatever tags are already there.
        this.keywords = keywords;
        if (keywords != null && keywords.size() > 0) {
            for (int i = 0; i < keywords.size(); i++) {
                final TextView textView = new TextView(this);
                textView.setId(i);
                textView.setText(keywords.get(i).getKeywordName());
                textView.setTag(keywords.get(i).getKeywordName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setPadding((int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7));
                textView.setBackgroundResource(R.drawable.bg_search_keyword);
                textView.setGravity(Gravity.CENTER);


                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a suggested keyword moves it to the front of the history tags,
                        // fills the field and searches.
                        addHistoryView(view.getTag().toString());
                        searchEditText.setText(view.getTag().toString());
                        searchEditText.setSelection(view.getTag().toString().length());
                        ((SearchKeywordPresenter) presenter).search(view.getTag().toString());
                    }
                });
                keywordFlowLayout.addView(textView);
            }


        }

    }

    /**
     * Hides the soft keyboard using the search field's window token.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Hides the load-more footer, goes back to page 1, and reruns the search with the current
        // trimmed text.
        footerView.setStatus(LoadMoreFooterView.LoadStatus.GONE);
        page = 1;
        ((SearchKeywordPresenter) presenter).search(searchEditText.getText().toString().trim());
    }

    /**
     * Builds a clickable history tag, removes the first existing tag with the same text, then
     * inserts the new tag at the front. For example, tags b, a, c with text a become a, b, c. Only
     * the views change here; SearchHistory is not written.
     */
    private void addHistoryView(String text) {
        final TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding((int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7), (int) dpToPx(7));
        textView.setBackgroundResource(R.drawable.bg_search_keyword);
        textView.setGravity(Gravity.CENTER);
        textView.setTag(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showError("");
                searchEditText.setText(view.getTag().toString());
                searchEditText.setSelection(view.getTag().toString().length());
                ((SearchKeywordPresenter) presenter).search(view.getTag().toString());
            }
        });
        int index = -1;
        int childCount = historyFlowLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                // Assumes every child of the history layout is a TextView.
                TextView child = (TextView) historyFlowLayout.getChildAt(i);
                String childString = child.getText().toString();
                if (childString.equals(text)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) { //找到了对应控件并删除
                historyFlowLayout.removeViewAt(index);
            }
        }
        historyFlowLayout.addView(textView, 0);
    }
}
