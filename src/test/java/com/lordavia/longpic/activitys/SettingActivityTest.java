/*
 * Opens SettingActivity and checks that RateHelper reports the app as not yet rated. It then taps
 * the rate item and checks that the rated flag flips and that an ACTION_VIEW intent for the app's
 * market page is started while the settings screen stays open. Last, it taps back and checks that
 * the activity finishes.
 */
package com.lordavia.longpic.activitys;

import android.content.Intent;

import com.lordavia.core.helper.RateHelper;
import com.lordavia.longpic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    @Test
    public void rateThisAppOpensTheMarketAndBackCloses() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each Robolectric test gets a fresh application, so the rated flag starts unset here.
        assertFalse(RateHelper.isRated(settings));

        settings.findViewById(R.id.rate_app).performClick();
        assertTrue(RateHelper.isRated(settings));
        // getNextStartedActivity returns the intent the click recorded, because Robolectric
        // records started activities instead of launching them.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lordavia.longpic", market.getDataString());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
