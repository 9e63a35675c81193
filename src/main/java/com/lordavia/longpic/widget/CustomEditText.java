package com.lordavia.longpic.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An edit text that reports the Back key before the input method handles it, and its size changes.
 */
public class CustomEditText extends AppCompatEditText {
    private OnBackKeyClickListener onBackKeyClickListener;
    private SizeChangedListener sizeChangedListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on key down; the event still goes on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && onBackKeyClickListener != null) {
            onBackKeyClickListener.onBackKeyClick();
        }
        // The super result is returned as it is, so the listener cannot consume the Back key.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the super call, so the view already has its new size when the listener
        // runs.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * One listener; a later call replaces it, and null stops the reports.
     */
    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        onBackKeyClickListener = listener;
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldW, int oldH);
    }
}
