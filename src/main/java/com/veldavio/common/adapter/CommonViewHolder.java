/*
 * Inflates a list row once and stores itself on that row as the view tag. An adapter's getView can
 * then pass the recycled convertView to get and receive the same holder, along with its cache of
 * child views. Children are found by id through getView, and setText and setImageDrawable return
 * the holder so calls can be chained.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CommonAdapter(ListView/GridView)的ViewHolder，以tag挂在条目View上复用
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    private final View itemView;

    private int position;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        // attachToRoot is false, so the row takes its layout params from the parent but is not
        // added to it; the AdapterView adds the row itself.
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.itemView.setTag(this);
    }

    /**
     * A non-null convertView must be a row created here, because its tag is cast to
     * CommonViewHolder. For a reused row, only the position is updated and layoutId is ignored.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    /**
     * The view type is inferred where the result is assigned, so a wrong target type fails there
     * with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = getView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public int getPosition() {
        return position;
    }

    public View getItemView() {
        return itemView;
    }
}
