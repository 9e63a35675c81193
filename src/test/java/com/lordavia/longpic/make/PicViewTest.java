/*
 * Robolectric tests, drawing with native graphics, that open MakerActivity on template 1 and check
 * that its first PicView piece can be zoomed, flipped, turned, dragged, pinched, filtered and
 * reset. The piece is driven through MakeFragment's popups and through synthetic touch events.
 * Private MakeFragment fields are read by reflection so that the edits can be checked against the
 * Pic model behind the view. openEditor must run first in each activity test, since it sets the
 * fragment and view fields that every other helper reads. The last test builds a PicPiece directly
 * on a diamond-shaped Area to check its covering and clipping rules without an activity.
 */
package com.lordavia.longpic.make;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.adapter.FilterAdapter;
import com.lordavia.longpic.entity.Area;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.entity.Pic;
import com.lordavia.longpic.entity.PicPiece;
import com.lordavia.longpic.utils.FilterManager;
import com.lordavia.longpic.utils.MatrixUtils;
import com.lordavia.longpic.widget.PicView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicViewTest {
    /**
     * Both stay null until openEditor assigns them.
     */
    private MakeFragment fragment;
    private PicView view;

    @After
    public void tearDown() {
        // FilterManager.clear() is a static call, made after every test so that filter state from
        // one test cannot reach the next.
        FilterManager.clear();
    }

    /** Opens template 1, whose one picture has a default picture, and draws it so its piece exists. */
    private MakerActivity openEditor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakerActivity.class)
                .putExtra("template_layout_id", R.layout.layout_template_1)
                .putExtra("child_layout_id", R.layout.layout_item_1);
        MakerActivity activity = Robolectric.buildActivity(MakerActivity.class, intent).setup().get();
        // Work posted to the main looper during setup runs here, before the fragment and the
        // picture view are looked up.
        ShadowLooper.idleMainLooper();
        fragment = (MakeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        view = (PicView) ((ViewGroup) activity.findViewById(R.id.pic_layout)).getChildAt(0);
        draw();
        return activity;
    }

    private Bitmap draw() {
        // The bitmap matches the view's size, so the view must already be laid out:
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = MakeFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    private Pic model() throws Exception {
        // The first Pic of the first LongPicItem, which is the model behind the picture view under
        // test.
        return this.<List<LongPicItem>>field("longPicItems").get(0).getPics().get(0);
    }

    private void click(int id) throws Exception {
        // The button is looked up inside picPopup's content view, so the popup must already have
        // been created.
        this.<PopupWindow>field("picPopup").getContentView().findViewById(id).performClick();
    }

    private boolean outlined() {
        // A selected picture is drawn with a red outline, detected here by the pixel one column in
        // from the left edge at mid-height.
        return draw().getPixel(1, view.getHeight() / 2) == Color.RED;
    }

    private static float scale(PicPiece piece) {
        return MatrixUtils.getMatrixScale(piece.getMatrix());
    }

    private static RectF bounds(PicPiece piece) {
        // The bounding box of the drawable's four corners after the current matrix is applied.
        return MatrixUtils.getBoundingRect(piece.getCurrentDrawablePoints());
    }

    private static float[] values(PicPiece piece) {
        float[] values = new float[9];
        piece.getMatrix().getValues(values);
        return values;
    }

    /** Sends one touch event; xy holds x, y for each pointer. */
    private void touch(int action, float... xy) {
        // Pointer ids equal their index in xy; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta state, button state, device, edge flags, source and flags
        // are all zero, and the precision is 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Selecting the picture shows picPopup and the outline, and each popup button changes the
     * piece's matrix; deselecting writes that matrix to the model.
     */
    @Test
    public void tappedPictureOpensPopupWhoseButtonsZoomFlipAndTurnIt() throws Exception {
        MakerActivity activity = openEditor();
        PicPiece piece = view.getHandlePiece();
        float fit = scale(piece);
        float cx = piece.getArea().getAreaRect().centerX();
        assertFalse(outlined());

        activity.childClick(view);
        assertTrue(this.<PopupWindow>field("picPopup").isShowing());
        assertTrue(outlined());

        click(R.id.btn_scale_big);
        click(R.id.btn_scale_big);
        // Two zoom-ins give 1.21 = 1.1 × 1.1 of the fit scale, so each step multiplies the scale
        // by 1.1.
        assertEquals(fit * 1.21f, scale(piece), 1e-3f);
        click(R.id.btn_scale_small);
        // One zoom-out from 1.21 gives 1.089 = 1.21 × 0.9, so each step multiplies the scale by
        // 0.9.
        assertEquals(fit * 1.089f, scale(piece), 1e-3f);
        assertTrue(piece.isFilledArea());
        click(R.id.btn_scale_small);
        // A further 0.9 step would give 0.9801 of the fit scale, too small to cover the area, so
        // the scale comes back to the fit scale itself.
        assertEquals(fit, scale(piece), 1e-3f);
        assertTrue(piece.isFilledArea());

        float[] before = piece.getCurrentDrawablePoints();
        click(R.id.btn_flip_horizontal);
        float[] after = piece.getCurrentDrawablePoints();
        // The eight values are four corners as x, y. A horizontal flip mirrors each x about the
        // area centre (x' = 2·cx − x, so cx = 100 and x = 30 give 170) and keeps y.
        for (int i = 0; i < 8; i += 2) {
            assertEquals(2 * cx - before[i], after[i], 1e-2f);
            assertEquals(before[i + 1], after[i + 1], 1e-2f);
        }

        click(R.id.btn_rotate);
        assertEquals(90f, piece.getMatrixAngle(), 1e-2f);
        // The quarter turn happens about the centre, so the bounds stay centred on cx.
        assertEquals(cx, bounds(piece).centerX(), 0.1f);

        activity.childClick(view);
        assertFalse(this.<PopupWindow>field("picPopup").isShowing());
        assertFalse(outlined());
        // The tolerance is zero: after deselecting, the model holds exactly the piece's matrix
        // values.
        assertArrayEquals(values(piece), model().getValues(), 0f);
    }

    @Test
    public void dragAndPinchMoveAndScaleThePictureBackOverItsArea() throws Exception {
        MakerActivity activity = openEditor();
        PicPiece piece = view.getHandlePiece();
        float fit = scale(piece);
        float w = view.getWidth(), y = view.getHeight() / 2f;

        activity.childClick(view);
        touch(MotionEvent.ACTION_DOWN, w * 0.3f, y);
        // The second finger goes down at index 1, which is encoded in the action's pointer-index
        // bits; the two fingers start 0.2·w apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w * 0.3f, y, w * 0.5f, y);
        // Moving the second finger to 0.6·w makes the gap 0.3·w, a ratio of 0.3 / 0.2 = 1.5, which
        // is the scale asserted after the fingers lift.
        touch(MotionEvent.ACTION_MOVE, w * 0.3f, y, w * 0.6f, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w * 0.3f, y, w * 0.6f, y);
        touch(MotionEvent.ACTION_UP, w * 0.3f, y);
        assertEquals(fit * 1.5f, scale(piece), 1e-3f);
        assertTrue(piece.isFilledArea());

        RectF start = bounds(piece);
        touch(MotionEvent.ACTION_DOWN, 50, y);
        // A one-finger drag of (+20, +10) shifts the bounds by the same amount, because the piece
        // still covers its area afterwards.
        touch(MotionEvent.ACTION_MOVE, 70, y + 10);
        touch(MotionEvent.ACTION_UP, 70, y + 10);
        assertEquals(start.left + 20, bounds(piece).left, 0.1f);
        assertEquals(start.top + 10, bounds(piece).top, 0.1f);

        touch(MotionEvent.ACTION_DOWN, 50, y);
        // Dragging a whole view width uncovers the area while the finger is down; on lift the
        // piece slides back until its left edge meets the area's left edge, and its scale is
        // unchanged.
        touch(MotionEvent.ACTION_MOVE, 50 + w, y);
        assertFalse(piece.isFilledArea());
        touch(MotionEvent.ACTION_UP, 50 + w, y);
        assertTrue(piece.isFilledArea());
        assertEquals(piece.getArea().left(), bounds(piece).left, 0.1f);
        assertEquals(fit * 1.5f, scale(piece), 1e-3f);

        activity.childClick(view);
        assertArrayEquals(values(piece), model().getValues(), 0f);
    }

    @Test
    public void filterPopupShowsEveryFilterAndATappedOneFiltersThePictureUntilReset() throws Exception {
        MakerActivity activity = openEditor();
        activity.childClick(view);
        // The centre colour before any filter, compared after a filter is applied.
        int plain = draw().getPixel(view.getWidth() / 2, view.getHeight() / 2);

        // The filter button swaps picPopup for filterPopup while the picture stays outlined.
        click(R.id.btn_filter);
        PopupWindow filterPopup = field("filterPopup");
        assertTrue(filterPopup.isShowing());
        assertFalse(this.<PopupWindow>field("picPopup").isShowing());
        assertTrue(outlined());
        FilterAdapter adapter = field("filterAdapter");
        int count = this.<List<?>>field("filters").size();
        // Thumbnails arrive asynchronously, so the loop polls up to 500 times, 10 ms apart,
        // running the main looper until the adapter holds one item per filter.
        for (int i = 0; i < 500 && adapter.getItemCount() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, adapter.getItemCount());

        RecyclerView list = (RecyclerView) filterPopup.getContentView().findViewById(R.id.thumbnails);
        // Lets the RecyclerView lay out its rows, so that findViewHolderForAdapterPosition can
        // return a holder.
        ShadowLooper.idleMainLooper();
        ImageView thumbnail = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img);
        assertNotNull(thumbnail.getDrawable());
        thumbnail.performClick();
        // Tapping the thumbnail at adapter position 1 sets the model's filter style to 1.
        assertEquals(1, model().getFilterStyle());
        assertNotEquals(plain, draw().getPixel(view.getWidth() / 2, view.getHeight() / 2));

        activity.childClick(view);
        assertFalse(filterPopup.isShowing());
        assertFalse(outlined());
        activity.childClick(view);
        // Reset closes the popup, removes the piece and clears the model's path and filter style.
        click(R.id.btn_reset);
        assertFalse(this.<PopupWindow>field("picPopup").isShowing());
        assertNull(view.getHandlePiece());
        assertTrue(view.isEmpty());
        assertNull(model().getPath());
        assertEquals(0, model().getFilterStyle());
    }

    /**
     * Builds a piece without an activity to check that moves, shrinks and flips can be undone so
     * the piece covers its diamond area, and that drawing is clipped to the diamond.
     */
    @Test
    public void pieceCoversItsAreaAgainAfterDragOrZoomOutAndDrawsInsideItsPath() {
        // A 2:1 blue image, so the fit scale is set by its short side.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        // The diamond joins the edge midpoints of the 101 × 101 rectangle from 10 to 111, whose
        // centre is 60.5.
        Path diamond = new Path();
        diamond.moveTo(10, 60.5f);
        diamond.lineTo(60.5f, 10);
        diamond.lineTo(111, 60.5f);
        diamond.lineTo(60.5f, 111);
        diamond.close();
        Area area = new Area(new Rect(10, 10, 111, 111), diamond);
        PicPiece piece = new PicPiece(drawable, area, MatrixUtils.getFitMatrix(area, drawable, 0));
        View host = new View(RuntimeEnvironment.getApplication());
        assertTrue(piece.isFilledArea());

        piece.record();
        // At the fit scale the image is 202 × 101, exactly the area's height, so any vertical
        // shift uncovers it; because translation alone can repair this, canFilledArea is true.
        piece.translate(0, 30);
        assertFalse(piece.isFilledArea());
        assertTrue(piece.canFilledArea());
        piece.moveToFillArea(host);
        assertTrue(piece.isFilledArea());
        assertEquals(10, bounds(piece).top, 0.1f);

        // After a quarter turn the image is 101 wide, so shifting it left by 30 uncovers the right
        // edge, and moveToFillArea puts that edge back at 111.
        piece.postRotate(90);
        piece.record();
        piece.translate(-30, 0);
        assertFalse(piece.isFilledArea());
        piece.moveToFillArea(host);
        assertTrue(piece.isFilledArea());
        assertEquals(111, bounds(piece).right, 0.1f);

        piece.smallScale();
        // Once shrunk, the piece cannot cover the area by moving alone, so fillArea rescales it to
        // 101 / 20 = 5.05, which lets the 20-pixel side span 101 pixels, and centres it on 60.5.
        assertFalse(piece.isFilledArea());
        assertFalse(piece.canFilledArea());
        piece.fillArea(host, false);
        assertTrue(piece.isFilledArea());
        assertEquals(5.05f, scale(piece), 1e-3f);
        assertEquals(60.5f, bounds(piece).centerX(), 0.1f);
        assertEquals(60.5f, bounds(piece).centerY(), 0.1f);
        // A flip and a turn about the centre leave a 202 × 101 or 101 × 202 image centred on the
        // area, so it still covers it.
        piece.postFlipHorizontally();
        piece.postRotate(90);
        assertTrue(piece.isFilledArea());

        Bitmap shown = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        piece.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(60, 60));
        // The point (15, 15) is inside the rectangle but outside the diamond (15 + 15 < 70.5), so
        // it stays transparent because drawing is clipped to the path.
        assertEquals(0, shown.getPixel(15, 15));
    }
}
