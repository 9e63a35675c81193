/*
 * Shows one item for each layout id in ResourceIds.iconIds, inflating that layout into the item's
 * container, and reports taps on the item's image by position. The position is kept in the item
 * view's tag and read back when the image is clicked.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavia.longpic.R;
import com.lordavia.longpic.constant.ResourceIds;

public class ChildImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnChildClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChild((ChildViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public ChildImageAdapter(Context context) {
        super();
        this.context = context;
    }


    public ChildViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the adapter's own context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_child, viewGroup, false);
        return new ChildViewHolder(view);
    }


    public void bindChild(final ChildViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Recycled holders still hold the views of their last position, so these are removed
        // before this position's layout is added.
        if (holder.container != null) {
            holder.container.removeAllViews();
        }
        // The position indexes the id array directly, and getItemCount returns the array's length,
        // so every bound position is in range.
        View.inflate(context, ResourceIds.iconIds[position], holder.container);

        if (holder.container != null) {
            // Returning true consumes touches that reach the container itself, so they are not
            // passed on to its parent.
            holder.container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        holder.image.requestFocus();
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildClick((Integer) holder.itemView.getTag());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ResourceIds.iconIds.length;
    }


    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView image;

        public ChildViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            image = itemView.findViewById(R.id.img);
        }
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(int index);
    }
}
