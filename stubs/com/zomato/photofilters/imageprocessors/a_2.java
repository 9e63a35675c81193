/*
 * Stand-in for the filter class of Zomato's photo filters library (com.zomato.photofilters), under
 * the name the app calls it: a list of steps (subfilters) run over a bitmap's pixels.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<Subfilter> subfilters = new ArrayList<>();

    /**
     * Adds a step; the steps run in the order they were added.
     */
    public void a(Subfilter subfilter) {
        subfilters.add(subfilter);
    }

    /**
     * Runs every step over the bitmap: in place when it is mutable, otherwise on a mutable copy.
     * Returns the filtered bitmap; a filter without steps returns the bitmap as it is.
     */
    public Bitmap a(Bitmap bitmap) {
        if (subfilters.isEmpty()) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (Subfilter subfilter : subfilters) {
            subfilter.process(pixels, width, height);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
