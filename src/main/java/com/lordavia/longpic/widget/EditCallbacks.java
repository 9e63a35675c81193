package com.lordavia.longpic.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lordavia.longpic.utils.KeyboardUtils;

/**
 * A vertical layout that watches the soft keyboard. The keyboard counts as shown while the
 * window's visible frame ends more than a quarter of the root view's height above its bottom;
 * that gap is the keyboard height. The last height is saved through KeyboardUtils, so panels
 * sized by it have a height before the keyboard has ever been shown.
 */
public class EditCallbacks extends LinearLayout {
    private int softKeyboardHeight;
    private boolean softKeyboardPop;

    public EditCallbacks(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        softKeyboardHeight = KeyboardUtils.getKeyboardHeight(context);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                int rootHeight = getRootView().getHeight();
                // Example: a 2000px root and a visible frame ending at 1200px give 800, above the
                // 500px threshold, so the keyboard counts as shown.
                int height = rootHeight - frame.bottom;
                if (height > rootHeight / 4) {
                    // Global layout fires on every pass, so a pop is reported only on opening or
                    // at a new height.
                    if (!softKeyboardPop || height != softKeyboardHeight) {
                        onSoftPop(height);
                    }
                } else if (softKeyboardPop) {
                    onSoftClose();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Subclasses build their views in their constructors, so the saved height is handed on
        // only once they exist.
        onSoftKeyboardHeightChanged(softKeyboardHeight);
    }

    /**
     * 软键盘弹出时回调
     *
     * @param height 软键盘的高度
     */
    public void onSoftPop(int height) {
        softKeyboardPop = true;
        // A pop at the known height only marks the keyboard shown.
        if (height != softKeyboardHeight) {
            softKeyboardHeight = height;
            // Saved before subclasses are told, so a later start reads the same height.
            KeyboardUtils.saveKeyboardHeight(getContext(), height);
            onSoftKeyboardHeightChanged(height);
        }
    }

    /**
     * 软键盘隐藏时回调
     */
    public void onSoftClose() {
        softKeyboardPop = false;
    }

    /**
     * 软键盘高度改变时回调
     */
    public void onSoftKeyboardHeightChanged(int height) {
    }

    public boolean isSoftKeyboardPop() {
        return softKeyboardPop;
    }

    /**
     * Listens to the panel area below the edit bar opening and closing.
     */
    public interface EditCallback extends FuncLayout.KeyboardListener {
    }
}
