/*
 * Holder for ad rows that looks up ad_container once when created; the field is null if the layout
 * lacks that id.
 */
package com.lordavia.longpic.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.longpic.R;

public class NativeAdViewHolder extends BaseViewHolder {

    public ViewGroup adContainer;
    public NativeAdViewHolder(View itemView) {
        super(itemView);
        adContainer=findView(R.id.ad_container);
    }
}
