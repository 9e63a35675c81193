package com.lordavia.core.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lordavia.core.R;
import com.lordavia.core.helper.RateHelper;

/**
 * Despite its name, the base activity of the app's screens: from the third launch on it asks for a
 * rating shortly after each resume.
 */
public class BottomExitDialogFragment extends AppCompatActivity {

    /**
     * Bound to the main looper, so the prompt runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable rateRunnable = new Runnable() {
        @Override
        public void run() {
            showRateDialog();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The count must equal exactly 3. A lower or higher count schedules nothing, so only that
        // launch's resumes bring the prompt.
        if (RateHelper.getStartUpTimes(this) == 3) {
            handler.postDelayed(rateRunnable, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending prompt. A resume followed by a pause within 1500 ms shows nothing, and
        // at most one prompt is ever pending.
        handler.removeCallbacks(rateRunnable);
    }

    /**
     * Shows the rate dialog; the base has none.
     */
    protected void showRateDialog() {
    }

    /**
     * The ad entry. The ad stand-in serves no ads, so there is no ad page to open.
     */
    protected void showAdPage() {
        Toast.makeText(this, R.string.no_ads, Toast.LENGTH_SHORT).show();
    }
}
