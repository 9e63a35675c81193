/*
 * Stand-in for BaseAd of the com.lordavia.ad SDK: the base of its ad loaders, with the listener
 * type they take. The stand-in loads no ads, so a listener is never told of one.
 */
package com.lordavia.ad.loader;

public abstract class BaseAd {

    public interface AdListener {
    }
}
