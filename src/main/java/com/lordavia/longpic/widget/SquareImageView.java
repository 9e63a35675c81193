package com.lordavia.longpic.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that is always as tall as it is wide.
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //load the height and width to be the same value
        int width = getMeasuredWidth();
        // The measured width is used for both dimensions, so the height the parent asked for is
        // ignored.
        int height = getMeasuredWidth();
        //setting the new height and width for the view.
        setMeasuredDimension(width, height);
    }
}
