package com.lordavia.longpic.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission checks. Each returns true when its permission is granted; otherwise it asks
 * for it and returns false, and the answer comes back to onRequestPermissionsResult with request
 * code 2 (picking an image, asked through the activity) or 3 (saving, asked through the fragment).
 */
public class PermissionUtils2 {
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_SAVE = 3;

    public static boolean checkPickImagePermission(Activity activity) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asked through the activity, so the answer reaches the activity's
        // onRequestPermissionsResult, not a fragment's.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PICK_IMAGE);
        return false;
    }

    public static boolean checkSavePermission(Fragment fragment) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The fragment must be attached here; a detached fragment has no context to check against.
        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The fragment's own requestPermissions sends the answer back to that fragment with code
        // 3.
        fragment.requestPermissions(new String[]{permission}, REQUEST_SAVE);
        return false;
    }
}
