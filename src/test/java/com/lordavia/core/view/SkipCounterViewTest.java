/*
 * Drives a SkipCounterView on a 90 by 90 canvas that records every drawText string and drawArc
 * sweep before drawing it. counter builds, measures, lays out and wires a view whose time-outs
 * bump a shared counter. The test draws it, runs it as a Runnable on its own thread, and then
 * checks the drawn sequence and whether the listener fired.
 */
package com.lordavia.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkipCounterViewTest {

    private final List<String> texts = new ArrayList<>();
    private final List<Float> sweeps = new ArrayList<>();

    /**
     * Subclassed so the test can read back what the view drew, in order, without inspecting
     * pixels.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)) {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
            super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        }
    };

    private SkipCounterView counter(long duration, final AtomicInteger timeOuts) {
        SkipCounterView view = new SkipCounterView(RuntimeEnvironment.getApplication(), null);
        view.setDuration(duration);
        view.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 90, 90);
        view.setOnTimeOutListener(new SkipCounterView.TimeOutListener() {
            @Override
            public void onTimeOut() {
                timeOuts.incrementAndGet();
            }
        });
        return view;
    }

    @Test
    public void countsDownDrawingSecondsThenSkipAndTimesOut() throws Exception {
        AtomicInteger timeOuts = new AtomicInteger();
        // With 1200 ms the first frame is expected to show "1" and a zero sweep; after
        // setDuration(900) the next shows "Skip", still with a zero sweep.
        SkipCounterView view = counter(1200, timeOuts);
        view.draw(canvas);
        view.setDuration(900);
        view.draw(canvas);
        Thread thread = new Thread(view);
        thread.start();
        // join waits at most 5 s, so a run that never ends fails the assertions instead of hanging
        // the test.
        thread.join(5000);
        view.draw(canvas);
        assertEquals(1, timeOuts.get());
        assertEquals("[1, Skip, Skip]", texts.toString());
        assertEquals("[0.0, 0.0, 360.0]", sweeps.toString());

        // Shares timeOuts, so a count still at 1 afterwards means the interrupted 5000 ms run
        // never fired its listener.
        SkipCounterView stopped = counter(5000, timeOuts);
        thread = new Thread(stopped);
        thread.start();
        thread.interrupt();
        thread.join(5000);
        assertEquals(1, timeOuts.get());
    }
}
