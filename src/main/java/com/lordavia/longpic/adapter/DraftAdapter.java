/*
 * Binds a mixed list of saved drafts, native ad slots and a footer, taking each row's kind from
 * the NativeAdItem at its position: null means footer, an ad flag means ad, and anything else
 * means draft. Ad rows go to the shared NativeAd with margins, or with a cleared background,
 * depending on AppConfig's inline flag. Draft rows size the cover from coverWidth, with the width
 * 0.6 of the height, and load the file with Glide. They report delete and cover taps using the
 * position stored in the item tag.
 */
package com.lordavia.longpic.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lordavia.core.config.AppConfig;
import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.NativeAdItem;
import com.lordavia.longpic.utils.ScreenUtils;

import java.util.List;

public class DraftAdapter extends NativeAdAdapter {

    private List<LongBean> drafts;
    private int coverWidth;
    private Context context;
    private DraftActionListener listener;
    /**
     * 10 dp in pixels, used as the left and right margin of ad rows that are not inline.
     */
    private int margin = 0;

    public DraftAdapter(Context context, List<LongBean> drafts) {
        this.context = context;
        this.drafts = drafts;
        margin = ScreenUtils.dpToPx(context, 10.0F);
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    @Override
    public int[] getLayoutIds() {
        // Indexed by view type: 0 for draft, 1 for ad and 2 for footer.
        return new int[]{R.layout.item_draft, R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    @Override
    public int getViewType(int pos) {
        NativeAdItem item = getItem(pos);
        // A null item marks the footer position.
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
        if (viewType == 1) {
            return new NativeAdViewHolder(view);
        } else if (viewType == 0) {
            return new DraftViewHolder(view);
        } else {
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1 && getAd() != null) {
            // The row's margin params are copied before they are changed, and the copy is given 10
            // dp side margins.
            if (!AppConfig.getInstance().isAdInline() && holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(holder.itemView.getLayoutParams());
                layoutParams.setMargins(margin, 0, margin, 0);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                ViewCompat.setBackground(holder.itemView,null);
            }
            ViewGroup adContainer = (ViewGroup) holder.itemView;
            // Inline ads bind into the inner ad_container when there is one.
            if (AppConfig.getInstance().isAdInline()) {
                ViewGroup adView = adContainer.findViewById(R.id.ad_container);
                if (adView != null) {
                    adContainer = adView;
                }
            }
            getAd().bindAd(adContainer, position);
        } else if (itemViewType == 0) {
            final DraftViewHolder draftHolder = (DraftViewHolder) holder;
            draftHolder.itemView.setTag(position);
            // drafts is indexed with the adapter position directly, so at draft rows it must line
            // up with the items list.
            String coverPath = drafts.get(position).getCoverPath();
            // With inJustDecodeBounds only the file header is read, and outWidth and outHeight are
            // filled without allocating a bitmap. Both are -1 when the file cannot be decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, options);
            int picHeight=options.outHeight;
            int picWidth=options.outWidth;
            int width = coverWidth;
            // For example, a coverWidth of 240 gives a height of 400.
            int height = (int) (coverWidth / 0.6);
            ViewGroup.LayoutParams params = draftHolder.cover.getLayoutParams();
            params.width = width;
            params.height = height;
            draftHolder.cover.setLayoutParams(params);
            // The image is loaded at exactly the cover size, with no crop transform.
            Glide.with(context)
                    .load("file://" + coverPath)
                    .override(width, height)
                    .into(draftHolder.cover);
            draftHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick((Integer) draftHolder.itemView.getTag());
                    }
                }
            });
            // Cover taps report the same tag position as delete taps.
            draftHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCoverClick((Integer) draftHolder.itemView.getTag());
                    }
                }
            });
        }
    }

    public void setActionListener(DraftActionListener listener) {
        this.listener = listener;
    }

    class DraftViewHolder extends BaseViewHolder {
        LinearLayout container;
        ImageView cover;
        ImageView delete;

        public DraftViewHolder(View itemView) {
            super(itemView);
            container = findView(R.id.container);
            cover = findView(R.id.img);
            delete = findView(R.id.delete);
        }
    }

    public interface DraftActionListener {
        void onDeleteClick(int index);

        void onCoverClick(int index);
    }


}
