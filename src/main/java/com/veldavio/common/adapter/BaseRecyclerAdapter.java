/*
 * Inflates layoutId for every row and hands binding to the subclass's convert. Each item is looked
 * up by the adapter position it is bound at. The data list is held by reference, and null is
 * replaced with an empty list so the size queries never fail.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的RecyclerView适配器
 *
 * convert收到的position是条目在RecyclerView中的位置(holder的layout position)：放进IRecyclerView时
 * 前面有刷新头和头部两行，所以比数据下标大2。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;

    protected int layoutId;

    protected List<T> data;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item comes from the bind position, while convert receives the holder's layout
        // position, so the two can differ and that argument should not index data.
        convert(holder, data.get(position), holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Only swaps the list without notifying, so call notifyDataChanged afterwards to redraw.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
