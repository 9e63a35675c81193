/*
 * Base for list entries that may stand for an ad, holding a flag, an ad name and a view; all three
 * start false or null.
 */
package com.lordavia.longpic.entity;

import android.view.View;

import java.lang.ref.WeakReference;

public class NativeAdItem {
    private String adName;
    /**
     * Held weakly, so keeping an item does not keep the view alive; get() can return null once the
     * view is collected.
     */
    private WeakReference<View> adView;

    private boolean isAd;
    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public WeakReference<View> getAdView() {
        return adView;
    }

    public void setAdView(WeakReference<View> adView) {
        this.adView = adView;
    }
}
