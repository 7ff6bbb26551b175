/*
 * Each getInstance call makes a new helper bound to one activity, and setActivity rebinds it.
 * Checks use ContextCompat and requests use ActivityCompat. Every request uses code 1, so the
 * activity's onRequestPermissionsResult has to compare against 1 to see the answer.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the runtime permissions that the checks need: the camera for the face photo and the
 * location that goes with each check.
 */
public class RuntimePermissionHelper {

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private Activity activity;

    private RuntimePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static RuntimePermissionHelper getInstance(Activity activity) {
        return new RuntimePermissionHelper(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when camera and fine location are both granted; it returns at the first one that
     * is missing.
     */
    public boolean isAllPermissionAvailable() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for both permissions together, even when only one is missing.
     */
    public void requestPermissionsIfDenied() {
        if (!isAllPermissionAvailable()) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Asks for a single permission, which need not be in PERMISSIONS, under the same request code.
     */
    public void requestPermissionsIfDenied(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }
}
