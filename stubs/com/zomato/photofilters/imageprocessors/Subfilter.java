/*
 * Stand-in for the subfilter type of Zomato's photo filters library (com.zomato.photofilters):
 * one step of a filter, done on the picture's ARGB pixels in place.
 */
package com.zomato.photofilters.imageprocessors;

public interface Subfilter {

    /**
     * The library's process takes and returns a Bitmap, not a pixel array.
     */
    void process(int[] pixels, int width, int height);
}
