/*
 * Feeds a RecyclerView menu that lists either fonts or text sizes, each shown as a line of sample
 * text. setFonts and setSizes replace the whole item list. Binding writes the font's name in its
 * typeface at 16sp, or the size's content at that size's text size. A check icon marks the
 * selected position, and a tap reports the position and item to the ItemClickListener.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.Font;
import com.lordavia.longpic.entity.Size;

import java.util.ArrayList;
import java.util.List;

public class TextMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int selectedPosition;
    private Context context;
    private List<Object> items;
    private ItemClickListener listener;
    /**
     * Defaults to the app's name from resources. It is written first on every bind and remains
     * only for an item that is neither a Font nor a Size.
     */
    private String appName;

    public TextMenuAdapter(Context context, final ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        appName = context.getString(R.string.app_name);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Replaces the list with fonts; nothing is notified, so the caller must refresh the
     * RecyclerView.
     */
    public void setFonts(List<Font> fonts){
        items.clear();
        for (int i = 0; i < fonts.size(); i++) {
            items.add(fonts.get(i));
        }
    }
    /**
     * Replaces the list with sizes; as with setFonts, the caller must notify the adapter.
     */
    public void setSizes(List<Size> sizes){
        items.clear();
        for (int i = 0; i < sizes.size(); i++) {
            items.add(sizes.get(i));
        }
    }

    /**
     * Starts at 0. Stores the index only, with no redraw, so the caller must notify the adapter.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v("ThumbnailsAdapter", "On Create View Holder Called");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_menu, parent, false);
        return new TextMenuViewHolder(v);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TextMenuViewHolder viewHolder = (TextMenuViewHolder) holder;
        final Object data = items.get(position);
        viewHolder.itemView.setTag(position);
        // Text is reset on every bind because holders are recycled between rows.
        viewHolder.textView.setText(appName);
        if(data instanceof Font){
            Font font = (Font) data;
            String path = font.getPath();
            viewHolder.textView.setText(font.getName());
            // The single-argument setTextSize uses sp units, so every font row is drawn at 16sp.
            viewHolder.textView.setTextSize(16);
            // A font with no path, such as a built-in entry, is drawn with the default typeface
            // instead of font.getTypeface().
            if(path!=null) {
                viewHolder.textView.setTypeface(font.getTypeface());
            }
            else{
                viewHolder.textView.setTypeface(Typeface.DEFAULT);
            }
        }
        else if(data instanceof Size){
            // The typeface is reset because a recycled holder may still carry a font row's
            // typeface.
            viewHolder.textView.setTypeface(Typeface.DEFAULT);
            viewHolder.textView.setText(((Size)data).getContent());
            viewHolder.textView.setTextSize(((Size)data).getTextSize());
        }

        // Both branches are needed so a recycled row drops a check icon left from its old
        // position.
        if(position == selectedPosition){
            viewHolder.iconView.setImageResource(R.drawable.ic_finish_white);
        }
        else{
            viewHolder.iconView.setImageDrawable(null);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag at tap time, and the item is the one captured
                // when the row was bound.
                listener.onItemClick((Integer) viewHolder.itemView.getTag(), data);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the icon, text and layout views of item_text_menu for binding.
     */
    public static class TextMenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView textView;
        private RelativeLayout menuLayout;

        public TextMenuViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_label);
            textView = itemView.findViewById(R.id.text);
            menuLayout = itemView.findViewById(R.id.menu_layout);
        }
    }

}
