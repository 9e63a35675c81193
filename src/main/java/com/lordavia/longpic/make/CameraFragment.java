package com.lordavia.longpic.make;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.adapter.PhotoGridAdapter;
import com.lordavia.longpic.entity.Photo;
import com.lordavia.longpic.ui.OnPhotoClickListener;
import com.lordavia.longpic.utils.AsyncTaskUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The photo picker: a grid of the device's images, newest first, with an optional camera cell. The
 * chosen photo goes to the editor, or to the cropper first when crop is on.
 */
public class CameraFragment extends Fragment {
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Shares the value 1 with REQUEST_TAKE_PHOTO, but permission answers and activity results
     * arrive through separate callbacks, so they never mix.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * These stay false until onViewCreated reads them from the arguments.
     */
    private boolean showGif;
    private boolean previewEnabled;
    private boolean openCrop;
    private boolean openCamera;
    private PhotoGridAdapter adapter;
    private PickerFragment previewFragment;
    private String cameraPath;

    /**
     * maxCount and originalPhotos are not kept: the editor fills one picture at a time, so a tap
     * picks a single photo and nothing starts out selected.
     */
    public static CameraFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled,
                                             int column, int maxCount, ArrayList<String> originalPhotos,
                                             boolean openCrop, boolean openCamera) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("SHOW_CAMERA", showCamera);
        args.putBoolean("SHOW_GIF", showGif);
        args.putBoolean("PREVIEW_ENABLED", previewEnabled);
        args.putInt("column", column);
        args.putBoolean("OPEN_CROP", openCrop);
        args.putBoolean("OPEN_CAMERA", openCamera);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the bundle that newInstance sets. A fragment created without it throws here.
        Bundle args = getArguments();
        showGif = args.getBoolean("SHOW_GIF");
        previewEnabled = args.getBoolean("PREVIEW_ENABLED");
        openCrop = args.getBoolean("OPEN_CROP");
        openCamera = args.getBoolean("OPEN_CAMERA");

        RecyclerView list = view.findViewById(R.id.list);
        // A column count below 1 makes GridLayoutManager throw.
        list.setLayoutManager(new GridLayoutManager(getContext(), args.getInt("column")));
        adapter = new PhotoGridAdapter(args.getBoolean("SHOW_CAMERA"));
        adapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public boolean onPhotoClick(int position, Photo item, int count) {
                if (previewEnabled) {
                    showPreview(item.getPath());
                } else {
                    // Assumes the host is MakerActivity. Any other host throws ClassCastException.
                    usePhoto((MakerActivity) getActivity(), item.getPath(), openCrop);
                }
                return true;
            }
        });
        adapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });
        list.setAdapter(adapter);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The picker is added on its first display, so this is the first time it shows.
        onShown();
    }

    /**
     * MakerActivity keeps this fragment and shows it again by hide/show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only becoming visible re-lists the photos; hiding does nothing.
            onShown();
        }
    }

    private void onShown() {
        // Listed again on every display, so photos taken meanwhile appear.
        AsyncTaskUtils.executeTask(new LoadPhotosTask(getContext().getContentResolver()));
        // With openCamera on, every display, not only the first, launches the camera again.
        if (openCamera) {
            startCamera();
        }
    }

    private void showPreview(String path) {
        if (previewFragment != null) {
            // The previous preview is hidden by now and never shown again, so it is dropped
            // rather than kept with its picture.
            getFragmentManager().beginTransaction().remove(previewFragment).commit();
        }
        // Each preview gets its own fragment, with the path and crop flag in its arguments.
        previewFragment = PickerFragment.newInstance(path, openCrop);
        ((MakerActivity) getActivity()).showEditFragment(previewFragment);
    }

    /**
     * Hands a chosen photo on: to the cropper when crop is on, else straight into the editor.
     */
    static void usePhoto(MakerActivity host, String path, boolean openCrop) {
        // With crop on, the editor is not updated here. The cropper takes over from this point.
        if (openCrop) {
            host.cropImage(path);
        } else {
            // The editor gets the path before it is shown.
            host.updateCameraImage(path);
            host.showMakeFragment();
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app installed, the tap does nothing and no permission is asked for.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        // The manifest declares CAMERA, and then the capture intent is refused unless it is
        // granted; the answer comes back to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // The app's own pictures directory. Files there are removed with the app.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + timeStamp + ".jpg");
        // Kept in a field because the result intent may carry no path when EXTRA_OUTPUT is given.
        cameraPath = file.getPath();
        // From API 24 a file uri may not leave the app, so the camera gets a FileProvider uri it
        // may write to.
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? FileProvider.getUriForFile(getContext(), "com.lordavia.cookingdiary.cn.fileprovider", file)
                : Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the provider uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted. A denial ends here without asking
        // again.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the grid as it is.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            MakerActivity host = (MakerActivity) getActivity();
            // The host records the camera path before it is used, whether or not crop is on.
            host.setCameraResult(cameraPath);
            usePhoto(host, cameraPath, openCrop);
        }
    }

    /**
     * An inner class: it reads the fragment's showGif and fills the fragment's adapter when done.
     */
    private final class LoadPhotosTask extends AsyncTask<Void, Void, List<Photo>> {
        private ContentResolver resolver;

        LoadPhotosTask(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        protected List<Photo> doInBackground(Void... params) {
            List<Photo> photos = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            // With GIFs hidden, the MIME type must differ from image/gif. Rows with a null MIME
            // type drop out too, since SQL != on null is not true.
            String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?";
            String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // query may return null. The grid then shows no photos, only the camera cell if it is
            // on.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The column indexes follow the projection: 0 is _ID, 1 is DATA.
                    photos.add(new Photo(cursor.getLong(0), cursor.getString(1)));
                }
                cursor.close();
            }
            return photos;
        }

        @Override
        protected void onPostExecute(List<Photo> photos) {
            // Replaces the whole list and redraws every cell, the camera cell included.
            adapter.setItems(photos);
            adapter.notifyDataSetChanged();
        }
    }
}
