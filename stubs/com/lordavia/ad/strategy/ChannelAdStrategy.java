/*
 * Stand-in for ChannelAdStrategy of the com.lordavia.ad SDK, which sets up the ads of a store
 * channel. The stand-in serves no ads, so there is nothing to set up.
 */
package com.lordavia.ad.strategy;

import android.content.Context;

public class ChannelAdStrategy {

    public static void apply(Context context, String version, String channel) {
    }
}
