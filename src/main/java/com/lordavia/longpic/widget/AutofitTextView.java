package com.lordavia.longpic.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view that shrinks its text size, down to 8sp, until every line of its text fits its
 * width. The size from the layout or the last setTextSize call is the largest it uses.
 * {@link #setSizeToFit(boolean)} with false stops the shrinking and keeps the current size.
 */
public class AutofitTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    private boolean sizeToFit;
    private float maxTextSize;

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the super constructor, so the text set while constructing is not fitted yet.
        maxTextSize = getTextSize();
        sizeToFit = true;
    }

    public void setSizeToFit(boolean sizeToFit) {
        this.sizeToFit = sizeToFit;
        refitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    private void refitText() {
        // Compound padding also covers drawables beside the text, so this is the width the text
        // itself gets.
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is 0, so nothing is fitted until onSizeChanged refits.
        if (!sizeToFit || available <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Only explicit line breaks count; each line is measured whole, as if it were never
        // wrapped.
        String[] lines = getText().toString().split("\n");
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1px from the largest size; text that never fits ends at the floor, e.g. 24px
        // for 8sp at scaled density 3.
        while (size > minSize && widestLine(paint, lines, size) > available) {
            size = Math.max(minSize, size - 1);
        }
        if (size != getTextSize()) {
            // The super call leaves maxTextSize as it is.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private static float widestLine(TextPaint paint, String[] lines, float size) {
        paint.setTextSize(size);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
