/*
 * Backs a ListView or GridView from a list. getView obtains a CommonViewHolder from the recycled
 * convertView and position, lets the subclass's convert bind that item, and returns the holder's
 * item view.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView通用适配器，子类只需在convert中绑定一条数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> data;

    protected int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        // A null list becomes an empty one so getCount never fails; a given list is kept by
        // reference, so later changes to it show after a refresh.
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getItemView();
    }

    public abstract void convert(CommonViewHolder holder, T item);

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }
}
