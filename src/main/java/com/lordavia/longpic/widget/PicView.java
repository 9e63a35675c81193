/*
 * Shows one picture piece inside a shape picked by shapeType (rectangle, rounded rectangle, left
 * notch or diamond), with the height taken from the width through aspectRatio. addPiece or
 * addBitmap hands in a drawable; setupPiece pairs it with the shape's Area and a starting matrix
 * and reports that matrix to the PieceCallback, and a drawable that arrives before measuring is
 * held until onDraw. When touchable, onTouchEvent runs a NONE/DRAG/ZOOM/SWAP mode machine that
 * moves or scales the piece relative to the down point and settles it to fill the shape on
 * release. The touch path calls the ScrollView on down, up and cancel, so setScrollView is needed
 * before touchable is turned on.
 */
package com.lordavia.longpic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.lordavia.longpic.R;
import com.lordavia.longpic.entity.Area;
import com.lordavia.longpic.entity.PicPiece;
import com.lordavia.longpic.utils.MatrixUtils;

/**
 * Every image view can have a piece of picture, could be added, modified, zoomed or translated.
 * This holds a {@link PicPiece} object to use. To add pic, you should call {@link #addPiece}.
 * {@link #handlePiece} can be modified through {@link #zoomPiece}
 * and {@link #translatePiece}
 *
 */

public class PicView extends View {
    private static float defaultRatio = 1.777_777_8f;

    /**
     * The single piece that is drawn and edited; it stays null until setupPiece runs and is
     * cleared again by reset.
     */
    private PicPiece handlePiece;
    /**
     * Only addPiece clears this flag. A placeholder piece built in onDraw leaves it true, so
     * isEmpty still reports that no picture has been added.
     */
    private boolean empty = true;
    private ScrollView scrollView;
    /**
     * Handed to each piece that setupPiece creates.
     */
    private int animateDuration = 300;
    /**
     * Set by addPiece and cleared by the next onDraw that reaches the fill step, so the fill
     * adjustment runs once for each added picture.
     */
    private boolean needsFill;

    /**
     * Can perform image matrix transition only if it is touchable. Otherwise no zoom, translation
     * or matrix related operation will be applied to this image view by touch.
     */
    private boolean touchable = false;

    private ActionMode mode = ActionMode.NONE;
    /**
     * First pointer's position at ACTION_DOWN. Drag and zoom offsets are measured from here as
     * totals, not step by step: down at (100,200) and a move to (130,180) give translate(30,-20).
     */
    private float downX, downY;
    /**
     * Pointer spacing at ACTION_POINTER_DOWN; the zoom scale is the current spacing divided by
     * this.
     */
    private float startDistance;
    /**
     * Reused for every pinch as the zoom pivot, so no object is allocated per gesture.
     */
    private PointF midPoint = new PointF();
    /**
     * Posted 500 ms after a one-finger down. It fires only if no up, cancel or move of more than
     * 10 px removes it first, and then switches the mode to SWAP.
     */
    private Runnable swapTask = new Runnable() {
        @Override
        public void run() {
            mode = ActionMode.SWAP;
            invalidate();
        }
    };

    public PicView(Context context) {
        this(context, null);
    }

    public PicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Width divided by height. Its default of 0 makes onMeasure keep the measured height.
     */
    private float aspectRatio;
    private int shapeType;
    private float cornerRadius;
    private float cornerTopRight, cornerBottomRight, cornerBottomLeft, cornerTopLeft;
    private int defaultPicResId = -1;
    private Drawable placeholderDrawable;
    private int backgroundColor;
    private Drawable addIcon;
    /**
     * Nine matrix values. When set, they replace the fit matrix in setupPiece, so they must be set
     * before the piece is built to take effect.
     */
    private float[] values;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Inset of every shape's rectangle and path from the view edges.
     */
    private int padding;
    /**
     * When true, onDraw strokes the shape's path in red on top of the piece.
     */
    private boolean outline;

    public PicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PicView);
            aspectRatio = ta.getFloat(R.styleable.PicView_pv_aspectRatio, aspectRatio);
            shapeType = ta.getInt(R.styleable.PicView_pv_shapeType, 0);
            cornerRadius = ta.getFloat(R.styleable.PicView_pv_cornerRadius, cornerRadius);
            // Every corner first takes the shared radius, so each per-corner attribute overrides
            // only its own corner.
            cornerBottomRight = cornerBottomLeft = cornerTopRight = cornerTopLeft = cornerRadius;
            cornerTopLeft = ta.getFloat(R.styleable.PicView_pv_cornerTopLeft, cornerTopLeft);
            cornerBottomLeft = ta.getFloat(R.styleable.PicView_pv_cornerBottomLeft, cornerBottomLeft);
            cornerBottomRight = ta.getFloat(R.styleable.PicView_pv_cornerBottomRight, cornerBottomRight);
            cornerTopRight = ta.getFloat(R.styleable.PicView_pv_cornerTopRight, cornerTopRight);
            // -1 marks that no default picture was given; isDefaultPicUnset relies on this value.
            defaultPicResId = ta.getResourceId(R.styleable.PicView_pv_defaultPic, -1);
            if (defaultPicResId != -1) {
                placeholderDrawable = ContextCompat.getDrawable(context, defaultPicResId);
            }
            ta.recycle();
        }
        // The background colour and the add icon are loaded even without attributes, because
        // onDraw uses them for every empty view.
        backgroundColor = ContextCompat.getColor(context, R.color.light_gray);
        addIcon = ContextCompat.getDrawable(context, R.drawable.ic_add_pic);
        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(4);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The int cast truncates: a width of 1080 with a ratio of 1.5 gives a height of 720, and a
        // width of 1000 with a ratio of 1.5 gives 666.
        int height =  aspectRatio != 0 ? (int) (width / aspectRatio) : getMeasuredHeight(); // Use aspect ratio to calc height

        setMeasuredDimension(width, height);
        Log.d("PicView", "onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("PicView", "onLayout");

    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }


    /*=============Touch==============*/
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Calls {@link ScrollView#requestDisallowInterceptTouchEvent} to determine whether allow listening on scroll view.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Read only by setupPiece, so it applies to pieces built after this call.
     */
    public void setValues(float[] values) {
        this.values = values;
    }

    /**
     * After this, onDraw shows the add icon again, or builds a fresh piece from the placeholder
     * drawable if one was configured.
     */
    public void reset() {
        handlePiece = null;
        empty = true;
        invalidate();
    }

    public boolean isDefaultPicUnset() {
        return defaultPicResId == -1;
    }

    public int getDefaultPicResourceId() {
        return defaultPicResId;
    }

    private Drawable pendingDrawable = null;

    public void addPiece(Drawable drawable) {
        Log.d("PicView", "addPiece");
        empty = false;
        needsFill = true;
        // Before the view has a size, no shape can be built, so the drawable waits for onDraw to
        // set it up.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            pendingDrawable = drawable;
        } else {
            setupPiece(drawable);
            // postInvalidate also works when called off the UI thread.
            postInvalidate();
        }
    }

    /**
     * Shape types: 0 rectangle, 1 round rectangle, 2 notch, 3 diamond.
     */
    private Area getDrawArea() {
        // Each call rebuilds the Area from the current measured size, so the shape follows size
        // changes; any unknown shapeType falls back to a rectangle.
        Area drawArea;
        switch (shapeType) {
            case 0:
                drawArea = createRectArea();
                break;
            case 1:
                drawArea = createRoundRectArea();
                break;
            case 2:
                drawArea = createNotchArea();
                break;
            case 3:
                drawArea = createDiamondArea();
                break;
            default:
                drawArea = createRectArea();
        }
        return drawArea;
    }

    private void setupPiece(Drawable drawable) {
        Matrix matrix = new Matrix();
        Area drawArea = getDrawArea();

        // Stored values take priority over the matrix that fits the drawable to the area.
        if (values != null) {
            matrix.setValues(values);
        } else {
            matrix = MatrixUtils.getFitMatrix(drawArea, drawable, 0);
        }
        handlePiece = new PicPiece(drawable, drawArea, matrix);
        handlePiece.set(matrix);
        handlePiece.setAnimateDuration(animateDuration);

        // The callback gets the matrix the piece starts with, whether it came from values or was
        // computed.
        if (callback != null)
            callback.onMatrixChanged(matrix);
    }

    private PieceCallback callback;

    public void setPieceCallback(PieceCallback callback) {
        this.callback = callback;
    }

    public interface PieceCallback {
        /**
         * Callback while the matrix is set up.
         *
         * @param matrix the piece's matrix.
         */
        void onMatrixChanged(Matrix matrix);
    }

    /**
     * Wraps the bitmap in a drawable and adds it through {@link #addPiece(Drawable)}.
     *
     * @param bitmap bitmap object to add.
     */
    public void addBitmap(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        addPiece(drawable);
    }

    public PicPiece getHandlePiece() {
        return handlePiece;
    }


    /*============= Get Area ==============*/

    /**
     * Creates a rectangle path for shape.
     *
     * @return rectangle path.
     */
    private Area createRectArea() {
        Path path = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect rect = new Rect(padding, padding, width - padding, height - padding);
        path.addRect(new RectF(rect), Path.Direction.CCW);
        return new Area(rect, path);
    }

    /**
     * Creates a round-rectangle path for shape.
     *
     * @return round-rectangle path.
     */
    private Area createRoundRectArea() {
        Path path = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect rect = new Rect(padding, padding, width - padding, height - padding);
        // Path.addRoundRect takes an x and y radius pair for each corner in the order top-left,
        // top-right, bottom-right, bottom-left.
        float[] radii = new float[]{cornerTopLeft, cornerTopLeft, cornerTopRight, cornerTopRight, cornerBottomRight, cornerBottomRight, cornerBottomLeft, cornerBottomLeft};
        path.addRoundRect(new RectF(rect), radii, Path.Direction.CCW);

        return new Area(rect, path);
    }

    /**
     * Create notch shape. There is a notch at the left.
     *
     * @return notch shaped path.
     */
    private Area createNotchArea() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect rect = new Rect(padding, padding, width - padding, height - padding);
        Path path = new Path();
        // The path starts at the top-left and cuts inward to a point one fifth across at half
        // height; for a 500x300 view that point is (100,150).
        path.moveTo(padding, padding);
        path.lineTo(width / 5, height / 2);
        path.lineTo(padding, height - padding);
        path.lineTo(width - padding - cornerBottomRight, height - padding);
        // The arc sweeps from 90° back to 0°, rounding the bottom-right corner inside a box that
        // is twice the radius wide.
        path.arcTo(
                new RectF(width - padding - cornerBottomRight * 2, height - padding - cornerBottomRight * 2, width - padding, height - padding),
                90,
                -90);

        path.lineTo(width - padding, height - padding - cornerBottomRight);
        path.lineTo(width - padding, padding + cornerTopRight);
        // The arc sweeps from 0° to -90°, rounding the top-right corner before the top edge runs
        // back to the start.
        path.arcTo(
                new RectF(width - padding - cornerTopRight * 2, padding, width - padding, padding + cornerTopRight * 2),
                0,
                -90);

        path.lineTo(width - padding - cornerTopRight, padding);
        path.close();

        return new Area(rect, path);
    }

    /**
     * Creates a diamond path for shape. Diamond actually is four lines connected together.
     *
     * @return diamond shaped path.
     */
    private Area createDiamondArea() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Rect rect = new Rect(padding, padding, width - padding, height - padding);
        Path diamondPath = new Path();
        // The vertices sit at the midpoints of the edges; a 400x200 view with no padding gives
        // (0,100), (200,0), (400,100) and (200,200).
        diamondPath.moveTo(padding, height / 2);
        diamondPath.lineTo(width / 2, padding);
        diamondPath.lineTo(width - padding, height / 2);
        diamondPath.lineTo(width / 2, height - padding);
        diamondPath.close();
        return new Area(rect, diamondPath);
    }


    /*=============Action Mode==============*/

    private static enum ActionMode {
        NONE,
        DRAG,
        ZOOM,
        SWAP
    }

    /**
     * Monitor mode change, update it after {@link MotionEvent#ACTION_DOWN} and {@link MotionEvent#ACTION_POINTER_DOWN}
     *
     * @param event motion event.
     */
    private void updateMode(MotionEvent event) {
        // One pointer starts a drag and the swap timer. A second pointer turns only DRAG into
        // ZOOM, so once SWAP has started, a pinch does not zoom.
        if (event.getPointerCount() == 1) {
            mode = ActionMode.DRAG;
            //  Switch to swapping mode after a short delay
            postDelayed(swapTask, 500);
        } else if (event.getPointerCount() > 1 && mode == ActionMode.DRAG) {
            mode = ActionMode.ZOOM;
        }
    }

    /**
     * Records the handled piece's state when dragging or zooming.
     */
    private void recordState(MotionEvent event) {
        if (handlePiece == null) {
            return;
        }
        // Called only on ACTION_DOWN, so the piece's state is recorded at the start of each
        // gesture; NONE and SWAP record nothing.
        switch (mode) {
            case DRAG:
                handlePiece.record();
                break;
            case ZOOM:
                handlePiece.record();
                break;
        }
    }

    private void dispatchMove(MotionEvent event) {
        // In NONE nothing moves. SWAP still drags the piece with the finger.
        switch (mode) {
            case DRAG:
                translatePiece(handlePiece, event);
                break;
            case ZOOM:
                zoomPiece(handlePiece, event);
                break;
            case SWAP:
                translatePiece(handlePiece, event);
                break;
        }
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
        invalidate();
    }

    /**
     * Runs on up or cancel before the mode resets. After a drag, the piece moves back to cover the
     * area. After a zoom, it moves if it can fill the area and is otherwise refitted with
     * fillArea; SWAP leaves it where it is.
     */
    private void settleFill(MotionEvent event) {
        switch (mode) {
            case DRAG:
                if (handlePiece != null && !handlePiece.isFilledArea()) {
                    handlePiece.moveToFillArea(this);
                }
                break;
            case ZOOM:
                if (handlePiece != null && !handlePiece.isFilledArea()) {
                    if (handlePiece.canFilledArea()) {
                        handlePiece.moveToFillArea(this);
                    } else {
                        handlePiece.fillArea(this, false);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable, the event gets the default View handling, so no gesture changes the
        // piece.
        if (!touchable)
            return super.onTouchEvent(event);
        // Masking removes the pointer index bits, so a second finger going down of any index
        // matches ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns scroll control to the ScrollView once the gesture ends.
                scrollView.requestDisallowInterceptTouchEvent(false);
                settleFill(event);
                mode = ActionMode.NONE;
                removeCallbacks(swapTask);
                break;
            case MotionEvent.ACTION_DOWN:
                // Keeps the ScrollView from taking over the gesture while a finger is on the
                // picture.
                scrollView.requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downY = event.getY();
                updateMode(event);
                recordState(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);
                midPoint(event, midPoint);
                updateMode(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dispatchMove(event);
                float tmpX = event.getX();
                float tmpY = event.getY();
                // Only the first pointer is checked, against a 10 px box on each axis: down at
                // (50,50) and a move to (62,50) exceed it by 2 and cancel the swap timer. Once in
                // SWAP, the mode stays until release.
                if ((Math.abs(tmpX - downX) > 10 || Math.abs(tmpY - downY) > 10) && mode != ActionMode.SWAP) {
                    removeCallbacks(swapTask);
                }
                break;
        }
        // Every handled event redraws, and returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    /*============= Draw ==============*/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For an empty rectangle, this floods the whole canvas with the background colour before
        // the size check.
        if (shapeType == 0 && isEmpty())
            canvas.drawColor(backgroundColor);
        Log.d("PicView", "onDraw");

        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

        if (isEmpty()) {
            if (placeholderDrawable == null) {
                canvas.drawPath(getDrawArea().getPath(), fillPaint);
                // The icon is centred at its intrinsic size: a 300 px wide view and a 48 px icon
                // give l=126 and r=174.
                int l = (getWidth() - addIcon.getIntrinsicWidth()) / 2;
                int t = (getHeight() - addIcon.getIntrinsicHeight()) / 2;
                int r = (getWidth() + addIcon.getIntrinsicWidth()) / 2;
                int b = (getHeight() + addIcon.getIntrinsicHeight()) / 2;
                addIcon.setBounds(l, t, r, b);
                addIcon.draw(canvas);
            } else {
                // The placeholder becomes the piece lazily, on the first draw after measuring, and
                // only once while handlePiece is null.
                if (handlePiece == null) {
                    setupPiece(placeholderDrawable);
                }
            }
        }

        // A drawable deferred by addPiece is set up here, now that a size is known, and replaces
        // any placeholder piece.
        if (pendingDrawable != null) {
            setupPiece(pendingDrawable);
            pendingDrawable = null;
        }

        // Draw the drawable first
        if (handlePiece != null) {
            handlePiece.draw(canvas);
        }

        // The fill adjustment runs after the piece is drawn, and the invalidate in the touch and
        // button paths shows its effect on a later frame.
        if (needsFill) {
            if (handlePiece != null && !handlePiece.isFilledArea()) {
                if (handlePiece.canFilledArea()) {
                    handlePiece.moveToFillArea(this);
                } else {
                    handlePiece.fillArea(this, false);
                }
            }
            needsFill = false;
        }

        // The outline is drawn over the piece.
        if (outline)
            canvas.drawPath(getDrawArea().getPath(), strokePaint);
    }

    public void flipHorizontal() {
        if (handlePiece == null)
            return;
        handlePiece.postFlipHorizontally();
        // Each button action records the piece after changing it, just as the touch path records
        // at ACTION_DOWN.
        handlePiece.record();
        invalidate();
    }

    public void zoomIn() {
        if (handlePiece == null)
            return;
        handlePiece.largeScale();
        // After scaling, the piece is settled the same way as at the end of a pinch, so the area
        // does not stay partly uncovered.
        if (!handlePiece.isFilledArea()) {
            if (handlePiece.canFilledArea()) {
                handlePiece.moveToFillArea(this);
            } else {
                handlePiece.fillArea(this, false);
            }
        }
        handlePiece.record();
        invalidate();
    }

    public void zoomOut() {
        if (handlePiece == null)
            return;
        handlePiece.smallScale();
        if (!handlePiece.isFilledArea()) {
            if (handlePiece.canFilledArea()) {
                handlePiece.moveToFillArea(this);
            } else {
                handlePiece.fillArea(this, false);
            }
        }
        handlePiece.record();
        invalidate();
    }

    public void rotate(float rotation) {
        if (handlePiece == null)
            return;
        handlePiece.postRotate(rotation);
        handlePiece.record();
        invalidate();
    }

    /*============= Touch Event ==============*/

    /**
     * Zooms the piece by the change of distance between the first two pointers,
     * translating it by the first pointer's movement.
     */
    private void zoomPiece(PicPiece piece, MotionEvent event) {
        // Moves with fewer than two pointers are ignored, such as when one finger of a pinch has
        // lifted.
        if (piece == null || event == null || event.getPointerCount() < 2) {
            return;
        }
        float newDistance = spacing(event);
        // The scale is relative to the pinch start: a spacing of 200 at the start and 300 now
        // gives 1.5 on both axes. The first pointer's offset from the down point is applied as
        // translation at the same time.
        final float newScale = newDistance / startDistance;
        piece.zoomAndTranslate(newScale, newScale, midPoint, event.getX() - downX, event.getY() - downY);
    }


    /**
     * Translates image view while moving it.
     */
    private void translatePiece(PicPiece piece, MotionEvent event) {
        if (piece == null || event == null) {
            return;
        }
        float vx = event.getX() - downX;
        float vy = event.getY() - downY;
        piece.translate(vx, vy);
    }


    /**
     * Calculates distance of two points.
     */
    private float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1: points at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculates the middle point of two points.
     */
    private void midPoint(MotionEvent event, PointF point) {
        // Points at (100,100) and (300,200) give (200,150).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
