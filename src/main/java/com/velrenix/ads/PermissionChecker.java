package com.velrenix.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. Each check returns true when the permission is granted; otherwise it
 * asks for it (the answer comes to the activity's onRequestPermissionsResult) and returns false.
 */
public class PermissionChecker {

    /**
     * READ comes before WRITE. Requests keep this order, so READ is always the first permission
     * asked for.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    /**
     * Asks at once for every permission the app uses (storage and camera) that is not granted yet.
     */
    public static void requestPermissions(Context context, int requestCode) {
        // Storage first, then camera. request() drops the ones already granted.
        List<String> all = new ArrayList<>();
        for (String permission : STORAGE_PERMISSIONS) all.add(permission);
        for (String permission : CAMERA_PERMISSIONS) all.add(permission);
        request(context, all.toArray(new String[0]), requestCode);
    }

    public static boolean checkStoragePermission(Context context, int requestCode) {
        return check(context, STORAGE_PERMISSIONS, requestCode);
    }

    public static boolean checkCameraPermission(Context context, int requestCode) {
        return check(context, CAMERA_PERMISSIONS, requestCode);
    }

    /**
     * False does not mean denied. A request may be pending, and the answer arrives later through
     * onRequestPermissionsResult.
     */
    private static boolean check(Context context, String[] permissions, int requestCode) {
        if (isGranted(context, permissions)) {
            return true;
        }
        request(context, permissions, requestCode);
        return false;
    }

    private static boolean isGranted(Context context, String[] permissions) {
        // Before Android 6 permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Every permission in the group must be granted. One missing one makes the whole group
            // false.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an activity can show the system's permission dialog, so other contexts ask nothing.
     */
    private static void request(Context context, String[] permissions, int requestCode) {
        // From a non-activity context, or before Android 6, nothing is asked. check() still
        // returns false in that case, and no callback will follow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            return;
        }
        // Only missing permissions are asked for. When none are missing, no request is made and no
        // result callback comes.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
