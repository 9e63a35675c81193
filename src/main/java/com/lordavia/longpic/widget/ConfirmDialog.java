package com.lordavia.longpic.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A yes/no dialog: title, message, a positive and a negative button. The buttons must be set
 * before {@link #show()}.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // The text is resolved when this is called; calling again replaces this button's text and
        // listener.
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }
}
