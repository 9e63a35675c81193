/*
 * Base RecyclerView adapter that keeps an untyped item list and leaves view types, layout ids,
 * holder creation and binding to subclasses. onCreateViewHolder inflates the layout chosen by view
 * type and hands it to newHolder. onBindViewHolder runs the subclass's onBindItem, then attaches
 * the shared click and long-click listeners for that position, printing any exception instead of
 * passing it on.
 */
package com.lordavia.longpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeAdapter extends RecyclerView.Adapter {

    protected ArrayList items;
    protected BaseViewHolder.OnItemClickListener itemClickListener;
    private int lastPosition = -1;
    protected BaseViewHolder.OnItemLongClickListener itemLongClickListener;

    public MultiTypeAdapter() {
        super();
        items = new ArrayList();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * The cast is unchecked: the caller's expected type decides T, so a mismatch fails at the
     * caller's assignment.
     */
    public <T> T getItem(int position) {
        return (T) items.get(position);
    }

    /**
     * The elements are added to the adapter's own list, and a null argument just empties it. The
     * RecyclerView is not notified, so the caller must notify it.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items == null) return;
        this.items.addAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Get view type for current position
     *
     * @param pos current position
     * @return view type
     */
    public abstract int getViewType(int pos);

    /**
     * get the layout ids
     *
     * @return layout ids
     */
    public abstract int[] getLayoutIds();

    /**
     * One layout id serves all view types, otherwise the type indexes the array directly.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // Returns null for a negative type or a missing or empty id array. When there are several
        // ids, the view type must be a valid index into them.
        if (viewType < 0) return null;
        if (getLayoutIds() == null) return null;
        int[] layoutIds = getLayoutIds();
        if (layoutIds.length < 1) return null;
        int layoutId;
        if (layoutIds.length == 1) {
            layoutId = layoutIds[0];
        } else {
            layoutId = layoutIds[viewType];
        }

        return newHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false), viewType);
    }

    public abstract BaseViewHolder newHolder(View view, int viewType);

    public void bindItem(BaseViewHolder holder, int position) {
        // A failing bind is printed and swallowed, so the row keeps whatever state it had, and no
        // listeners are attached for this position.
        try {
            this.onBindItem(holder, position);
            // The listeners are set after onBindItem, so they replace any click handler that
            // onBindItem set on the item view.
            holder.setItemClickListener(itemClickListener, position);
            holder.setItemLongClickListener(itemLongClickListener, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onBindItem(BaseViewHolder holder, int pos);

    @Override
    public int getItemCount() {
        return items.size();
    }

}
