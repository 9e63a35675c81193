/*
 * Stand-in for the vignette subfilter of Zomato's photo filters library (com.zomato.photofilters),
 * under the name the app calls it: darkens the picture toward its edges.
 */
package com.zomato.photofilters.imageprocessors.a;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Subfilter;

public class f implements Subfilter {

    private final int alpha;

    /**
     * alpha (0..255) is how dark the corners get: they keep 1 - alpha/255 of their brightness, the
     * centre keeps all of it. The shading is computed, so the context is not needed.
     */
    public f(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        float corner = cx * cx + cy * cy;
        float strength = alpha / 255f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x - cx;
                float dy = y - cy;
                // 0 at the centre, 1 at the corners
                float d = corner == 0 ? 0 : (dx * dx + dy * dy) / corner;
                float keep = 1 - strength * d;
                int i = y * width + x;
                int p = pixels[i];
                int r = Math.round(((p >> 16) & 0xff) * keep);
                int g = Math.round(((p >> 8) & 0xff) * keep);
                int b = Math.round((p & 0xff) * keep);
                pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
    }
}
