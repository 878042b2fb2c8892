/*
 * Shows one row per image folder, with a cover loaded from the folder's first image path, the
 * folder name and a formatted image count. setFolders swaps the backing list and redraws every
 * row. A tap on a row is passed to the listener registered through setOnItemClickListener,
 * together with that folder's name and its images. Taps do nothing until a listener is set.
 */
package com.veldavio.common.imageviewselect.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.model.FolderInfo;
import com.veldavio.common.imageviewselect.model.ImageInfo;
import com.veldavio.common.imageviewselect.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {

    private OnFolderClickListener listener;

    private Context context;

    /**
     * Starts empty so getItemCount returns 0 before setFolders is called.
     */
    private List<FolderInfo> folders = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, not copied. It must not be null, because getItemCount calls
     * size() on it.
     */
    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.rv_album_item, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // Declared final so the click handler reports the folder that was bound to this row when
        // it was bound.
        final FolderInfo folder = folders.get(position);
        ImageLoader.loadImage(Uri.parse("file://" + folder.getFirstImagePath()), holder.cover, 300, 300);
        holder.nameView.setText(folder.getName());
        // The image count is formatted into the num_count string resource, so the resource decides
        // the wording around the number.
        holder.countView.setText(context.getString(R.string.num_count, folder.getImageNum()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps made while a listener is set take effect; the rows are redrawn before
                // the callback runs.
                if (listener != null) {
                    notifyDataSetChanged();
                    // The first argument is the folder's name, from getName(), even though the
                    // interface parameter is called path.
                    listener.onFolderSelected(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        TextView nameView;
        TextView countView;
        View itemView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.ivFolder);
            nameView = itemView.findViewById(R.id.tvFolderName);
            countView = itemView.findViewById(R.id.tvImageCount);
        }

    }

    public void setOnItemClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public interface OnFolderClickListener {
        void onFolderSelected(String path, List<ImageInfo> images);
    }

}
