/*
 * Stand-in for the native ad loader of the com.lordavia.ad SDK (the app imported it as
 * com.lordavia.ad.loader, .base and .nativead NativeAd; it is this one class). It serves no ads:
 * loading and binding leave the ad containers empty and no listener is ever called.
 */
package com.lordavia.ad.loader;

import android.view.ViewGroup;

public class NativeAd extends BaseAd {

    public void setAutoLoad(boolean autoLoad) {
    }

    public void setAdStyle(int style) {
    }

    public void setAdHeight(int height) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Would load count ads for the container; there are none to load.
     */
    public void loadAd(ViewGroup container, int count) {
    }

    /**
     * Would put the loaded ad for position into the container; there is none, so it stays empty.
     */
    public void bindAd(ViewGroup container, int position) {
    }

    public void release() {
    }
}
