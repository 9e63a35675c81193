/*
 * Exercises the draft grid end to end and holds helpers that CooksActivityTest also uses: prepare
 * resets the singletons and runs AsyncTask work inline, writePng writes a one-colour PNG to
 * external storage, shownColour samples an ImageView's centre once its image arrives, and confirm
 * accepts the latest dialog after checking its message. The test seeds three drafts, then checks
 * the grid, cover colours, opening, single delete and clearing.
 */
package com.lordavia.longpic.activitys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.longpic.R;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.db.LongPicDbHelper;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.LongPicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftListActivityTest {

    /**
     * One distinct colour per draft, so a sampled cover pixel shows which file each grid cell
     * loaded.
     */
    private static final int[] COVER_COLOURS = {0xffcc3333, 0xff33aa33, 0xff3355cc};

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @After
    public void tearDown() throws Exception {
        resetDatabase();
    }

    static void prepare() throws Exception {
        resetDatabase();
        // Running tasks inline keeps database work synchronous, so a test can assert rows straight
        // after a click; a test that must hold a task overrides the executor again.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    public static void resetDatabase() throws Exception {
        // The DAO keeps its singleton in a private static field, so the field is reached by
        // reflection and set to null.
        Field dao = LongPicDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        // Closing before dropping the reference releases the open database; without the null, the
        // next test would reuse this test's helper.
        if (LongPicDbHelper.instance != null) {
            LongPicDbHelper.instance.close();
            LongPicDbHelper.instance = null;
        }
    }

    static File writePng(String name, int colour) throws Exception {
        // Every pixel has the one colour, so any pixel sampled from the loaded image gives that
        // colour back; an existing file with the same name is overwritten.
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for Glide's background decode and returns the centre pixel the view draws. */
    static int shownColour(ImageView view) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s, each idling the main looper so a result posted
        // there can reach the view; if no drawable arrives, the view is drawn anyway and the
        // colour assertion fails.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Integer halves of the size, e.g. (30, 50) for a 60 by 100 view.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal from the click run before the showing check.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void draftsShowCoversOpenDeleteAndClear() throws Exception {
        LongPicDao dao = LongPicDao.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < COVER_COLOURS.length; i++) {
            LongPicItem item = new LongPicItem(0, 0, R.layout.layout_template_1);
            String cover = writePng("draft" + i + ".png", COVER_COLOURS[i]).getPath();
            // Each draft has one item using the first template layout, plus its own cover file.
            dao.insertDraft(new LongBean("draft " + i, "2024", cover, Collections.singletonList(item)));
        }
        // Read back for the ids the database assigned; the test relies on getDrafts returning
        // drafts in insertion order.
        List<LongBean> saved = dao.getDrafts();

        DraftListActivity activity = Robolectric.buildActivity(DraftListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.list);
        View clear = activity.findViewById(R.id.delete);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Two spans: drafts 0 and 1 share the top row and draft 2 starts the next, which the
        // position checks below confirm.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView cover = list.getChildAt(i).findViewById(R.id.img);
            assertEquals(COVER_COLOURS[i], shownColour(cover));
        }
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        assertTrue(list.getChildAt(1).getLeft() > list.getChildAt(0).getLeft());
        assertTrue(list.getChildAt(2).getTop() > list.getChildAt(0).getTop());

        list.getChildAt(1).findViewById(R.id.img).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakerActivity.class.getName(), opened.getComponent().getClassName());
        // -1 is returned only when the extra is missing, so a match proves the second draft's id
        // was passed.
        assertEquals(saved.get(1).getId(), opened.getIntExtra("_id", -1));

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        confirm(activity.getString(R.string.dialog_text_delete));
        ShadowLooper.idleMainLooper();
        List<LongBean> left = dao.getDrafts();
        assertEquals(2, left.size());
        assertEquals(saved.get(1).getId(), left.get(0).getId());
        assertEquals(2, list.getAdapter().getItemCount());

        List<Runnable> queries = new ArrayList<>();
        // AsyncTask work is queued from here, so the clear query waits until it is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        clear.performClick();
        ShadowLooper.idleMainLooper();
        confirm(activity.getString(R.string.msg_clear_draft));
        // The query runs off the main thread; until its result is posted, a shown draft still opens.
        queries.get(0).run();
        list.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals(left.get(0).getId(), shadowOf(activity).getNextStartedActivity().getIntExtra("_id", -1));
        // Delivering the held result empties the adapter, shows the empty message and hides the
        // clear button.
        ShadowLooper.idleMainLooper();
        assertTrue(dao.getDrafts().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
