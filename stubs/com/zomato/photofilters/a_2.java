/*
 * Stand-in for the preset filter pack of Zomato's photo filters library (com.zomato.photofilters),
 * under the names the app calls: ready-made filters, each a saturation change followed by a
 * colour overlay.
 */
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.a.b_2;
import com.zomato.photofilters.imageprocessors.a.d;

public class a_2 {

    /**
     * Vivid: stronger colours under a light warm tint.
     */
    public static com.zomato.photofilters.imageprocessors.a_2 a() {
        return preset(1.5f, new b_2(40, 1f, 0.75f, 0.35f));
    }

    /**
     * Soft: paler colours under a light pink veil.
     */
    public static com.zomato.photofilters.imageprocessors.a_2 b() {
        return preset(0.7f, new b_2(70, 1f, 0.9f, 0.9f));
    }

    /**
     * Old print: brown tones only.
     */
    public static com.zomato.photofilters.imageprocessors.a_2 c() {
        return preset(0f, new b_2(90, 0.7f, 0.5f, 0.3f));
    }

    /**
     * Dark: muted colours dimmed toward a night blue.
     */
    public static com.zomato.photofilters.imageprocessors.a_2 d() {
        return preset(0.8f, new b_2(110, 0.05f, 0.05f, 0.15f));
    }

    /**
     * Hazy: washed-out colours under a grey mist, low contrast.
     */
    public static com.zomato.photofilters.imageprocessors.a_2 e() {
        return preset(0.4f, new b_2(130, 0.75f, 0.75f, 0.75f));
    }

    /**
     * The library's presets also use tone curves or contrast; these use only the two steps.
     */
    private static com.zomato.photofilters.imageprocessors.a_2 preset(float saturation, b_2 overlay) {
        com.zomato.photofilters.imageprocessors.a_2 filter = new com.zomato.photofilters.imageprocessors.a_2();
        filter.a(new d(saturation));
        filter.a(overlay);
        return filter;
    }
}
