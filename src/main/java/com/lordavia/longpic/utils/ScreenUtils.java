package com.lordavia.longpic.utils;

import android.content.Context;

/**
 * Screen size and unit conversions from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Example: density 2.75 and 10dp give 27.5 + 0.5, truncated to 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rounds to the nearest whole sp, so a size set in whole sp comes back unchanged.
     */
    public static int px2sp(Context context, float px) {
        // Example: scaledDensity 3 and 42px give 14 + 0.5, truncated to 14sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
