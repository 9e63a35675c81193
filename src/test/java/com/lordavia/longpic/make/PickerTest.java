/*
 * Robolectric tests that a tap on the empty picture of template 2 leads through a photo grid
 * (CameraFragment), a preview (PickerFragment), the camera or uCrop cropping, and that the chosen
 * image then fills the picture and its path is stored in the Pic model. A fake media store, a
 * ContentProvider over an in-memory SQLite table, supplies three images with mime types and dates.
 * setUp registers that provider, writes the image files and grants storage reading; tearDown
 * closes the database. Glide and FileProvider static state is reset both before and after each
 * test. The media query and image decoding finish asynchronously, so checks poll the main looper
 * through waitFor.
 */
package com.lordavia.longpic.make;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.adapter.PhotoGridAdapter;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.entity.Photo;
import com.lordavia.longpic.entity.Pic;
import com.lordavia.longpic.widget.PicView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /** The device's media store, answering the images table with SQL as the system's does. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created in onCreate and closed in shutdown.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so every provider starts
            // empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER)");
            return true;
        }

        void add(File file, String mimeType, long dateAdded) {
            // Bound arguments carry the values, and _id is assigned by SQLite because it is an
            // INTEGER PRIMARY KEY.
            db.execSQL("INSERT INTO images (_data, mime_type, date_added) VALUES (?, ?, ?)",
                    new Object[]{file.getPath(), mimeType, dateAdded});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the external images URI is answered; any other URI gets null.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            // Projection, selection and sort order pass straight to SQLite, so the app's own query
            // decides which rows appear and in what order.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public void shutdown() {
            db.close();
        }

        /**
         * Writes are not supported: insert, update and delete change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    private MediaStoreProvider media;
    private File older, newer, gif;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The provider is registered under the authority "media", the one MediaStore's content
        // URIs use.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        older = png("older.png", 60, 60);
        // The file holds PNG bytes; only the mime type stored below marks it as a GIF.
        gif = png("anim.gif", 20, 20);
        newer = png("newer.png", 30, 40);
        // The dates are 100, 300 and 200. Newest first, that gives gif, newer, older, or newer,
        // older when GIFs are hidden.
        media.add(older, "image/png", 100);
        media.add(gif, "image/gif", 300);
        media.add(newer, "image/png", 200);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        media.shutdown();
        resetStatics();
    }

    /**
     * Glide keeps the application it was first used with, FileProvider the directories of the
     * first test that used it; each test gets its own.
     */
    private static void resetStatics() throws Exception {
        // Glide's static tearDown is private, so it is called by reflection, and FileProvider's
        // static sCache map is emptied the same way.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Without the camera option, a tap on the empty picture opens a grid of three columns. Its
     * cell 0 is the camera label, so adapter item 0 (newer) sits in cell 1. Backing out of the
     * preview and then the grid leaves the picture empty, and "use" fills it.
     */
    @Test
    public void emptyPictureOpensGridThenPreviewWhoseButtonFillsIt() throws Exception {
        MakerActivity activity = maker(new Intent().putExtra("OPEN_CAMERA", false));
        PicView pic = pic(activity);

        pic.performClick();
        RecyclerView grid = showGrid(activity);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(app.getString(R.string.picker_camera),
                ((TextView) ((ViewGroup) cell(grid, 0)).getChildAt(0)).getText().toString());
        assertEquals(newer.getPath(), ((PhotoGridAdapter) grid.getAdapter()).<Photo>getItem(0).getPath());
        assertEquals(older.getPath(), ((PhotoGridAdapter) grid.getAdapter()).<Photo>getItem(1).getPath());

        cell(grid, 1).performClick();
        idle();
        PickerFragment preview = fragment(activity, PickerFragment.class);
        assertTrue(preview.isVisible());
        assertFalse(fragment(activity, CameraFragment.class).isVisible());
        waitFor(() -> ((ImageView) preview.getView().findViewById(R.id.iv_photo)).getDrawable() != null);

        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity, CameraFragment.class).isVisible());
        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity, MakeFragment.class).isVisible());
        assertTrue(pic.isEmpty());

        pic.performClick();
        cell(showGrid(activity), 1).performClick();
        idle();
        fragment(activity, PickerFragment.class).getView().findViewById(R.id.btn_use).performClick();
        idle();
        assertFalse(fragment(activity, CameraFragment.class).isVisible());
        assertPicture(activity, newer.getPath());
    }

    /**
     * With GIFs shown, the camera cell hidden, preview off and four columns, the cells are gif,
     * newer and older. Tapping cell 2 fills the picture with older at once and never creates a
     * PickerFragment.
     */
    @Test
    public void gridOptionsListGifsLeaveOutCameraAndUsePhotoAtOnce() throws Exception {
        MakerActivity activity = maker(new Intent().putExtra("OPEN_CAMERA", false).putExtra("SHOW_GIF", true)
                .putExtra("SHOW_CAMERA", false).putExtra("PREVIEW_ENABLED", false).putExtra("column", 4));

        pic(activity).performClick();
        RecyclerView grid = showGrid(activity);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(gif.getPath(), ((PhotoGridAdapter) grid.getAdapter()).<Photo>getItem(0).getPath());
        assertTrue(cell(grid, 0) instanceof ImageView);

        cell(grid, 2).performClick();
        idle();
        assertNull(fragment(activity, PickerFragment.class));
        assertPicture(activity, older.getPath());
    }

    /**
     * Registering a camera activity lets the ACTION_IMAGE_CAPTURE intent resolve. Without
     * OPEN_CAMERA, the tap first asks for the CAMERA permission, which Robolectric records as a
     * started ACTION_REQUEST_PERMISSIONS activity, and then starts the capture. A cancelled
     * capture falls back to the grid, and the grid's camera cell captures again.
     */
    @Test
    public void cameraAsksPermissionStartsOnShowAndItsPhotoFillsPictureAndResult() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MakerActivity activity = maker(new Intent());
        ShadowActivity shadow = shadowOf(activity);

        pic(activity).performClick();
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        RecyclerView grid = showGrid(activity);
        assertTrue(pic(activity).isEmpty());

        activity.onBackPressed();
        pic(activity).performClick();
        idle();
        capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);

        cell(grid, 0).performClick();
        capture = shadow.getNextStartedActivityForResult().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 50 × 20 JPEG is written to the URI the capture intent names, so the width of 50
            // read back later identifies this photo.
            Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The activity's own result carries the photo's file path under this extra key.
        String path = shadow.getResultIntent().getStringExtra("CAMEAR_PATH");
        assertEquals(50, BitmapFactory.decodeFile(path).getWidth());
        assertPicture(activity, path);
    }

    /**
     * With cropping on and a 2:1 ratio, "use" starts UCropActivity instead of filling the picture.
     * Its result, passed back to the activity, fills the picture with a file in the cache
     * directory: the 60 × 60 older image, cropped to 2:1, becomes 60 × 30.
     */
    @Test
    public void withCropTheChosenPhotoIsCroppedBeforeFillingPicture() throws Exception {
        MakerActivity activity = maker(new Intent().putExtra("OPEN_CAMERA", false).putExtra("OPEN_CROP", true)
                .putExtra("CROP_X", 2).putExtra("CROP_Y", 1));

        pic(activity).performClick();
        cell(showGrid(activity), 2).performClick();
        idle();
        fragment(activity, PickerFragment.class).getView().findViewById(R.id.btn_use).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(pic(activity).isEmpty());

        // UCropActivity runs for real from the crop intent, and its result code and intent are
        // handed back to MakerActivity.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        String path = picModel(activity).getPath();
        assertEquals(app.getCacheDir(), new File(path).getParentFile());
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(60, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertPicture(activity, path);
    }

    /**
     * With storage reading denied, the tap only requests the permission, with request code 2. A
     * denial keeps the editor shown, and a later grant opens the grid.
     */
    @Test
    public void pickerWaitsForStoragePermission() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        MakerActivity activity = maker(new Intent().putExtra("OPEN_CAMERA", false));

        pic(activity).performClick();
        idle();
        assertNull(fragment(activity, CameraFragment.class));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(storage[0], request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(fragment(activity, CameraFragment.class));
        assertTrue(fragment(activity, MakeFragment.class).isVisible());

        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        showGrid(activity);
    }

    private File png(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private MakerActivity maker(Intent extras) {
        // The caller's extras are copied first; the template and item layouts are then always
        // those of template 2.
        Intent intent = new Intent(app, MakerActivity.class).putExtras(extras)
                .putExtra("template_layout_id", R.layout.layout_template_2)
                .putExtra("child_layout_id", R.layout.layout_item_2);
        MakerActivity activity = Robolectric.buildActivity(MakerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** layout_template_2 holds one picture, without a default picture. */
    private static PicView pic(MakerActivity activity) {
        return (PicView) ((ViewGroup) activity.findViewById(R.id.pic_layout)).getChildAt(0);
    }

    /** The picker shown in place of the editor, its grid filled with three cells. */
    private static RecyclerView showGrid(MakerActivity activity) throws Exception {
        idle();
        // The first CameraFragment found, which must be visible in place of the editor.
        CameraFragment picker = fragment(activity, CameraFragment.class);
        assertTrue(picker.isVisible());
        assertFalse(fragment(activity, MakeFragment.class).isVisible());
        RecyclerView grid = (RecyclerView) picker.getView().findViewById(R.id.list);
        // Every test's grid shows exactly three cells, so the wait ends once three children are
        // laid out.
        waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    private static View cell(RecyclerView grid, int position) {
        // The holder is null until that position is laid out, which would throw here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editor is back and its picture shows the photo, whose path the model keeps unfiltered. */
    private static void assertPicture(MakerActivity activity, String path) throws Exception {
        assertTrue(fragment(activity, MakeFragment.class).isVisible());
        PicView pic = pic(activity);
        // The piece appears only after the image has been decoded, so the check waits for it.
        waitFor(() -> pic.getHandlePiece() != null);
        assertFalse(pic.isEmpty());
        assertEquals(path, picModel(activity).getPath());
        assertEquals(0, picModel(activity).getFilterStyle());
    }

    @SuppressWarnings("unchecked")
    private static Pic picModel(MakerActivity activity) throws Exception {
        Field field = MakeFragment.class.getDeclaredField("longPicItems");
        field.setAccessible(true);
        return ((List<LongPicItem>) field.get(fragment(activity, MakeFragment.class))).get(0).getPics().get(0);
    }

    private static <T extends Fragment> T fragment(MakerActivity activity, Class<T> type) {
        // Returns the first fragment of the given type, or null when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The media query and Glide's decode run in the background and post back to the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times, 10 ms apart, running the main looper each time, and then asserts
        // the condition once more so that a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
