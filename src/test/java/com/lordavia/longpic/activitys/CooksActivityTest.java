/*
 * Checks the cook list against real database rows and image files: on opening, cooks whose files
 * are all missing are removed and missing paths are pruned from the rest, and each remaining row
 * shows its cover, opens a preview, shares through a chooser and deletes after confirmation. It
 * uses the setup, reset, image-writing, pixel-reading and dialog helpers from
 * DraftListActivityTest through static imports, so those must stay visible to this package.
 */
package com.lordavia.longpic.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.longpic.R;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.entity.Cook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lordavia.longpic.activitys.DraftListActivityTest.confirm;
import static com.lordavia.longpic.activitys.DraftListActivityTest.prepare;
import static com.lordavia.longpic.activitys.DraftListActivityTest.resetDatabase;
import static com.lordavia.longpic.activitys.DraftListActivityTest.shownColour;
import static com.lordavia.longpic.activitys.DraftListActivityTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CooksActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the DAO and helper singletons and makes AsyncTask work run inline, so database
        // queries finish before the next statement.
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singletons again so the next test does not inherit this test's open database.
        resetDatabase();
    }

    @Test
    public void worksShowOpenShareDeleteAndDropMissingFiles() throws Exception {
        LongPicDao dao = LongPicDao.getInstance(RuntimeEnvironment.getApplication());
        String soup1 = writePng("soup1.png", 0xffdd8800).getPath();
        String soup2 = writePng("soup2.png", 0xff0088dd).getPath();
        String cake = writePng("cake.png", 0xff88aa00).getPath();
        // Never written, so this path names a missing file.
        String gone = new File(Environment.getExternalStorageDirectory(), "gone.png").getPath();
        // Soup has two existing images, Lost has only the missing one, and Cake lists the missing
        // one before its real image.
        dao.insertCook(new Cook("Soup", "2024", soup1, Arrays.asList(soup1, soup2)));
        dao.insertCook(new Cook("Lost", "2024", gone, Collections.singletonList(gone)));
        dao.insertCook(new Cook("Cake", "2024", cake, Arrays.asList(gone, cake)));

        CooksActivity activity = Robolectric.buildActivity(CooksActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Opening the list is expected to drop Lost, whose every path is missing, and trim Cake to
        // its one existing path, while Soup keeps both paths in order.
        List<Cook> stored = dao.getCooks();
        assertEquals(2, stored.size());
        assertEquals(Arrays.asList(soup1, soup2), stored.get(0).getPaths());
        assertEquals(Collections.singletonList(cake), stored.get(1).getPaths());

        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_message).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Soup", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Cake", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // shownColour waits for the image load, so these colours confirm that each row shows its
        // own cover file.
        assertEquals(0xffdd8800, shownColour((ImageView) list.getChildAt(0).findViewById(R.id.img)));
        assertEquals(0xff88aa00, shownColour((ImageView) list.getChildAt(1).findViewById(R.id.img)));

        list.getChildAt(0).findViewById(R.id.img).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is started from the captured intent and shows one ImageView per path of
        // Soup.
        PicPreviewActivity previewActivity = Robolectric.buildActivity(PicPreviewActivity.class, preview).setup().get();
        assertEquals("Soup", ((TextView) previewActivity.findViewById(R.id.txt_title)).getText().toString());
        LinearLayout images = previewActivity.findViewById(R.id.image_container);
        assertEquals(2, images.getChildCount());
        assertTrue(images.getChildAt(0) instanceof ImageView && images.getChildAt(1) instanceof ImageView);

        list.getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image goes out as a content URI from the file provider, named after Soup's
        // first image, not as a plain file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lordavia.cookingdiary.cn.fileprovider", uri.getAuthority());
        assertEquals("soup1.png", uri.getLastPathSegment());

        List<Runnable> queries = new ArrayList<>();
        // From here AsyncTask work is queued instead of run, so the delete query can be held
        // between the confirmation and its execution.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        confirm(activity.getString(R.string.dialog_text_delete));
        // The query runs off the main thread; until its result is posted, a shown work still opens.
        queries.get(0).run();
        list.getChildAt(1).findViewById(R.id.img).performClick();
        assertEquals("Cake", shadowOf(activity).getNextStartedActivity().getStringExtra("_title"));
        // Delivers the posted result; only now do the stored rows and the adapter drop to Cake
        // alone.
        ShadowLooper.idleMainLooper();
        stored = dao.getCooks();
        assertEquals(1, stored.size());
        assertEquals("Cake", stored.get(0).getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
