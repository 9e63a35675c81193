/*
 * Stand-in for the saturation subfilter of Zomato's photo filters library
 * (com.zomato.photofilters), under the name the app calls it.
 */
package com.zomato.photofilters.imageprocessors.a;

import com.zomato.photofilters.imageprocessors.Subfilter;

public class d implements Subfilter {

    private final float saturation;

    /**
     * 0 turns the picture grey, 1 leaves it as it is, above 1 makes the colours stronger.
     */
    public d(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = clamp(grey + (r - grey) * saturation);
            g = clamp(grey + (g - grey) * saturation);
            b = clamp(grey + (b - grey) * saturation);
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
