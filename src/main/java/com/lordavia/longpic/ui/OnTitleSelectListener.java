/*
 * Callback that reports which entry was chosen and its title text.
 */
package com.lordavia.longpic.ui;

public interface OnTitleSelectListener {
    void onTitleSelected(int which, String title);
}
