/*
 * Wraps the Android runtime permission calls for the camera, SMS sending and external storage
 * around one stored Activity. The has methods compare checkSelfPermission with 0, which is
 * PackageManager.PERMISSION_GRANTED. The shouldShow methods report whether the system suggests
 * explaining a permission before asking again. The request methods ask through a Fragment, so the
 * answer arrives in that fragment's onRequestPermissionsResult.
 */
package com.zenrovel.mosaic.utilities;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Checks and requests the permissions the app needs.
 */
public final class PermissionHelper {
    public static final Companion Companion = new Companion();
    /**
     * Used only for checks and rationale queries; every request goes through the fragment passed
     * in.
     */
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == 0;
    }

    public final boolean hasSendSmsPermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.SEND_SMS") == 0;
    }

    public final boolean hasReadStoragePermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    public final boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    public final boolean shouldShowCameraRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.CAMERA");
    }

    public final boolean shouldShowWriteStorageRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public final boolean shouldShowReadStorageRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.READ_EXTERNAL_STORAGE");
    }

    public final void requestCameraAndStoragePermissions(Fragment fragment) {
        // Each request method passes its own request code (4, 1, 2 or 3). The fragment's result
        // callback has to compare against that code to tell the answers apart. All permissions
        // listed in one call come back together in a single result.
        fragment.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 4);
    }

    public final void requestSmsAndStoragePermissions(Fragment fragment) {
        fragment.requestPermissions(new String[]{"android.permission.SEND_SMS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
    }

    public final void requestStoragePermissions(Fragment fragment) {
        fragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
    }

    public final void requestReadStoragePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
    }


    public static final class Companion {

        private Companion() {
        }
    }
}
