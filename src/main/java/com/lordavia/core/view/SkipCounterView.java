/*
 * Draws a round countdown button: a filled circle, a white arc that grows clockwise from the top
 * as time passes, and either the remaining whole seconds or a skip label. The view is also a
 * Runnable, and whoever runs it on a background thread drives the countdown. Each step takes 100
 * ms off remaining and calls postInvalidate, so onDraw repaints on the UI thread. onMeasure fits
 * both kinds of text and sets the arc bounds, so it has to run before drawing. When time runs out,
 * the TimeOutListener is called from the counting thread.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

public class SkipCounterView extends View implements Runnable {

    private long duration;
    /**
     * Milliseconds left. The counting thread writes it and onDraw reads it on the UI thread.
     */
    private long remaining;
    /**
     * Set to true when run starts and to false only on interruption.
     */
    private boolean running;

    private Paint arcPaint;
    private RectF arcBounds;
    private Paint circlePaint;
    private TextPaint textPaint;

    /**
     * Index 0 holds the skip label. Index 1 holds a single digit that is used only to size and
     * place the seconds text.
     */
    private List<SkipText> texts = null;

    private TimeOutListener timeOutListener;

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        duration = 6000;
        remaining = 6000;
        running = false;
        arcBounds = new RectF();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC_IN draws the arc only where pixels are already present in the destination.
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        arcPaint.setColor(Color.WHITE);
        circlePaint.setColor(Color.BLACK);

        texts = new ArrayList<>();
        texts.add(new SkipText(getContext().getString(R.string._skip)));
        texts.add(new SkipText("9"));

        // In the layout editor remaining is 0, so the preview shows the full arc and the skip
        // label.
        if (isInEditMode()) {
            remaining = 0;
        }
    }

    /**
     * remaining is reset too, so calling this during a countdown restarts it from the new length.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        remaining = this.duration;
    }

    @Override
    public void run() {
        running = true;
        try {
            while (running && remaining > 0) {
                postInvalidate();
                remaining -= 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            running = false;
        }
        if (timeOutListener != null) {
            if (running || remaining <= 100) {
                timeOutListener.onTimeOut();
            }
        }
    }

    public void setOnTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The default size is 90 px square. EXACTLY takes the given size, AT_MOST shrinks the
        // default to fit, and UNSPECIFIED keeps 90.
        int minWidth = 90;
        int minHeight = 90;

        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (wSpecMode == MeasureSpec.EXACTLY) {
            minWidth = wSpecSize;
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            minWidth = Math.min(minWidth, wSpecSize);
        }

        if (hSpecMode == MeasureSpec.EXACTLY) {
            minHeight = hSpecSize;
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            minHeight = Math.min(minHeight, hSpecSize);
        }

        setMeasuredDimension(minWidth, minHeight);
        // Text fits into two thirds of each side. The integer division runs first, so 90 px gives
        // a 60 by 60 box.
        int textMaxWidth = minWidth / 3 * 2;
        int textMaxHeight = minHeight / 3 * 2;
        for (SkipText text : texts) {
            fitText(textMaxWidth, textMaxHeight, text);
        }
        updateArcBounds(minWidth, minHeight);
    }

    private void updateArcBounds(int width, int height) {
        // The arc is inset by 2 px, half of the 4 px stroke, so the stroke stays inside the view.
        arcBounds.left = 2;
        arcBounds.right = width - 2;
        arcBounds.top = 2;
        arcBounds.bottom = height - 2;
    }

    /**
     * The text size starts at the box height and shrinks in proportion only if the text is too
     * wide. For example, a height of 60, a width limit of 60 and a text 120 px wide give a size of
     * 30. The bounds are measured again at the final size so the text can be centred.
     */
    private void fitText(int maxWidth, int maxHeight, SkipText skipText) {
        float textSize = maxHeight;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(skipText.text, 0, skipText.text.length(), skipText.bounds);
        if (skipText.bounds.width() > maxWidth) {
            textSize = textSize * maxWidth / skipText.bounds.width();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(skipText.text, 0, skipText.text.length(), skipText.bounds);
        }
        skipText.textSize = textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The swept angle is the elapsed share of 360. For example, a duration of 6000 with 1500
        // remaining gives 270 degrees.
        float angle = (float) (duration - remaining) / duration * 360f;
        // The radius is half the width, so a view that is not square draws a circle sized by its
        // width.
        canvas.drawCircle(centerX, centerY, centerX, circlePaint);
        canvas.drawArc(arcBounds, 270, angle, false, arcPaint);
        //Text
        int indexText;
        // Under one second the skip label is shown. Otherwise the whole seconds are shown, so 2900
        // ms shows 2.
        if (remaining < 1000) {
            indexText = 0;
        } else {
            indexText = 1;
        }
        SkipText skipText = texts.get(indexText);
        textPaint.setTextSize(skipText.textSize);
        // The position comes from the chosen SkipText's bounds, so the seconds text is centred as
        // if it were the digit 9, and a two-digit count uses the same offsets.
        canvas.drawText(remaining < 1000 ? skipText.text : Long.toString(remaining / 1000), centerX - skipText.bounds.width() / 2 - skipText.bounds.left, centerY - skipText.bounds.height() / 2 - skipText.bounds.top, textPaint);
    }

    public interface TimeOutListener {
        void onTimeOut();
    }

    private final class SkipText {
        String text;
        Rect bounds;
        float textSize;

        SkipText(String text) {
            this.text = text;
            bounds = new Rect();
        }
    }

}
