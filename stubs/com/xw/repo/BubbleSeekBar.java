/*
 * Stand-in for BubbleSeekBar of the com.xw.repo library: a seek bar view. The app only shows and
 * hides it, so it is a plain SeekBar.
 */
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    /**
     * Unlike the library's BubbleSeekBar, this one shows no value bubble.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
