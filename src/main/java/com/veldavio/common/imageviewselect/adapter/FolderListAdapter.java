/*
 * Lists image folders by name and formatted count and marks one row as the current selection. The
 * index of the marked row lives in selectedIndex. A tap updates that index, redraws all rows so
 * the old mark disappears, then passes the folder's name and images to the listener. Taps have no
 * effect until setOnItemClickListener has been called.
 */
package com.veldavio.common.imageviewselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.model.FolderInfo;
import com.veldavio.common.imageviewselect.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder> {

    private OnFolderSelectListener listener;

    private Context context;

    private List<FolderInfo> folders = new ArrayList<>();

    /**
     * Starts at 0, so the first folder shows the mark before any tap. setFolders does not reset
     * it, so after a list swap the mark stays on the same row position.
     */
    private int selectedIndex = 0;

    public FolderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stored by reference and must be non-null, because getItemCount calls size() on it.
     */
    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_folder, parent, false);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        final FolderInfo folder = folders.get(position);
        holder.nameView.setText(folder.getName());
        // The count is formatted through the num_postfix resource, which is a different wording
        // from the album list's num_count.
        holder.countView.setText(context.getString(R.string.num_postfix, folder.getImageNum()));
        // Exactly one row, the one whose position equals selectedIndex, is VISIBLE; every other
        // row is GONE, so recycled holders never keep an old mark.
        holder.selectedMark.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position captured at bind time; notifyDataSetChanged then rebinds
                    // every row so only the new row is marked.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    listener.onFolderSelected(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView nameView;
        TextView countView;
        View itemView;
        ImageView selectedMark;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.first_image);
            nameView = itemView.findViewById(R.id.folder_name);
            countView = itemView.findViewById(R.id.image_num);
            selectedMark = itemView.findViewById(R.id.is_selected);
        }

    }

    public void setOnItemClickListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(String path, List<ImageInfo> images);
    }

}
