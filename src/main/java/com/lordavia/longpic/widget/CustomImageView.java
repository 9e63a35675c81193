/*
 * Rounded image view drawn in software with a corner radius of 10, whose measured height is always
 * derived from its measured width.
 */
package com.lordavia.longpic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;

public class CustomImageView extends RoundedImageView {


    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        this.setCornerRadius(10.0F);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the parent's spec is replaced. For example, a measured width of 300
        // gives 300 / 0.6 = 500, and the int cast truncates any fraction.
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / 0.6)); //高度设置为宽度除以0.6
    }
}
