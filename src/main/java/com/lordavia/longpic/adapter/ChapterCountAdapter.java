/*
 * Lists chapter counts as text items, highlights one selected item and reports taps as an index
 * and count to an OnChapterSelectedListener. Each bind stores the position in the item view's tag
 * and the click handler reads it back, so the reported index follows the latest bind.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.longpic.R;

import java.util.List;

public class ChapterCountAdapter extends RecyclerView.Adapter {

    private List<Integer> counts;
    private OnChapterSelectedListener listener;
    /**
     * Starts at 0, so the first item is highlighted until setSelected is called. setSelected does
     * not refresh the list, so the caller must notify the adapter before the change shows.
     */
    private int selected;
    private Context context;

    public ChapterCountAdapter(Context context,List<Integer> counts) {
        super();
        this.counts = counts;
        this.context=context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ChapterCountViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public ChapterCountViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chapter_count, viewGroup, false);
        return new ChapterCountViewHolder(view);
    }

    public void bindChapter(final ChapterCountViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The list element is unboxed here, so a null entry throws.
        final int count = counts.get(position);
        holder.countView.setText(String.valueOf(count));

        // Both branches set the state because a recycled holder may still carry an earlier
        // selection.
        if (position == selected) {
            holder.countView.setSelected(true);
        } else {
            holder.countView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (listener != null) {
                    listener.onChapterSelected((Integer) holder.itemView.getTag(), count);
                }
            }
        });
    }

    public void setListener(OnChapterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return counts.size();
    }


    public static class ChapterCountViewHolder extends RecyclerView.ViewHolder{
        private TextView countView;

        public ChapterCountViewHolder(View itemView) {
            super(itemView);
            countView=itemView.findViewById(R.id.count);
        }
    }

    public interface OnChapterSelectedListener {
        void onChapterSelected(int index, int count);
    }
}
