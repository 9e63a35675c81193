/*
 * Holds one NativeAd for subclasses to bind into ad rows; it is null until setAd is called.
 */
package com.lordavia.longpic.adapter;

import com.lordavia.ad.loader.NativeAd;

public abstract class NativeAdAdapter extends MultiTypeAdapter{
    private NativeAd ad;

    public void setAd(NativeAd ad){
        this.ad = ad;
    }

    public NativeAd getAd(){
        return ad;
    }
}
