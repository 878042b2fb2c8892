/*
 * Called by IRecyclerView when a pull is released at full height, or on setRefreshing(true).
 */
package com.veldavio.common.irecyclerview;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh();
}
