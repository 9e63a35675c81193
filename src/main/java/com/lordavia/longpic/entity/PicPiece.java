package com.lordavia.longpic.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lordavia.longpic.utils.MatrixUtils;

/**
 * The picture inside a PicView: a drawable placed by a matrix and clipped to an area. Gestures
 * are applied relative to the matrix saved by {@link #record()}. Changes take effect at once; the
 * animate duration is only stored.
 */
public class PicPiece {
    private Drawable mDrawable;
    private Area mArea;
    private Matrix mMatrix;
    /**
     * Starts as identity. A gesture before the first record() therefore starts from identity, not
     * from the placement matrix.
     */
    private Matrix mPreviousMatrix = new Matrix();
    private int mAnimateDuration;

    public PicPiece(Drawable drawable, Area area, Matrix matrix) {
        mDrawable = drawable;
        mArea = area;
        // Copied, so later changes to the caller's matrix do not move this piece.
        mMatrix = new Matrix(matrix);
        // The bounds are set once, from the drawable's intrinsic size at construction.
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void set(Matrix matrix) {
        mMatrix.set(matrix);
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setAnimateDuration(int duration) {
        mAnimateDuration = duration;
    }

    /**
     * Saves the current matrix as the base for translate and zoomAndTranslate.
     */
    public void record() {
        mPreviousMatrix.set(mMatrix);
    }

    public void translate(float dx, float dy) {
        // Restarting from the recorded matrix makes dx, dy the total move since record(), not a
        // step. Two calls with (10, 0) leave a 10 px shift.
        mMatrix.set(mPreviousMatrix);
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales the recorded state about mid, then moves it by dx, dy.
     */
    public void zoomAndTranslate(float sx, float sy, PointF mid, float dx, float dy) {
        mMatrix.set(mPreviousMatrix);
        // Scale first, then move. mid stays fixed during the scale, then the whole picture shifts
        // by dx, dy.
        mMatrix.postScale(sx, sy, mid.x, mid.y);
        mMatrix.postTranslate(dx, dy);
    }

    public void postRotate(float degrees) {
        // Adds to the current matrix, not the recorded one, rotating about the area's exact
        // centre.
        mMatrix.postRotate(degrees, mArea.getRect().exactCenterX(), mArea.getRect().exactCenterY());
    }

    public void postFlipHorizontally() {
        mMatrix.postScale(-1, 1, mArea.getRect().exactCenterX(), mArea.getRect().exactCenterY());
    }

    /**
     * One zoom-in step, about the area centre.
     */
    public void largeScale() {
        // Steps multiply: two give 1.21x, and a zoom-in followed by a zoom-out gives 0.99x, not 1.
        mMatrix.postScale(1.1f, 1.1f, mArea.centerX(), mArea.centerY());
    }

    /**
     * One zoom-out step, about the area centre.
     */
    public void smallScale() {
        mMatrix.postScale(0.9f, 0.9f, mArea.centerX(), mArea.centerY());
    }

    /**
     * Whether the picture covers the whole area.
     */
    public boolean isFilledArea() {
        return MatrixUtils.isPieceWithinArea(this, getMatrixAngle());
    }

    /**
     * Whether the picture is large enough to cover the area by moving it alone.
     */
    public boolean canFilledArea() {
        // Compares scales only. The position may still leave gaps, which moveToFillArea closes.
        return MatrixUtils.getMatrixScale(mMatrix) >= MatrixUtils.getPieceScale(this);
    }

    /**
     * Moves the picture by the gaps it leaves at the area's edges.
     */
    public void moveToFillArea(View view) {
        // The offsets come as two points, (left, top) and (right, bottom); their sum is the
        // distance the picture sticks out, so the move is its negative.
        float[] offsets = MatrixUtils.getPieceOutOfBoundsOffsets(this);
        mMatrix.postTranslate(-(offsets[0] + offsets[2]), -(offsets[1] + offsets[3]));
        view.invalidate();
    }

    /**
     * Scales the picture to the smallest size that covers the area and centres it there. The
     * change is immediate in both modes.
     */
    public void fillArea(View view, boolean quickMode) {
        // Ratio of the needed scale to the current one. Needing 2.0 at 0.5 gives 4, so the result
        // lands at exactly 2.0.
        float scale = MatrixUtils.getPieceScale(this) / MatrixUtils.getMatrixScale(mMatrix);
        mMatrix.postScale(scale, scale, mArea.centerX(), mArea.centerY());

        // The drawable's centre in its own pixels. Mapped through the matrix, it becomes its
        // centre on the view.
        float[] center = new float[]{getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(center);
        // Moves that centre onto the area centre.
        mMatrix.postTranslate(mArea.getRect().exactCenterX() - center[0], mArea.getRect().exactCenterY() - center[1]);
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        // save and restore confine the clip and matrix to this piece, so later drawing on the
        // canvas is unaffected.
        canvas.save();
        canvas.clipPath(mArea.getPath());
        canvas.concat(mMatrix);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    public float getMatrixAngle() {
        return MatrixUtils.getMatrixRotation(mMatrix);
    }

    public Area getArea() {
        return mArea;
    }

    public int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    /**
     * The drawable's four corners on the view, clockwise from top left, as x, y pairs.
     */
    public float[] getCurrentDrawablePoints() {
        float[] points = new float[]{0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }
}
