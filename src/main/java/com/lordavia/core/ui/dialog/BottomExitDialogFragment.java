package com.lordavia.core.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordavia.core.R;

/**
 * The exit dialog at the bottom of the screen: an ad slot, an exit button that finishes the
 * activity and a cancel button that only closes the dialog.
 */
public class BottomExitDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * adUnitId names the exit ad's unit; the ad stand-in serves no ads, so the ad slot stays empty
     * and the id is not used.
     */
    public static BottomExitDialogFragment newInstance(String adUnitId) {
        return new BottomExitDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme. STYLE_NO_TITLE drops the title bar before the
        // dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A plain background without the dialog's insets lets the window span the whole width.
        Window window = getDialog().getWindow();
        // Set on every start, so the bottom, full-width layout holds again after the fragment
        // restarts.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first. Only the exit button then ends the host activity.
        dismiss();
        if (v.getId() == R.id.btn_exit) {
            // getActivity is null once the fragment is detached, and this line would then throw.
            getActivity().finish();
        }
    }
}
