/*
 * Tests the launcher screen of the pro channel build: its configuration, template pager and
 * buttons, the exit dialog on Back, the rate prompt across repeated launches, and which view links
 * get started. Each launch builds a fresh MainActivity and idles the main looper through two
 * seconds, and the rate tests count launches within one test, so RateHelper's static dialog flag
 * is reset around every test. answer and checkActivities(true) make only chosen URIs resolvable,
 * so the tests see which link the app ends on.
 */
package com.lordavia.longpic.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.core.config.AppConfig;
import com.lordavia.core.helper.RateHelper;
import com.lordavia.longpic.R;
import com.lordavia.longpic.application.MyApp;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Store page path shared by the market and web links checked below.
     */
    private static final String PAGE = "details?id=com.lordavia.longpic";

    @Before
    @After
    public void resetRateDialogFlag() throws Exception {
        Field field = RateHelper.class.getDeclaredField("dialogShowing");
        field.setAccessible(true);
        // Static state outlives a test in the same runner; clearing it before and after keeps each
        // test starting from false.
        field.setBoolean(null, false);
    }

    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the looper clock by two seconds, running anything the activity posted with a
        // delay up to that long.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    private static void answer(String uri) {
        // An activity entry the package manager will return for ACTION_VIEW of exactly this URI;
        // entries added in one test accumulate.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer.app";
        info.activityInfo.name = "viewer.app.ViewActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startConfiguresTheProChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        AppConfig config = AppConfig.getInstance();
        assertEquals("cn_pro", config.getChannel());
        assertTrue(config.isProVersion());
        assertTrue(config.isAdRemoved());
        assertFalse(config.isAdEnabled());
        assertTrue(config.isHelperEnabled() && config.isRateEnabled() && config.isCommentEnabled());
    }

    @Test
    public void launcherShowsTenTemplatesAndOpensItsScreens() {
        MainActivity activity = launch().get();
        UltraViewPager pager = (UltraViewPager) activity.findViewById(R.id.ultra_viewpager);
        // Ten template pages; with ads off in this channel the ad view is gone while the helper
        // shows.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helper).getVisibility());
        int[] buttons = {R.id.more_template, R.id.my_cookbook, R.id.draft, R.id.iv_setting};
        Class<?>[] screens = {TemplateActivity.class, CooksActivity.class, DraftListActivity.class, SettingActivity.class};
        // Each button, in order, must start the screen at the same index.
        for (int i = 0; i < buttons.length; i++) {
            View button = activity.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backShowsExitDialogWhoseButtonsExitOrStay() {
        MainActivity activity = launch().get();
        // Cancel comes first, so the second round's isFinishing check proves that cancelling kept
        // the activity alive; only the exit button finishes it.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_exit}) {
            // Down then up, as a real key press sends.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment");
            assertTrue(exit.getDialog().isShowing());
            exit.getDialog().findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            // Either button removes the dialog fragment.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment"));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogFromThirdLaunchUntilRated() {
        // Launches one and two show no dialog; the third does.
        launch().pause().stop().destroy();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        launch().pause().stop().destroy();
        ActivityController<MainActivity> third = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), third.get().getString(R.string.comment_dialog_message)));
        // Pausing and resuming while the prompt is already up must not show a second one.
        third.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The negative button starts no activity.
        assertNull(shadowOf(third.get()).getNextStartedActivity());
        third.pause().stop().destroy();

        MainActivity fourth = launch().get();
        // The count read on the fourth launch is 3, and the prompt is shown again.
        assertEquals(3, RateHelper.getStartUpTimes(fourth));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // With activity checks off, any start succeeds, so the market link is what gets started.
        assertEquals("market://" + PAGE, shadowOf(fourth).getNextStartedActivity().getDataString());
        assertTrue(RateHelper.isRated(fourth));

        launch();
        // After rating, a fifth launch adds no dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void goNowOpensTheWebPageWhereNoMarketAppAnswers() {
        launch();
        launch();
        MainActivity third = launch().get();
        // Unresolved starts now throw ActivityNotFoundException, and only the https store page
        // resolves, so the app is expected to end on that web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer("https://play.google.com/store/apps/" + PAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/" + PAGE, shadowOf(third).getNextStartedActivity().getDataString());
    }

    @Test
    public void helperOpensTheVideoInYouTubeAppElseBrowser() {
        MainActivity activity = launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web URL resolves at first, so it is what opens; once the vnd.youtube URI also
        // resolves, the app link is started instead.
        answer("http://www.youtube.com/watch?v=ccEkAqcDguk");
        activity.findViewById(R.id.helper).performClick();
        assertEquals("http://www.youtube.com/watch?v=ccEkAqcDguk", shadowOf(activity).getNextStartedActivity().getDataString());
        answer("vnd.youtube:ccEkAqcDguk");
        activity.findViewById(R.id.helper).performClick();
        assertEquals("vnd.youtube:ccEkAqcDguk", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
