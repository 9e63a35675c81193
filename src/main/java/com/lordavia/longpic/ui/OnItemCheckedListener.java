/*
 * Callback that reports whether the view at a list position was checked or unchecked.
 */
package com.lordavia.longpic.ui;

import android.view.View;

public interface OnItemCheckedListener {

    void onItemChecked(View view, int position, boolean isCheck);
}
