/*
 * Builds its two children in code, a spinner with loading text and an end-of-list text, and shows
 * at most one of them depending on status. setStatus sets the children's visibility. LOADING and
 * THE_END also make the footer itself visible. GONE hides both children but leaves the footer's
 * own visibility as it is. Callers check canLoadMore so they do not start a load while one is
 * running or after the end.
 */
package com.veldavio.common.irecyclerview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavio.common.R;

/**
 * IRecyclerView底部的加载更多视图：GONE(空闲，可再加载)、LOADING(加载中)、THE_END(没有更多)
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum LoadStatus {
        GONE, LOADING, THE_END
    }

    private LoadStatus status = LoadStatus.GONE;

    private LinearLayout loadingView;

    private TextView theEndView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels, truncated by the cast; at density 2 it is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.HORIZONTAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(0, padding, 0, padding);
        // The small progress style keeps the spinner about the size of the text next to it.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingView.addView(progressBar);
        TextView loadingText = new TextView(context);
        loadingText.setText(R.string.load_more_loading);
        loadingText.setPadding(padding, 0, 0, 0);
        loadingView.addView(loadingText);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        theEndView = new TextView(context);
        theEndView.setText(R.string.load_more_the_end);
        theEndView.setGravity(Gravity.CENTER);
        theEndView.setPadding(0, padding, 0, padding);
        addView(theEndView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Starts idle with both children hidden, so the footer shows nothing until a load begins.
        setStatus(LoadStatus.GONE);
    }

    public LoadStatus getStatus() {
        return status;
    }

    /**
     * LOADING和THE_END会让被调用方隐藏过的视图重新显示；GONE只清空内容
     */
    public void setStatus(LoadStatus status) {
        this.status = status;
        loadingView.setVisibility(status == LoadStatus.LOADING ? VISIBLE : GONE);
        theEndView.setVisibility(status == LoadStatus.THE_END ? VISIBLE : GONE);
        // GONE never hides the footer itself. A footer hidden by a caller stays hidden until
        // LOADING or THE_END is set.
        if (status != LoadStatus.GONE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 只有空闲时才能发起下一次加载：加载中或已到底时返回false
     */
    public boolean canLoadMore() {
        return status == LoadStatus.GONE;
    }
}
