/*
 * Feeds the picker's RecyclerView from the Photo list held by MultiTypeAdapter, with a camera cell
 * at position 0 when showCamera is set. Every adapter position is turned into a photo index by
 * subtracting cameraOffset, and the item count adds it back. A tap is sent to the camera listener
 * or the photo listener, and no callback runs while the matching listener is unset.
 */
package com.lordavia.longpic.adapter;

import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.Photo;
import com.lordavia.longpic.ui.OnPhotoClickListener;

/**
 * The picker grid: an optional camera cell first, then one square thumbnail per photo. Photo taps
 * go to the OnPhotoClickListener with the photo's index among the photos and the photo count.
 */
public class PhotoGridAdapter extends MultiTypeAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    /**
     * Set only in the constructor, so the offset between adapter positions and photo indexes stays
     * fixed for the adapter's life.
     */
    private boolean showCamera;
    private OnPhotoClickListener photoClickListener;
    private View.OnClickListener cameraClickListener;

    public PhotoGridAdapter(boolean showCamera) {
        this.showCamera = showCamera;
        itemClickListener = new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (getViewType(pos) == TYPE_CAMERA) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                } else if (photoClickListener != null) {
                    // With the camera cell shown, a tap at position 3 gives photo index 2. The
                    // count passed on is items.size(), so it does not include the camera cell.
                    int index = pos - cameraOffset();
                    photoClickListener.onPhotoClick(index, (Photo) items.get(index), items.size());
                }
            }
        };
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        cameraClickListener = listener;
    }

    private int cameraOffset() {
        return showCamera ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // For example, 5 photos plus the camera cell give 6 rows, and 5 photos without it give 5.
        return items.size() + cameraOffset();
    }

    @Override
    public int getViewType(int pos) {
        return showCamera && pos == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int[] getLayoutIds() {
        // Listed in the order of the type constants: item_camera at 0 for TYPE_CAMERA and
        // item_photo at 1 for TYPE_PHOTO.
        return new int[]{R.layout.item_camera, R.layout.item_photo};
    }

    @Override
    public BaseViewHolder newHolder(View view, int viewType) {
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int pos) {
        // The camera cell has nothing to bind, so it shows its layout as inflated.
        if (getViewType(pos) == TYPE_PHOTO) {
            // The same offset as in the click handler, so the cell shows the photo that a tap on
            // it reports.
            Photo photo = (Photo) items.get(pos - cameraOffset());
            // Loaded by its MediaStore uri, so Glide can use the store's thumbnail when one exists.
            Glide.with(holder.itemView.getContext())
                    .load(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId()))
                    .centerCrop()
                    .into((ImageView) holder.itemView);
        }
    }
}
