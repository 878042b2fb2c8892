/*
 * Wraps the adapter given to setIAdapter with three fixed rows and drives them from touch and
 * scroll events. Dragging down while the list is at its top makes the refresh row taller.
 * Releasing at full height sets refreshing and calls OnRefreshListener. When scrolling stops with
 * the last row on screen, OnLoadMoreListener is called, provided load more is enabled and no
 * refresh is running. The refresh row's layout height is the state shared by onTouchEvent,
 * setRefreshing and startRefresh. The fixed rows exist only when the adapter is set through
 * setIAdapter.
 */
package com.veldavio.common.irecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

/**
 * 支持下拉刷新、上拉加载更多和头部视图的RecyclerView
 *
 * 用setIAdapter设置的适配器被包装后，行的排列为：
 * 0 下拉刷新头，1 头部容器(addHeaderView加入的所有视图)，2..n+1 数据，n+2 加载更多视图。
 * 所以数据下标 = 行位置 - 2。
 */
public class IRecyclerView extends RecyclerView {

    /**
     * The fixed view types sit at the ends of the int range so they do not clash with the small
     * type values wrapped adapters usually return.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;

    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MAX_VALUE;

    /** 下拉距离按一半计入刷新头高度 */
    private static final float DRAG_RATE = 0.5f;

    private boolean refreshEnabled = true;

    private boolean loadMoreEnabled = true;

    /**
     * Set only by startRefresh and cleared only by setRefreshing(false). While it is true,
     * dragging and load more are both suppressed.
     */
    private boolean refreshing;

    /**
     * True once the current drag has given the refresh row a height above zero. It decides whether
     * the release starts a refresh and whether the gesture is consumed.
     */
    private boolean pulling;

    /**
     * The y of the previous touch event, so each MOVE adds only its own delta.
     */
    private float lastY;

    /**
     * The full height of the refresh row: the release threshold, and the height kept while
     * refreshing.
     */
    private int refreshHeaderHeight;

    private FrameLayout refreshHeaderContainer;

    private LinearLayout headerContainer;

    private LoadMoreFooterView loadMoreFooterView;

    private OnRefreshListener onRefreshListener;

    private OnLoadMoreListener onLoadMoreListener;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 60dp in pixels, truncated by the cast; at density 2 it is 120 px.
        refreshHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        refreshHeaderContainer = new FrameLayout(context);
        // A height of 0 keeps the refresh row invisible until the user drags it open.
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is two thirds of the row's height; for a 120 px row it is 80 px square.
        int size = refreshHeaderHeight * 2 / 3;
        refreshHeaderContainer.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // This check runs only when scrolling becomes idle, so it fires once per stop, not on
        // every frame. It fires again on each stop at the bottom, so the listener must ignore
        // repeated calls, for example by checking LoadMoreFooterView.canLoadMore.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && loadMoreEnabled && !refreshing
                        && onLoadMoreListener != null && isLastRowVisible()) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * The adapter must not be null, because the wrapper registers an observer on it.
     */
    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter, refreshHeaderContainer, headerContainer, loadMoreFooterView));
    }

    /**
     * The header views live in one shared container shown at row 1, so only that row needs to be
     * redrawn.
     */
    public void addHeaderView(View headerView) {
        headerContainer.addView(headerView);
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(1);
        }
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void addDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Only turns dragging on or off; setRefreshing(true) still starts a refresh when this is
     * false.
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * Only turns the idle-scroll check on or off.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true：显示刷新头并通知OnRefreshListener(如同用户下拉)；false：收起刷新头
     */
    public void setRefreshing(boolean refreshing) {
        // Asking to refresh while already refreshing does nothing, so the listener is not called
        // twice. Passing false always collapses the row. Scrolling to position 0 first makes the
        // expanded row visible.
        if (refreshing && !this.refreshing) {
            scrollToPosition(0);
            startRefresh();
        } else if (!refreshing) {
            this.refreshing = false;
            setRefreshHeaderHeight(0);
        }
    }

    private void startRefresh() {
        refreshing = true;
        // The flag is set and the row expanded before the listener runs, so a call to
        // setRefreshing(false) inside onRefresh collapses it at once.
        setRefreshHeaderHeight(refreshHeaderHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeaderContainer.getLayoutParams();
        // An unchanged height skips setLayoutParams, so MOVE events that change nothing cause no
        // new layout.
        if (params.height != height) {
            params.height = height;
            refreshHeaderContainer.setLayoutParams(params);
        }
    }

    /** 第一行(刷新头)在列表顶端，即列表未向下滚动 */
    private boolean isRefreshHeaderAtTop() {
        // With no children there is nothing scrolled, so the top counts as reached.
        if (getChildCount() == 0) {
            return true;
        }
        View firstChild = getChildAt(0);
        // The first row must be at adapter position 0 and not scrolled above the top padding; a
        // partly hidden refresh row does not count.
        return getChildLayoutPosition(firstChild) == 0 && firstChild.getTop() >= getPaddingTop();
    }

    /** 最后一个可见行是加载更多视图，即列表已滑到底 */
    private boolean isLastRowVisible() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || getChildCount() == 0) {
            return false;
        }
        // The item count includes the footer, so with the wrapper this is true only once the
        // load-more row has been laid out.
        View lastChild = getChildAt(getChildCount() - 1);
        return getChildLayoutPosition(lastChild) == layoutManager.getItemCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The pull is handled in onTouchEvent only. MOVE events are consumed while pulling so the
        // list does not scroll at the same time.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag counts at half rate: moving 40 px down adds 20 px to the row. Moving up
                // shrinks the row, which stops at 0.
                float dy = e.getY() - lastY;
                lastY = e.getY();
                if (refreshEnabled && !refreshing && isRefreshHeaderAtTop()) {
                    int height = refreshHeaderContainer.getLayoutParams().height;
                    // A pull starts only on downward movement but follows the finger both ways
                    // once the row is open. When the row shrinks back to 0, pulling ends and
                    // normal scrolling resumes.
                    if (dy > 0 || height > 0) {
                        int newHeight = Math.max(0, height + (int) (dy * DRAG_RATE));
                        setRefreshHeaderHeight(newHeight);
                        pulling = newHeight > 0;
                        if (pulling) {
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // With a 120 px threshold, releasing at 130 px starts a refresh and sets the
                    // row to 120 px. Releasing at 100 px collapses the row.
                    if (refreshHeaderContainer.getLayoutParams().height >= refreshHeaderHeight) {
                        startRefresh();
                    } else {
                        setRefreshHeaderHeight(0);
                    }
                    // RecyclerView receives a copy of the event marked CANCEL, so it ends its own
                    // gesture tracking without acting on the release. The copy is then recycled
                    // back to the MotionEvent pool.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * 在被包装的适配器前后加入刷新头、头部容器和加载更多视图，并把其数据变化的位置后移2行
     */
    private static class WrapperAdapter extends Adapter<ViewHolder> {

        /**
         * Wraps the inner adapter and places the refresh row, the header row and the footer around
         * its items.
         */
        private final Adapter adapter;

        private final View refreshHeader;

        private final View header;

        private final View loadMoreFooter;

        /**
         * Moves each change reported by the inner adapter down two rows, past the refresh and
         * header rows; for example, inserting at data index 0 notifies row 2. A moved range
         * redraws the whole list.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 2, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        WrapperAdapter(Adapter adapter, View refreshHeader, View header, View loadMoreFooter) {
            this.adapter = adapter;
            this.refreshHeader = refreshHeader;
            this.header = header;
            this.loadMoreFooter = loadMoreFooter;
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            // Always three more than the data, even with no data: 5 items give 8 rows, with the
            // footer at row 7.
            return adapter.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            // The data index is the row position minus 2.
            return adapter.getItemViewType(position - 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each fixed type has only one view instance. It is removed from any earlier
                // parent before a new holder uses it, because adding a view that already has a
                // parent throws an IllegalStateException.
                return new FixedViewHolder(detach(refreshHeader));
            } else if (viewType == TYPE_HEADER) {
                return new FixedViewHolder(detach(header));
            } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FixedViewHolder(detach(loadMoreFooter));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fixed rows are not bound, since their content lives in their own views; data rows
            // are bound with the index shifted by 2.
            if (position > 1 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 2);
            }
        }

        private static View detach(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
    }

    /**
     * RecyclerView.ViewHolder is abstract, so the fixed rows need this subclass.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
