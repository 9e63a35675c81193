/*
 * Builds PicPreviewActivity under Robolectric from an intent that carries a title and the paths of
 * two single-colour PNGs, written with DraftListActivityTest's helpers. It checks the title text,
 * then waits for the images to load. It then checks that each image spans the container's full
 * width at a height of width × 100 / 60 and shows its own file's colour. Finally it checks that
 * the scroll view can scroll down and that the back button finishes the activity. Glide's static
 * state is torn down around the test so that loading runs against this test's application.
 */
package com.lordavia.longpic.activitys;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.longpic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static com.lordavia.longpic.activitys.DraftListActivityTest.shownColour;
import static com.lordavia.longpic.activitys.DraftListActivityTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPreviewActivityTest {

    @Before
    @After
    public void resetGlide() throws Exception {
        // Glide keeps the application it was first used with; each test gets its own.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void showsTitleAndEveryImageFullWidthScrollingAndBackCloses() throws Exception {
        // The two colours differ, so shownColour can tell which file ended up in which ImageView,
        // which also checks their order.
        int[] colours = {0xffdd8800, 0xff0088dd};
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                writePng("part1.png", colours[0]).getPath(), writePng("part2.png", colours[1]).getPath()));
        // The extras "_title" and "image_list" are the keys under which the preview reads its
        // title and picture paths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicPreviewActivity.class)
                .putExtra("_title", "Soup").putStringArrayListExtra("image_list", paths);
        PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
        assertEquals("Soup", ((TextView) preview.findViewById(R.id.txt_title)).getText().toString());

        LinearLayout images = (LinearLayout) preview.findViewById(R.id.image_container);
        assertEquals(2, images.getChildCount());
        ImageView last = (ImageView) images.getChildAt(1);
        // Loading runs off the main thread. The loop runs at most 250 rounds of 20 ms (about 5 s),
        // sleeping so the decode can finish and then idling the looper so its posted result is
        // applied. It stops once the last image reaches its expected height; for example, a 600 px
        // wide container gives 600 * 100 / 60 = 1000.
        for (int i = 0; i < 250 && last.getHeight() != images.getWidth() * 100 / 60; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The height check uses the same truncating integer arithmetic as the wait loop, so both
        // tests agree on the expected height.
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) images.getChildAt(i);
            assertEquals(images.getWidth(), image.getWidth());
            assertEquals(image.getWidth() * 100 / 60, image.getHeight());
            assertEquals(colours[i], shownColour(image));
        }
        assertEquals(preview.getWindow().getDecorView().getWidth(), images.getWidth());
        // canScrollVertically(1) is true only when the stacked images are taller than the scroll
        // view's visible area.
        assertTrue(((ScrollView) images.getParent()).canScrollVertically(1));

        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
    }
}
