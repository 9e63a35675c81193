/*
 * Drives the editor, MakeFragment inside MakerActivity, under Robolectric with real clicks. The
 * looper is idled after each step, and the on-screen entries are compared with the model list read
 * from the fragment's private fields by reflection. The tests cover opening a template, adding,
 * deleting and changing entries, typing and styling text, saving as a draft or as pictures,
 * reopening a draft and the back-key order. Each test starts and ends with the database and Glide
 * reset. AsyncTask work runs inline and external storage reports mounted, so saves write real
 * files. The helpers below open activities, find fragments and views, drive the save dialog, check
 * the PNGs written and wait for background loading.
 */
package com.lordavia.longpic.make;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.DraftListActivity;
import com.lordavia.longpic.activitys.DraftListActivityTest;
import com.lordavia.longpic.activitys.MainActivity;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.activitys.PicPreviewActivity;
import com.lordavia.longpic.adapter.TextMenuAdapter;
import com.lordavia.longpic.db.LongPicDao;
import com.lordavia.longpic.entity.Cook;
import com.lordavia.longpic.entity.LongBean;
import com.lordavia.longpic.entity.LongPicItem;
import com.lordavia.longpic.entity.Pic;
import com.lordavia.longpic.entity.Text;
import com.lordavia.longpic.utils.FilterManager;
import com.lordavia.longpic.widget.AutofitTextView;
import com.lordavia.longpic.widget.ConfirmDialog;
import com.lordavia.longpic.widget.KeyBoardView;
import com.lordavia.longpic.widget.PicView;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeFragmentTest {

    /**
     * Tests that save grant this up front; the slicing test leaves it ungranted at first to
     * exercise the permission request.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        // Runnable::run executes AsyncTask background work on the calling thread, so the work done
        // on save is finished by the time the click returns, and idle() then runs whatever it
        // posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The saved images go under external storage, which must read as mounted for them to be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        // FilterManager's queue is static, and the filter picked in the draft test would otherwise
        // carry over.
        FilterManager.clear();
    }

    /** The DAO and helper keep the first test's database, Glide the first test's application. */
    private static void resetStatics() throws Exception {
        DraftListActivityTest.resetDatabase();
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void templateTapOpensEditorWithTheTemplateNumberedIntoTheModel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UltraViewPager pager = (UltraViewPager) main.findViewById(R.id.ultra_viewpager);
        // Index 7 is the eighth card, hence the _8 layouts expected in the intent.
        pager.setCurrentItem(7, false);
        idle();
        // The pager keeps several cards laid out, so the centred one is chosen and its first
        // ImageView tapped.
        find(middleCard(pager.getViewPager()), ImageView.class).get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(R.layout.layout_template_8, intent.getIntExtra("template_layout_id", 0));
        assertEquals(R.layout.layout_item_8, intent.getIntExtra("child_layout_id", 0));

        MakeFragment editor = editor(open(intent));
        ViewGroup entries = entries(editor);
        assertEquals(1, entries.getChildCount());
        ViewGroup entry = (ViewGroup) entries.getChildAt(0);
        assertEquals(0, entry.getTag(R.id.tag_position));
        // The first entry, position 0, shows neither the delete nor the change button.
        assertFalse(shown(entry.findViewById(R.id.delete)) || shown(entry.findViewById(R.id.change)));
        assertEquals(0xffd7ccc8, ((ColorDrawable) editor.getView().findViewById(R.id.scrollView).getBackground()).getColor());
        List<AutofitTextView> texts = find(entry, AutofitTextView.class);
        List<PicView> pics = find(entry, PicView.class);
        assertEquals("Baking Day", texts.get(0).getText().toString());

        // The model mirrors the view: one item of type 0 holding both layout ids, with two texts
        // and two pictures.
        List<LongPicItem> items = items(editor);
        assertEquals(1, items.size());
        LongPicItem item = items.get(0);
        assertEquals(0, item.getType());
        assertEquals(R.layout.layout_template_8, item.getLayoutId());
        assertEquals(R.layout.layout_item_8, item.getItemLayoutId());
        assertEquals(2, item.getTexts().size());
        assertEquals(2, item.getPics().size());
        assertNumbered(entry, texts);
        assertNumbered(entry, pics);
    }

    @Test
    public void entriesAreAddedUpToTenDeletedOnConfirmAndChangedToAChosenLayout() throws Exception {
        MakerActivity activity = maker();
        MakeFragment editor = editor(activity);
        ViewGroup entries = entries(editor);
        List<LongPicItem> items = items(editor);
        ScrollView main = (ScrollView) editor.getView().findViewById(R.id.main_container);

        // The added entry is type 1, uses the child layout, takes position 1 and shows both
        // buttons. The main scroll view is moved to the bottom, where scrollY equals the content
        // height minus the viewport height.
        addEntries(editor, 1);
        ViewGroup added = (ViewGroup) entries.getChildAt(1);
        assertEquals(1, added.getTag(R.id.tag_position));
        assertTrue(shown(added.findViewById(R.id.delete)) && shown(added.findViewById(R.id.change)));
        assertEquals(1, items.get(1).getType());
        assertEquals(R.layout.layout_item_1, items.get(1).getLayoutId());
        assertTrue(main.getScrollY() > 0);
        assertEquals(main.getChildAt(0).getHeight() - main.getHeight(), main.getScrollY());

        // One template entry, plus one and eight added, makes ten, the limit. Another add only
        // shows the limit toast and changes neither views nor model.
        addEntries(editor, 8);
        assertEquals(10, items.size());
        editor.getView().findViewById(R.id.add).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_item_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(10, entries.getChildCount());
        assertEquals(10, items.size());

        ViewGroup third = (ViewGroup) entries.getChildAt(2);
        LongPicItem thirdItem = items.get(2);
        KeyBoardView keyboard = (KeyBoardView) editor.getView().findViewById(R.id.ek_bar);
        // The third entry's text is selected before the second entry is deleted, so typing
        // afterwards checks that the keyboard still edits the same Text after the entry moves.
        activity.childClick(find(third, AutofitTextView.class).get(0));
        entries.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        // Deleting goes through a confirm dialog, and only the positive button removes the entry.
        confirm(R.string.dialog_text_delete, DialogInterface.BUTTON_POSITIVE);
        assertEquals(9, entries.getChildCount());
        assertEquals(9, items.size());
        // The former third entry's view and model both move up to index 1, and every remaining
        // view is renumbered from 0 to 8.
        assertSame(third, entries.getChildAt(1));
        assertSame(thirdItem, items.get(1));
        for (int i = 0; i < 9; i++) {
            assertEquals(i, entries.getChildAt(i).getTag(R.id.tag_position));
        }
        keyboard.getEtChat().setText("Fold in the flour");
        assertEquals("Fold in the flour", thirdItem.getTexts().get(0).getContent());

        // "change" hides the editor behind TemplateChildFragment, and tapping row 2, the third
        // layout, brings the editor back with the entry rebuilt from layout_item_3.
        third.findViewById(R.id.change).performClick();
        idle();
        TemplateChildFragment layouts = fragment(activity, TemplateChildFragment.class);
        assertTrue(layouts.isVisible());
        assertFalse(editor.isVisible());
        RecyclerView list = (RecyclerView) layouts.getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img).performClick();
        idle();
        assertTrue(editor.isVisible());
        ViewGroup content = (ViewGroup) third.findViewById(R.id.content_layout);
        // The content area is replaced rather than added to, so it holds only the new layout's
        // root.
        assertEquals(1, content.getChildCount());
        assertEquals(0xff90caf9, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertEquals(R.layout.layout_item_3, thirdItem.getLayoutId());
        // Only visible marks are counted; exactly one of each shows after the swap.
        int deletes = 0, changes = 0;
        for (ImageView mark : find(third, ImageView.class)) {
            deletes += shown(mark) && mark.getId() == R.id.delete ? 1 : 0;
            changes += shown(mark) && mark.getId() == R.id.change ? 1 : 0;
        }
        assertEquals(1, deletes);
        assertEquals(1, changes);
        List<PicView> pics = find(content, PicView.class);
        assertEquals(2, pics.size());
        assertEquals(2, thirdItem.getPics().size());
        // The new layout's pictures and texts are numbered again from 0 and point at the same
        // entry view.
        assertNumbered(third, pics);
        assertNumbered(third, find(content, AutofitTextView.class));
    }

    @Test
    public void tappedTextIsTypedAndTakesTheChosenFontAndSize() throws Exception {
        MakerActivity activity = maker();
        MakeFragment editor = editor(activity);
        KeyBoardView keyboard = (KeyBoardView) editor.getView().findViewById(R.id.ek_bar);
        // The second text of the first entry, matched with the second Text of item 0.
        AutofitTextView title = find(entries(editor), AutofitTextView.class).get(1);
        Text model = items(editor).get(0).getTexts().get(1);

        // Selecting text opens the panel with its content in the input, the input focused and the
        // soft keyboard up.
        activity.childClick(title);
        EditText input = keyboard.getEtChat();
        assertTrue(keyboard.getKeyboardLayout().isShown());
        assertTrue(input.isFocused());
        ShadowInputMethodManager ime = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(ime.isSoftInputVisible());
        assertEquals("Recipes from my kitchen", input.getText().toString());

        // Typing updates the view and the model at once.
        input.setText("Sunday brunch");
        assertEquals("Sunday brunch", title.getText().toString());
        assertEquals("Sunday brunch", model.getContent());

        // As on a device: the activity reports the focused input, and the keyboard has come up.
        shadowOf(activity).setCurrentFocus(input);
        keyboard.onSoftPop(600);
        // The text menu hides the soft keyboard while keeping the panel open.
        keyboard.getTextMenu().performClick();
        idle();
        assertTrue(keyboard.isKeyboardShown());
        assertFalse(ime.isSoftInputVisible());
        RecyclerView list = keyboard.getRecyclerView();
        // The font tab lists two rows. Row 1 gives the text the same Typeface instance as the
        // row's sample, and the model records its font file path.
        keyboard.getRbFont().performClick();
        idle();
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getItemCount());
        View font = row(list, 1);
        font.performClick();
        assertSame(((TextView) font.findViewById(R.id.text)).getTypeface(), title.getTypeface());
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertEquals("fonts/DejaVuSansMono-Oblique.ttf", model.getFontPath());

        // The size tab lists eleven rows with row 5 marked as current. Here row 4 maps to 14 sp;
        // in the draft test row 6 maps to 20.
        keyboard.getRbSize().performClick();
        idle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(5, ((TextMenuAdapter) list.getAdapter()).getSelectedPosition());
        row(list, 4).performClick();
        // getTextSize is in pixels, so the expected size goes through sp() using the same display
        // metrics.
        assertEquals(sp(14), title.getTextSize(), 0.01f);
        assertEquals(14, model.getTextSize());
        // The input button brings the soft keyboard back.
        keyboard.findViewById(R.id.btn_text_input).performClick();
        assertTrue(ime.isSoftInputVisible());
    }

    @Test
    public void saveAllStoresTheDraftWithItsCoverAndUpdatesItOnceReopened() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        MakerActivity activity = maker();
        MakeFragment editor = editor(activity);
        addEntries(editor, 1);

        View dialog = openSaveDialog(editor);
        // Option cb1 is preselected, and confirming it saves a draft, closes the dialog, opens the
        // draft list and finishes the editor.
        assertTrue(((RadioButton) dialog.findViewById(R.id.cb1)).isChecked());
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
        assertNull(saveDialog(editor));
        assertEquals(DraftListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        List<LongBean> drafts = dao().getDrafts();
        assertEquals(1, drafts.size());
        LongBean draft = drafts.get(0);
        // Comparing the fastjson strings checks that every serialized field of the stored items
        // matches the editor's model.
        assertEquals(JSON.toJSONString(items(editor)), JSON.toJSONString(draft.getLongPicItems()));
        assertPng(true, draft.getCoverPath());

        // Opening with "_id" loads the draft, and saving it again updates that row in place: still
        // one draft, same id, the new title and three items (template plus two added).
        MakerActivity again = open(new Intent(app, MakerActivity.class).putExtra("_id", draft.getId()));
        MakeFragment reopened = editor(again);
        addEntries(reopened, 1);
        dialog = openSaveDialog(reopened);
        ((EditText) dialog.findViewById(R.id.et_msg)).setText("Brunch");
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
        drafts = dao().getDrafts();
        assertEquals(1, drafts.size());
        assertEquals(draft.getId(), drafts.get(0).getId());
        assertEquals("Brunch", drafts.get(0).getTitle());
        assertEquals(3, drafts.get(0).getLongPicItems().size());
        assertPng(true, drafts.get(0).getCoverPath());
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveRangeAsksPermissionNeedsANameAndWritesOneImageOrSlices() throws Exception {
        MakerActivity activity = maker();
        MakeFragment editor = editor(activity);
        addEntries(editor, 1);
        // Without the storage permission, finish asks for it instead of showing the dialog.
        editor.getView().findViewById(R.id.iv_finish).performClick();
        idle();
        assertNull(saveDialog(editor));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        // A request from a fragment reaches the activity with extra bits above the low 16, which
        // keep the code the editor asked for, 3 here.
        assertEquals(3, request.requestCode & 0xffff);
        shadowOf(app).grantPermissions(WRITE);
        // The grant is delivered by calling onRequestPermissionsResult directly, after which the
        // save dialog appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        View dialog = saveDialog(editor).getView();
        assertTrue(saveDialog(editor).getDialog().isShowing());

        // Option cb2, save as pictures, reveals the name field; confirming with it empty only
        // shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.cb2).performClick();
        idle();
        assertTrue(dialog.findViewById(R.id.edit_layout).isShown());
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
        assertEquals(app.getString(R.string.input_cook_name), ShadowToast.getTextOfLatestToast());
        assertTrue(saveDialog(editor).getDialog().isShowing());
        int height = entries(editor).getHeight();
        // Two entries in slices of two produce one image exactly as tall as the entry container.
        List<String> whole = saveRange(activity, dialog, "Soup", 2);
        assertEquals(1, whole.size());
        assertEquals(height, assertPng(false, whole.get(0)).getHeight());

        MakerActivity second = maker();
        editor = editor(second);
        // One template entry plus six added makes seven, and slices of three give 3, 3 and 1
        // entries. The added entries share layout_item_1, so the middle slice is three times the
        // last entry's height.
        addEntries(editor, 6);
        ViewGroup entries = entries(editor);
        int[] heights = new int[7];
        for (int i = 0; i < 7; i++) {
            heights[i] = entries.getChildAt(i).getHeight();
        }
        List<String> slices = saveRange(second, openSaveDialog(editor), "Stew", 3);
        assertEquals(3, slices.size());
        assertEquals(heights[0] + heights[1] + heights[2], assertPng(false, slices.get(0)).getHeight());
        assertEquals(3 * heights[6], assertPng(false, slices.get(1)).getHeight());
        assertEquals(heights[6], assertPng(false, slices.get(2)).getHeight());
        assertEquals(entries.getWidth(), assertPng(false, slices.get(2)).getWidth());
        // Each picture save stores one cook, and there were two.
        assertEquals(2, dao().getCooks().size());
    }

    @Test
    public void draftReopenedFromTheListRestoresTextsAndPictures() throws Exception {
        shadowOf(app).grantPermissions(WRITE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The editor is opened here with OPEN_CAMERA set to false.
        MakerActivity activity = open(new Intent(app, MakerActivity.class).putExtra("OPEN_CAMERA", false)
                .putExtra("template_layout_id", R.layout.layout_template_1)
                .putExtra("child_layout_id", R.layout.layout_item_1));
        MakeFragment editor = editor(activity);
        addEntries(editor, 1);
        ViewGroup entry = (ViewGroup) entries(editor).getChildAt(1);
        KeyBoardView keyboard = (KeyBoardView) editor.getView().findViewById(R.id.ek_bar);

        AutofitTextView text = find(entry, AutofitTextView.class).get(0);
        activity.childClick(text);
        keyboard.getEtChat().setText("Whisk the eggs");
        keyboard.getTextMenu().performClick();
        idle();
        ColorPickerView picker = keyboard.getColorPickerView();
        int layoutColour = text.getCurrentTextColor();
        // A tap at 90 % on the picker must give a colour different from the one the layout set.
        touch(picker, picker.getWidth() * 0.9f, picker.getHeight() * 0.9f);
        int colour = text.getCurrentTextColor();
        assertNotEquals(layoutColour, colour);
        keyboard.getRbFont().performClick();
        idle();
        // Font row 1 and size row 6 are chosen, and back then closes the panel.
        row(keyboard.getRecyclerView(), 1).performClick();
        keyboard.getRbSize().performClick();
        idle();
        row(keyboard.getRecyclerView(), 6).performClick();
        activity.onBackPressed();

        PicView pic = find(entry, PicView.class).get(0);
        // Tapping an empty picture opens the camera fragment; the test hands it a photo path and
        // returns to the editor.
        activity.childClick(pic);
        idle();
        assertTrue(fragment(activity, CameraFragment.class).isVisible());
        String path = photo().getPath();
        activity.updateCameraImage(path);
        activity.showMakeFragment();
        idle();
        // The photo is decoded in the background, and the picture is ready once it has a handle
        // piece.
        waitFor(() -> pic.getHandlePiece() != null);
        // Tapping the loaded picture opens its popup, where the test rotates it and opens the
        // filter list.
        activity.childClick(pic);
        View popup = MakeFragmentTest.<PopupWindow>field(editor, "picPopup").getContentView();
        popup.findViewById(R.id.btn_rotate).performClick();
        popup.findViewById(R.id.btn_filter).performClick();
        RecyclerView thumbnails = field(editor, "thumbnailList");
        waitFor(() -> thumbnails.findViewHolderForAdapterPosition(2) != null);
        // Thumbnail 2 is chosen, which the reopened model must report as filter style 2.
        thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img).performClick();
        activity.onBackPressed();
        idle();
        // Captured after back closes the popup, as the reference the restored draft must match
        // pixel for pixel.
        int[] shown = pixels(pic);

        openSaveDialog(editor).findViewById(R.id.btn_pos).performClick();
        idle();
        // Held for comparison with the restored model.
        Pic saved = items(editor).get(1).getPics().get(0);
        // The draft list is built from the intent the save recorded, and tapping its first row's
        // image reopens the draft in a new editor.
        DraftListActivity drafts = Robolectric.buildActivity(DraftListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ((RecyclerView) drafts.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.img).performClick();
        MakeFragment reopened = editor(open(shadowOf(drafts).getNextStartedActivity()));

        Pic picModel = items(reopened).get(1).getPics().get(0);
        assertEquals(path, picModel.getPath());
        assertEquals(2, picModel.getFilterStyle());
        // The saved picture values must come back within 0.001.
        assertArrayEquals(saved.getValues(), picModel.getValues(), 0.001f);
        entry = (ViewGroup) entries(reopened).getChildAt(1);
        assertTrue(shown(entry.findViewById(R.id.delete)));
        AutofitTextView restored = find(entry, AutofitTextView.class).get(0);
        assertEquals("Whisk the eggs", restored.getText().toString());
        assertEquals(colour, restored.getCurrentTextColor());
        // 20 sp is the size picked with row 6.
        assertEquals(sp(20), restored.getTextSize(), 0.01f);
        assertNotEquals(Typeface.DEFAULT, restored.getTypeface());
        PicView restoredPic = find(entry, PicView.class).get(0);
        // Equal pixels once loaded show that the photo, rotation and filter were all restored.
        waitFor(() -> loaded(restoredPic));
        assertArrayEquals(shown, pixels(restoredPic));
    }

    @Test
    public void backClosesPopupThenPanelThenAsksBeforeLeaving() throws Exception {
        // recreate() rebuilds the activity, and the container must still hold one child view
        // afterwards.
        MakerActivity activity = Robolectric.buildActivity(MakerActivity.class, makerIntent()).setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        MakeFragment editor = editor(activity);
        KeyBoardView keyboard = (KeyBoardView) editor.getView().findViewById(R.id.ek_bar);
        PopupWindow popup = field(editor, "picPopup");

        // Back first closes the picture popup, then closes the text panel without a dialog, and
        // only then asks before leaving. The negative button keeps the editor and the positive one
        // finishes it.
        activity.childClick(find(entries(editor), PicView.class).get(0));
        idle();
        assertTrue(popup.isShowing());
        activity.onBackPressed();
        idle();
        assertFalse(popup.isShowing());

        activity.childClick(find(entries(editor), AutofitTextView.class).get(0));
        keyboard.getTextMenu().performClick();
        idle();
        assertTrue(keyboard.isKeyboardShown());
        activity.onBackPressed();
        idle();
        assertFalse(keyboard.isKeyboardShown());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        idle();
        confirm(R.string.dialog_msg_exit_current, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        confirm(R.string.dialog_msg_exit_current, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private MakerActivity maker() {
        return open(makerIntent());
    }

    private Intent makerIntent() {
        // Template 1 with its item layout is the default editor setup in these tests.
        return new Intent(app, MakerActivity.class)
                .putExtra("template_layout_id", R.layout.layout_template_1)
                .putExtra("child_layout_id", R.layout.layout_item_1);
    }

    private static MakerActivity open(Intent intent) {
        // setup runs the activity to resumed, and idling the looper runs the work posted while the
        // editor is set up.
        MakerActivity activity = Robolectric.buildActivity(MakerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static MakeFragment editor(MakerActivity activity) {
        return fragment(activity, MakeFragment.class);
    }

    /**
     * Returns the first fragment of the type in the activity's manager, or null.
     */
    private static <T extends Fragment> T fragment(MakerActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static ViewGroup entries(MakeFragment editor) {
        return (ViewGroup) editor.getView().findViewById(R.id.item_container);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(MakeFragment editor, String name) throws Exception {
        Field field = MakeFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(editor);
    }

    private static List<LongPicItem> items(MakeFragment editor) throws Exception {
        return field(editor, "longPicItems");
    }

    /**
     * The looper is idled after each click so each add finishes before the next one.
     */
    private static void addEntries(MakeFragment editor, int count) {
        for (int i = 0; i < count; i++) {
            editor.getView().findViewById(R.id.add).performClick();
            idle();
        }
    }

    /**
     * The save dialog lives in the editor's child fragment manager, and null means it is not open.
     */
    private static SaveDialogFragment saveDialog(MakeFragment editor) {
        for (Fragment fragment : editor.getChildFragmentManager().getFragments()) {
            if (fragment instanceof SaveDialogFragment) {
                return (SaveDialogFragment) fragment;
            }
        }
        return null;
    }

    private static View openSaveDialog(MakeFragment editor) {
        editor.getView().findViewById(R.id.iv_finish).performClick();
        idle();
        SaveDialogFragment dialog = saveDialog(editor);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /** Saves as pictures in slices of count entries; returns the paths the preview opens with. */
    private List<String> saveRange(MakerActivity activity, View dialog, String name, int count) throws Exception {
        dialog.findViewById(R.id.cb2).performClick();
        ((EditText) dialog.findViewById(R.id.et_msg)).setText(name);
        idle();
        // Rows are zero-based, so row count - 1 chooses slices of count entries.
        row((RecyclerView) dialog.findViewById(R.id.chapter_count_list), count - 1).performClick();
        dialog.findViewById(R.id.btn_pos).performClick();
        idle();
        assertTrue(activity.isFinishing());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(name, preview.getStringExtra("_title"));
        List<String> paths = preview.getStringArrayListExtra("image_list");
        // The cook is looked up by the intent's "_id", with -1 as the fallback, and must hold the
        // same title and paths.
        Cook cook = dao().getCook(preview.getIntExtra("_id", -1));
        assertEquals(name, cook.getTitle());
        assertEquals(paths, cook.getPaths());
        assertPng(true, cook.getCoverPath());
        return paths;
    }

    private LongPicDao dao() {
        return LongPicDao.getInstance(app);
    }

    /** Saved in the pictures folder or the app's cover folder on external storage. */
    private Bitmap assertPng(boolean cover, String path) throws Exception {
        File dir = cover ? new File(app.getExternalFilesDir(null), "cover")
                : new File(Environment.getExternalStorageDirectory(), "LongPic");
        assertEquals(dir, new File(path).getParentFile());
        // A PNG file starts with the bytes 0x89, 'P', 'N', 'G'.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
        return bitmap;
    }

    /**
     * A 120 × 80 gradient, with red x * 2, green y * 3 and blue 90, written as a PNG to the app's
     * internal files folder.
     */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(x, y, 0xff000000 | (x * 2 << 16) | (y * 3 << 8) | 90);
            }
        }
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A picture that arrives before its view is laid out is placed on the view's next draw. */
    private static boolean loaded(PicView view) {
        // This draw is made only to trigger placement.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getHandlePiece() != null;
    }

    /** A new picture is moved to fill its area on its first draw; the next frame shows that. */
    private static int[] pixels(View view) {
        // The first draw is discarded.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private float sp(float size) {
        // Converts sp to pixels for comparison with getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    private void confirm(int message, int button) {
        // The latest dialog must be a showing ConfirmDialog with the expected message, and it must
        // close after the button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first binds the row's holder, without which findViewHolderForAdapterPosition
        // can return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card a user taps: the one whose centre is nearest the pager's centre. */
    private static View middleCard(ViewPager pager) {
        View middle = null;
        // The pager's centre is in scroll coordinates, like the card edges. For example, with
        // centre 1000 and cards centred at 700, 1000 and 1300, the middle card wins. On a tie the
        // earlier child is kept.
        int centre = pager.getScrollX() + pager.getWidth() / 2;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (middle == null || Math.abs((card.getLeft() + card.getRight()) / 2 - centre)
                    < Math.abs((middle.getLeft() + middle.getRight()) / 2 - centre)) {
                middle = card;
            }
        }
        return middle;
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /**
     * Pre-order depth-first search: a matching view is added, but its own children are not
     * searched.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Views are numbered in layout order and point at their entry. */
    private static void assertNumbered(View entry, List<? extends View> views) {
        for (int i = 0; i < views.size(); i++) {
            assertEquals(i, views.get(i).getTag(R.id.tag_position));
            assertSame(entry, views.get(i).getTag(R.id.tag_parent));
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Glide's decode and the filter thumbnails run in the background and post back. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms (about 5 s), idling the looper each time so posted
        // results land. The final assert fails if the condition never holds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
