/*
 * Tracks, in a private "rate" preferences file, whether the user has gone to the store page and
 * how many start-ups were counted, and shows a rating dialog while the user has not rated.
 * showRateDialogIfNeeded checks the static dialogShowing flag and the stored is_commented value
 * before it builds the dialog. The positive button calls goToMarket, which stores is_commented as
 * true before opening the store, so later checks skip the dialog. The start-up counter is kept on
 * its own and stops at 3, and a separate bottom exit dialog fragment can be shown for an ad unit
 * id.
 */
package com.lordavia.core.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.core.R;
import com.lordavia.core.ui.dialog.BottomExitDialogFragment;
import com.lordavia.core.config.AppConfig;

import java.lang.ref.WeakReference;

public class RateHelper {

    /**
     * Static, so one value is shared by every caller in the process. It is set after the rating
     * dialog is shown and cleared by the dialog's dismiss listener, so a request made while a
     * dialog is on screen returns early.
     */
    private static boolean dialogShowing =false ;

    /**
     * 显示底部退出对话框
     */
    public static void showBottomExitDialog(AppCompatActivity activity, String adUnitId) {
        // The fragment is shown through the activity's support fragment manager under a fixed tag.
        BottomExitDialogFragment.newInstance(adUnitId).show(activity.getSupportFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * The app is marked as rated before the store is opened, so isRated returns true from then on
     * even if the store page never appears. The context is told through RateCallback only when it
     * implements that interface.
     */
    public static void goToMarket(Context context) {
        setCommented(context, true);
        AppConfig.getInstance().openMarket(context, context.getPackageName());
        if (context instanceof RateCallback) {
            ((RateCallback) context).onRateRequested();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context) {
        // When both the rating prompt and the comment prompt are off in AppConfig, the app counts
        // as already rated, so no dialog is shown. Otherwise the stored flag is read, and it is
        // false until goToMarket runs.
        if (!AppConfig.getInstance().isRateEnabled() && !AppConfig.getInstance().isCommentEnabled()) {
            return true;
        }
        return getPrefs(context).getBoolean("is_commented", false);
    }

    private static void setCommented(Context context, boolean isCommented) {
        getPrefs(context).edit().putBoolean("is_commented", isCommented).apply();
    }

    public static int getStartUpTimes(Context context) {
        return getPrefs(context).getInt("start_up_times", 0);
    }

    private static void setStartUpTimes(Context context, int times) {
        getPrefs(context).edit().putInt("start_up_times", times).apply();
    }

    public static void increaseStartUpTimes(Context context) {
        int times = getStartUpTimes(context);
        // The counter stops at 3: starting from 0 it becomes 1, 2 and 3 on the first three calls
        // and then stays at 3.
        if (times < 3) {
            setStartUpTimes(context, ++times);
        }
    }

    private static boolean isNotRated(Context context) {
        return !isRated(context);
    }

    /**
     * The context arrives through a weak reference, and if it has already been collected, nothing
     * happens.
     */
    public static void showRateDialogIfNeeded(final WeakReference<Context> weakReference) {
        Context context = weakReference.get();
        if (context == null) {
            return;
        }

        if(dialogShowing){
            return;
        }

        if (isNotRated(context)) {
            showCommentDialog(context);
        }
    }

    /**
     * The negative button only closes the dialog. Every way of closing it runs the dismiss
     * listener, which resets dialogShowing.
     */
    private static void showCommentDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_dialog, null);
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateHelper.goToMarket(context);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .show();
        // The flag is raised only after show() returns, so a failure while building the dialog
        // leaves it false.
        dialogShowing = true;
    }


    /**
     * A Context passed to goToMarket implements this to learn that the store page was requested.
     */
    public interface RateCallback {
        void onRateRequested();
    }
}
