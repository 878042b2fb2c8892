/*
 * Shows a grid of local images, optionally preceded by a camera tile at position 0, and tracks
 * which images are selected. Selection lives in selectedImages and is matched by image path;
 * toggleSelection adds or removes entries, caps the total at maxCount and reports every change
 * through onSelectionChanged. The mode and allowPreview flags decide whether a tap on a tile asks
 * the listener to preview the image or toggles its selection. Adapter positions are shifted by one
 * whenever the camera tile is shown.
 */
package com.veldavio.common.imageviewselect.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.model.ImageInfo;
import com.veldavio.common.imageviewselect.util.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder to pick the holder class.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_IMAGE = 2;
    private boolean showCamera = true;
    /**
     * Overwritten by the constructor; the value 2 hides checkboxes and sends taps to onImageClick
     * whenever a listener is set.
     */
    private int mode = 1;
    private boolean allowPreview = true;
    /**
     * Upper bound on selectedImages.size(), enforced only in toggleSelection.
     */
    private int maxCount;
    private OnImageSelectChangedListener listener;
    private List<ImageInfo> images = new LinkedList<>();
    private List<ImageInfo> selectedImages = new ArrayList<>();
    private Context context;

    public ImageListAdapter(Context context, int maxCount, int mode, boolean showCamera, boolean allowPreview) {
        this.context = context;
        this.mode = mode;
        this.maxCount = maxCount;
        this.showCamera = showCamera;
        this.allowPreview = allowPreview;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection by reference and, if a listener is already set, reports the new list
     * right away so callers can refresh counters.
     */
    public void setSelectedImages(List<ImageInfo> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(this.selectedImages);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the camera tile, and only when showCamera is true.
        if (showCamera && position == 0)
            return TYPE_CAMERA;
        else
            return TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_CAMERA) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_camera, parent, false);
            holder = new CameraViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_picture, parent, false);
            holder = new ImageViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            ((CameraViewHolder) holder).cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });

            Log.e("IMageListAdapter", "Position:" + position + ", Show camera");
        } else {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Maps the adapter position to an image index. For example, with the camera shown,
            // position 3 reads images.get(2).
            final ImageInfo image = images.get(showCamera ? position - 1 : position);

            Log.e("IMageListAdapter", "Position:" + position + ", imageUrl:" + image.getPath());
            // Stores the path as a view tag under R.id.tagId, so other code can tell which image a
            // recycled view currently shows.
            imageHolder.image.setTag(R.id.tagId, image.getPath());

            ImageLoader.loadImage(Uri.parse("file://" + image.getPath()),
                    imageHolder.image, 300, 300);

            // 模式2下不显示选择框
            if (mode == 2) {
                imageHolder.checkBox.setVisibility(View.GONE);
            }

            // The checked state is recomputed from selectedImages on every bind, so a recycled
            // holder does not keep the previous image's state.
            setItemSelected(imageHolder, isSelected(image));

            // Only when preview is allowed does the checkbox toggle selection; in that case the
            // tile tap is used for preview instead.
            if (allowPreview) {
                imageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(imageHolder, image);
                    }
                });
            }

            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tile tap goes to onImageClick when mode is 2 or preview is allowed and a
                    // listener exists; in every other case, including no listener, it toggles
                    // selection.
                    if ((mode == 2 || allowPreview)
                            && listener != null) {
                        listener.onImageClick(image, showCamera ? position - 1 : position);
                    } else {
                        toggleSelection(imageHolder, image);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Counts one extra item for the camera tile. For example, 5 images with the camera shown
        // gives 6 items.
        return showCamera ? images.size() + 1 : images.size();
    }

    /**
     * Reads the current state from the checkbox's selected flag, not from the list. When the limit
     * is reached, only unchecking is allowed: with maxCount 9 and 9 selected, tapping an
     * unselected image shows the limit toast and changes nothing, while tapping a selected image
     * removes it.
     */
    private void toggleSelection(ImageViewHolder holder, ImageInfo image) {
        boolean isChecked = holder.checkBox.isSelected();
        if (selectedImages.size() >= maxCount && !isChecked) {
            Toast.makeText(context,
                    context.getString(R.string.message_max_num, maxCount), Toast.LENGTH_LONG).show();
        } else {

            if (isChecked) {
                // Removes the first entry with the same path; the break right after remove stops
                // the loop before it can advance over the modified list.
                for (ImageInfo selected : selectedImages) {
                    if (selected.getPath().equals(image.getPath())) {
                        selectedImages.remove(selected);
                        break;
                    }
                }
            } else {
                // Adds without a duplicate check, relying on an unchecked box meaning the path is
                // not yet in the list.
                selectedImages.add(image);
            }

            // Updates the checkbox and overlay in place without rebinding, then reports the full
            // list.
            setItemSelected(holder, !isChecked);
            if (listener != null) {
                listener.onSelectionChanged(selectedImages);
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        ImageView checkBox;
        View itemView;


        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.picture);
            checkBox = itemView.findViewById(R.id.check);
        }

    }

    class CameraViewHolder extends RecyclerView.ViewHolder {

        View cameraView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            this.cameraView = itemView;
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it alter the adapter's selection.
     */
    public List<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    /**
     * Linear scan comparing paths, so a different ImageInfo object with the same path counts as
     * selected.
     */
    public boolean isSelected(ImageInfo image) {
        for (ImageInfo i : selectedImages) {
            if (i.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the checkbox's selected flag and tints the image with image_overlay2 when selected or
     * image_overlay otherwise, both drawn with SRC_ATOP.
     */
    public void setItemSelected(ImageViewHolder holder, boolean isSelected) {
        holder.checkBox.setSelected(isSelected);
        if (isSelected) {
            holder.image.setColorFilter(context.getResources().getColor(R.color.image_overlay2), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.image.setColorFilter(context.getResources().getColor(R.color.image_overlay), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 图片选择监听器
     */
    public interface OnImageSelectChangedListener {

        /**
         * 图片选择回调方法
         *
         * @param selectedImages 当前选中的所有图片
         */
        void onSelectionChanged(List<ImageInfo> selectedImages);

        /**
         * 打开相机回调方法
         */
        void onCameraClick();

        /**
         * 图片点击事件
         *
         * @param image 点击的图片
         * @param position 图片在图片列表中的位置
         */
        void onImageClick(ImageInfo image, int position);
    }

    /**
     * 设置图片选择监听器
     *
     * @param listener 监听器
     */
    public void setOnImageSelectChangedListener(OnImageSelectChangedListener listener) {
        this.listener = listener;
    }

}
