/*
 * Binds a mixed list of saved cooks, native ad slots and a footer, taking each row's kind from the
 * NativeAdItem at its position: null means footer, an ad flag means ad, and anything else means
 * cook. Ad rows are handed to the NativeAd held by NativeAdAdapter, with side margins or no
 * background depending on AppConfig's inline setting. Cook rows size the cover and title to
 * coverWidth and load the cover file with Glide. They report cover, delete and share taps using
 * the position stored in the item tag.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.core.config.AppConfig;
import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.Cook;
import com.lordavia.longpic.entity.NativeAdItem;
import com.lordavia.longpic.utils.ScreenUtils;

import java.util.List;

public class CookAdapter extends NativeAdAdapter {


    private List<Cook> cooks;
    private Context context;
    /**
     * Pixel width for cover and title; it should be set before binding, since rows are sized from
     * it.
     */
    private int coverWidth;
    private CookActionListener listener;
    /**
     * The side margin for ads that are not inline, 10 dp turned into pixels in the constructor.
     */
    private int margin = 0;

    public CookAdapter(Context context, List<Cook> cooks) {
        this.context = context;
        this.cooks = cooks;
        margin = ScreenUtils.dpToPx(context, 10.0F);
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    @Override
    public int[] getLayoutIds() {
        // The array index matches the view type from getViewType: 0 for cook, 1 for native ad and
        // 2 for footer, because inflateViewHolder picks the layout by index.
        return new int[]{R.layout.item_cover, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public int getViewType(int pos) {
        // getItem casts the stored element, so items must hold NativeAdItem objects or null.
        NativeAdItem item = getItem(pos);
        if (item == null) {
            return 2;
        } else if (item.isAd()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public BaseViewHolder newHolder(View view, int viewType) {
        // The footer type 2 gets a plain BaseViewHolder with no fields to bind.
        if (viewType == 1) {
            return new NativeAdViewHolder(view);
        } else if (viewType == 0) {
            return new CookViewHolder(view);
        } else {
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindItem(BaseViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        // An ad row is bound only when an ad has been set; otherwise it stays as inflated.
        if (itemViewType == 1 && getAd() != null) {
            // Ads that are not inline get new margin params copied from the current ones, with 10
            // dp on each side. Inline ads, and rows without margin params, lose their background
            // instead.
            if (!AppConfig.getInstance().isAdInline() && holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
                layoutParams.setMargins(margin, 0, margin, 0);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                ViewCompat.setBackground(holder.itemView,null);
            }
            ViewGroup adContainer = (ViewGroup) holder.itemView;
            // Inline ads bind into the inner ad_container when the layout has one; otherwise they
            // bind into the whole row.
            if (AppConfig.getInstance().isAdInline()) {
                ViewGroup adView = adContainer.findViewById(R.id.ad_container);
                if (adView != null) {
                    adContainer = adView;
                }
            }
            getAd().bindAd(adContainer, position);
        } else if (itemViewType == 0) {
            final CookViewHolder cookHolder = (CookViewHolder) holder;
            cookHolder.itemView.setTag(position);
            // cooks is indexed with the adapter position directly, so at cook rows it must line up
            // with the items list.
            Cook cook = cooks.get(position);
            cookHolder.title.setText(cook.getTitle());
            String coverPath = cook.getCoverPath();
            int width = coverWidth;
            // The height is the width divided by 0.6, so a cover 300 px wide is 500 px tall.
            int height = (int) (width / 0.6);
            ViewGroup.LayoutParams params = cookHolder.cover.getLayoutParams();
            params.width = width;
            params.height = height;
            cookHolder.cover.setLayoutParams(params);
            if (coverPath != null) {
                // Loaded only when there is a path; a null path clears the recycled image.
                Glide.with(context)
                        .load("file://" + coverPath)
                        .override(width, height)
                        .centerCrop()
                        .into(cookHolder.cover);
            } else {
                Glide.clear(cookHolder.cover);
            }
            cookHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCoverClick((Integer) cookHolder.itemView.getTag());
                    }
                }
            });
            params = cookHolder.title.getLayoutParams();
            params.width = coverWidth;
            cookHolder.title.setLayoutParams(params);
            // Each click reads the tag, which holds the position from the most recent bind.
            cookHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick((Integer) cookHolder.itemView.getTag());
                    }
                }
            });
            cookHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick((Integer) cookHolder.itemView.getTag());
                    }
                }
            });
        }
    }

    public void setActionListener(CookActionListener listener) {
        this.listener = listener;
    }

    class CookViewHolder extends BaseViewHolder {
        LinearLayout container;
        ImageView cover;
        TextView title;
        ImageView delete;
        ImageView share;

        public CookViewHolder(View itemView) {
            super(itemView);
            container = findView(R.id.container);
            cover = findView(R.id.img);
            title = findView(R.id.title);
            delete = findView(R.id.delete);
            share = findView(R.id.share);
        }
    }

    public interface CookActionListener {
        void onDeleteClick(int cookIndex);

        void onCoverClick(int cookIndex);

        void onShareClick(int cookIndex);
    }
}
