/*
 * Base for RecyclerView holders: it gives subclasses a typed findView and wires item click and
 * long-click listeners that report the position captured when they were set. A null listener
 * clears the view's earlier handler.
 */
package com.lordavia.longpic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {


    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: the caller's target type decides V, so a wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    protected <V extends View> V findView(int resId) {
        return (V) itemView.findViewById(resId);
    }

    /**
     * pos is captured at the time of the call, so if items move without being bound again, the
     * reported position is out of date.
     */
    public void setItemClickListener(final OnItemClickListener listener, final int pos) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, pos);
                }
            });
        }

    }

    public void setItemLongClickListener(final OnItemLongClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value decides whether the long click is consumed.
                    return listener.onItemLongClick(v, position);
                }
            });
        }

    }

    public interface OnItemClickListener {
        /**
         * 点击事件监听
         *
         * @param pos 位置
         */
        void onItemClick(View v, int pos);

    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(View view, int position);

    }
}
