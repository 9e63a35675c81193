/*
 * Shows one photo from its file path through Glide, together with a use button. The button passes
 * the path and the crop flag to CameraFragment.usePhoto, the same route a grid tap takes when
 * preview is off. The photo therefore goes to the cropper when crop is on, and otherwise straight
 * into the editor.
 */
package com.lordavia.longpic.make;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;

import java.io.File;

/**
 * The preview of one photo from the picker, with a button that uses it.
 */
public class PickerFragment extends Fragment {

    /**
     * Path and crop flag travel in the arguments Bundle, which the fragment manager keeps if it
     * re-creates the fragment.
     */
    public static PickerFragment newInstance(String path, boolean openCrop) {
        PickerFragment fragment = new PickerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("OPEN_CROP", openCrop);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker, container, false);
        // Declared final so the click listener below can capture them.
        final String path = getArguments().getString("path");
        final boolean openCrop = getArguments().getBoolean("OPEN_CROP");
        Glide.with(this).load(new File(path)).into((ImageView) view.findViewById(R.id.iv_photo));
        view.findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a MakerActivity; any other host throws
                // ClassCastException on the tap.
                CameraFragment.usePhoto((MakerActivity) getActivity(), path, openCrop);
            }
        });
        return view;
    }
}
