/*
 * Stand-in for ColorPickerView of QuadFlask's colorpicker (com.flask.colorpicker): a grid of
 * colour cells; touching one picks its colour and tells every listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers only a fixed grid of sixteen colour cells, eight to a row, unlike the QuadFlask library's
 * view, which draws a colour wheel; a press picks the cell under it and tells the listeners, and
 * dragging tells them again only when it reaches a different colour.
 */
public class ColorPickerView extends View {

    private static final int COLUMNS = 8;
    private static final int[] COLOURS = {
            Color.BLACK, 0xff555555, 0xffaaaaaa, Color.WHITE,
            0xff795548, 0xffe91e63, 0xff9c27b0, 0xff3f51b5,
            0xfff44336, 0xffff9800, 0xffffeb3b, 0xff8bc34a,
            0xff4caf50, 0xff009688, 0xff00bcd4, 0xff2196f3};

    private final List<d> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colour = Color.BLACK;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(d listener) {
        listeners.add(listener);
    }

    /**
     * Makes colour the current one (marked in the grid when it is one of its cells) and, when
     * notify is set, tells every listener.
     */
    public void a(int colour, boolean notify) {
        this.colour = colour;
        invalidate();
        if (notify) {
            for (d listener : listeners) {
                listener.a(colour);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rows = COLOURS.length / COLUMNS;
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) rows;
        float ring = Math.min(cellWidth, cellHeight) / 10;
        for (int i = 0; i < COLOURS.length; i++) {
            float left = i % COLUMNS * cellWidth;
            float top = i / COLUMNS * cellHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOURS[i]);
            canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
            if (COLOURS[i] == colour) {
                // the current colour gets a ring that shows on dark and light cells alike
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left + ring, top + ring, left + cellWidth - ring, top + cellHeight - ring, paint);
                paint.setColor(Color.GRAY);
                canvas.drawRect(left + ring / 2, top + ring / 2, left + cellWidth - ring / 2, top + cellHeight - ring / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int rows = COLOURS.length / COLUMNS;
            int column = (int) (event.getX() * COLUMNS / getWidth());
            int row = (int) (event.getY() * rows / getHeight());
            column = Math.max(0, Math.min(COLUMNS - 1, column));
            row = Math.max(0, Math.min(rows - 1, row));
            int picked = COLOURS[row * COLUMNS + column];
            if (action == MotionEvent.ACTION_DOWN || picked != colour) {
                a(picked, true);
            }
        }
        return true;
    }
}
