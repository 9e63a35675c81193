/*
 * Covers two parts of the editor: photo filters and text colour. The filter test takes the filter
 * list from a fresh MakeFragment by reflection, queues each filter over one gradient bitmap in
 * FilterManager and runs them all. It checks that the source is untouched, that the first filter
 * returns it unchanged and that every other filter yields a distinct changed picture. The colour
 * test selects the first text of the first entry, opens the text menu and taps the colour picker.
 * It checks that both the view and the model take the colour drawn under the tap. FilterManager is
 * used through static calls, so its queue is cleared after each test.
 */
package com.lordavia.longpic.make;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.entity.FilterItem;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.utils.FilterManager;
import com.lordavia.longpic.widget.AutofitTextView;
import com.lordavia.longpic.widget.KeyBoardView;
import com.zomato.photofilters.imageprocessors.a_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterAndColourTest {

    @After
    public void tearDown() {
        FilterManager.clear();
    }

    /**
     * setup drives the activity to resumed, and idling the looper lets the editor fragment's
     * pending work run before it is looked up in fragment_container.
     */
    private static MakeFragment openEditor() {
        MakerActivity activity = Robolectric.buildActivity(MakerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (MakeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Pixels come back row by row, with the stride equal to the width.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Depth-first in child order: the first AutofitTextView found is returned, and null means the
     * subtree has none.
     */
    private static AutofitTextView firstText(View view) {
        if (view instanceof AutofitTextView) {
            return (AutofitTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AutofitTextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void everyFilterButThePlainOneChangesThePictureItsOwnWay() throws Exception {
        List<a_2> filters = MakeFragmentTest.field(openEditor(), "filters");
        Bitmap source = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                // Each pixel is unique: red is x * 10 (0 to 230), green is y * 10 and blue is 120,
                // all opaque. For example, (3, 5) gives 0xff1e3278. A filter that alters colours
                // therefore cannot leave the array equal.
                source.setPixel(x, y, 0xff000000 | (x * 10 << 16) | (y * 10 << 8) | 120);
            }
        }
        int[] original = pixels(source);
        for (a_2 filter : filters) {
            // All filters share the one source bitmap, so the check below that the source is
            // unchanged shows the filters did not write into it.
            FilterManager.addFilterItem(new FilterItem(source, filter));
        }

        List<FilterItem> results = FilterManager.applyFilters(RuntimeEnvironment.getApplication());

        assertEquals(filters.size(), results.size());
        assertArrayEquals(original, pixels(source));
        // Index 0 is the plain filter and must give back exactly the source pixels.
        assertArrayEquals(original, pixels(results.get(0).image));
        Set<String> seen = new HashSet<>();
        for (int i = 1; i < results.size(); i++) {
            int[] filtered = pixels(results.get(i).image);
            assertFalse("filter " + i + " changes nothing", Arrays.equals(original, filtered));
            // HashSet.add returns false when the same pixel array was already seen, which flags
            // two filters that produce identical output.
            assertTrue("filter " + i + " repeats another", seen.add(Arrays.toString(filtered)));
        }
    }

    @Test
    public void colourTouchedInTheEditorColoursTheSelectedText() throws Exception {
        MakeFragment fragment = openEditor();
        // The first AutofitTextView inside the first entry of item_container is the text being
        // coloured.
        AutofitTextView text = firstText(((ViewGroup) fragment.getView().findViewById(R.id.item_container)).getChildAt(0));
        ((MakerActivity) fragment.getActivity()).childClick(text);
        KeyBoardView keyboard = fragment.getView().findViewById(R.id.ek_bar);
        keyboard.findViewById(R.id.btn_text_menu).performClick();
        ShadowLooper.idleMainLooper();

        ColorPickerView picker = keyboard.getColorPickerView();
        assertTrue(picker.isShown());
        // The expected colour is read from the picker's own rendering at 90 % across and down, so
        // the test does not depend on the palette. Asserting that it differs from the current
        // colour first makes the later equality prove a change.
        float x = picker.getWidth() * 0.9f;
        float y = picker.getHeight() * 0.9f;
        Bitmap shown = Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(shown));
        int colour = shown.getPixel((int) x, (int) y);
        assertNotEquals(colour, text.getCurrentTextColor());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap that the picker can act on.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(colour, text.getCurrentTextColor());
        List<LongPicItem> items = MakeFragmentTest.field(fragment, "longPicItems");
        // tag_position holds the text's index within its entry, which selects the matching Text in
        // the first item's model.
        int index = (int) text.getTag(R.id.tag_position);
        assertEquals(colour, items.get(0).getTexts().get(index).getTextColor());
    }
}
