/*
 * Feeds a RecyclerView of square thumbnail cells from a list of Objects. A FilterItem cell shows
 * its bitmap cropped to a square and scaled to 70dp. An Integer cell shows that drawable resource
 * in the mask view, and -1 clears it. The cell at the selected position gets a label overlay, and
 * a tap reports the cell's position and item to the ItemClickListener.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.FilterItem;
import com.lordavia.longpic.utils.ImageUtils;
import com.lordavia.longpic.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts at 0, so the first cell is marked until a caller sets another position.
     */
    private int selectedPosition;
    private Context context;
    private List<Object> items;
    private ItemClickListener listener;

    public FilterAdapter(Context context, final ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Replaces the contents of the internal list with the given items without notifying the
     * RecyclerView, so the caller must trigger a refresh.
     */
    public void setItems(List<FilterItem> filterItems) {
        items.clear();
        for (int i = 0; i < filterItems.size(); i++) {
            items.add(filterItems.get(i));
        }
    }

    /**
     * Only stores the index; views update on the next bind, so the caller must notify the adapter.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v("ThumbnailsAdapter", "On Create View Holder Called");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false);
        return new FilterViewHolder(v);
    }

    private void bindImage(View view, int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FilterViewHolder viewHolder = (FilterViewHolder) holder;
        // The tag holds the bound position so the click handler reads it when the tap happens.
        viewHolder.itemView.setTag(position);

        bindImage(viewHolder.imageView, position);
        final Object data = items.get(position);
        if (data instanceof FilterItem) {
            viewHolder.ratioView.setVisibility(View.GONE);
            viewHolder.maskView.setVisibility(View.GONE);
            FilterItem filterItem = (FilterItem) data;
            int sz = ScreenUtils.dpToPx(context, 70);
            // The crop and scale run on every bind. Example: with 70dp at 3x density, the cell
            // bitmap is 210 by 210px, scaled without filtering.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(ImageUtils.cropToSquare(filterItem.image), sz, sz, false);
            viewHolder.imageView.setImageBitmap(scaledBmp);
        } else if (data instanceof Integer) {
            int resId = (Integer) data;
            viewHolder.maskView.setVisibility(View.VISIBLE);
            viewHolder.ratioView.setVisibility(View.GONE);
            // -1 marks an entry with no overlay drawable.
            if (resId != -1) {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                viewHolder.maskView.setImageDrawable(drawable);
            } else {
                viewHolder.maskView.setImageDrawable(null);
            }
        }

        // Both branches are needed because holders are recycled; a reused cell must lose the label
        // it showed at its old position.
        if (position == selectedPosition) {
            viewHolder.labelView.setImageResource(R.drawable.select_label_bg);
        } else {
            viewHolder.labelView.setImageDrawable(null);
        }
        // The item is captured at bind time, while the position comes from the view's tag.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((Integer) viewHolder.itemView.getTag(), data);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four child views of list_thumbnail_item so binding does not look them up again.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView maskView;
        private ImageView labelView;
        private TextView ratioView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            maskView = itemView.findViewById(R.id.mask);
            labelView = itemView.findViewById(R.id.label);
            ratioView = itemView.findViewById(R.id.ratio);
        }
    }

}
