/*
 * Called by IRecyclerView when scrolling stops with the last row on screen.
 */
package com.veldavio.common.irecyclerview;

/**
 * 上拉加载更多回调
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
