/*
 * Stand-in for AdEventListener of the com.lordavia.ad SDK. Its Callback is the ad listener under
 * another name, so it extends BaseAd.AdListener and is passed to NativeAd.setAdListener.
 */
package com.lordavia.ad.base;

import com.lordavia.ad.loader.BaseAd;

public interface AdEventListener {

    interface Callback extends BaseAd.AdListener {
    }
}
