/*
 * Passes creation to BottomExitDialogFragment and, when the activity stops, dismisses the
 * AlertDialog held in its dialog field if that dialog is showing.
 */
package com.lordavia.longpic.activitys;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lordavia.core.base.BottomExitDialogFragment;

public class BaseActivity extends BottomExitDialogFragment {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
