/*
 * Pairs a bitmap with a filter object; the default constructor leaves the bitmap null but always
 * creates a new filter.
 */
package com.lordavia.longpic.entity;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.a_2;

public class FilterItem {
    public Bitmap image;
    public a_2 filter;

    public FilterItem() {
        image = null;
        filter = new a_2();
    }

    public FilterItem(Bitmap image, a_2 filter) {
        this.image = image;
        this.filter = filter;
    }

}
