/*
 * Stand-in for the colour overlay subfilter of Zomato's photo filters library
 * (com.zomato.photofilters), under the name the app calls it: lays a colour over the picture.
 */
package com.zomato.photofilters.imageprocessors.a;

import com.zomato.photofilters.imageprocessors.Subfilter;

public class b_2 implements Subfilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    /**
     * The overlay colour is (red, green, blue), each 0..1; depth (0..255) is its opacity, so each
     * channel moves depth/255 of the way toward the overlay's.
     */
    public b_2(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float k = depth / 255f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            r = Math.round(r + (red * 255 - r) * k);
            g = Math.round(g + (green * 255 - g) * k);
            b = Math.round(b + (blue * 255 - b) * k);
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
