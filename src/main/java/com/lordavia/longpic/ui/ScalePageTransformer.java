/*
 * Shrinks ViewPager pages as they move away from the centre and leaves pages beyond position 1
 * unchanged.
 */
package com.lordavia.longpic.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // The scale goes from 1 at position 0 to 0.8 at -1 and 1. For example, position -0.5 gives
        // 0.8 + 0.5 × 0.2 = 0.9. Pages left of -1 get scales below 0.8, such as 0.6 at -2.
        float scale=0.8f+(1-Math.abs(position))*(1-0.8f);
        if (position < 0)
        {
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else if (position == 0)
        {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        else if (position <= 1) // (0,1]
        {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

    }


}
