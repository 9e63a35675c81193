/*
 * Holds a rectangle plus a separate path, and answers every geometry query from the rectangle
 * alone while the path is only stored and handed back. Coordinate getters widen the int Rect
 * fields to float, and hit tests copy the rectangle into a new RectF on each call.
 */
package com.lordavia.longpic.entity;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class Area {
    /**
     * Every geometry method reads this, so after the no-arg constructor any query throws
     * NullPointerException until setRect supplies a rectangle.
     */
    private Rect mRect;//范围
    private Path mPath;//镂空路径

    public Area() {
    }

    public Area(Rect rect, Path path) {
        mRect = rect;
        mPath = path;
    }

    public float centerX() {
        return mRect.centerX();
    }

    public float centerY() {
        return mRect.centerY();
    }

    public float width() {
        return mRect.width();
    }

    public float height() {
        return mRect.height();
    }


    public float left() {
        return mRect.left;
    }

    public float top() {
        return mRect.top;
    }

    public float right() {
        return mRect.right;
    }

    public float bottom() {
        return mRect.bottom;
    }

    public PointF getCenterPoint() {
        return new PointF(centerX(), centerY());
    }

    /**
     * Only the rectangle is tested; a point inside the rectangle but outside the path shape still
     * counts as contained.
     */
    public boolean contains(PointF point) {
        return contains(point.x, point.y);
    }

    /**
     * RectF.contains treats left and top as inside but right and bottom as outside, so for a rect
     * (0,0,10,10) the point (10,5) is rejected.
     */
    public boolean contains(float x, float y) {
        return getAreaRect().contains(x, y);
    }

    /**
     * Builds a fresh float copy each time, so changing the returned RectF never alters mRect.
     */
    public RectF getAreaRect() {
        return new RectF(mRect);
    }

    /**
     * Returns the same stored Path object as getPath, not a copy.
     */
    public Path getAreaPath() {
        return mPath;
    }

    /**
     * 范围
     */
    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect rect) {
        mRect = rect;
    }

    /**
     * 镂空路径
     */
    public Path getPath() {
        return mPath;
    }

    public void setPath(Path path) {
        mPath = path;
    }
}
