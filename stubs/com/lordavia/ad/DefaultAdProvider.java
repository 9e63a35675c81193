/*
 * Stand-in for DefaultAdProvider of the com.lordavia.ad SDK: the ad provider the app hands to
 * AdManager. Like the rest of the stand-in it provides no ads.
 */
package com.lordavia.ad;

public class DefaultAdProvider {
}
