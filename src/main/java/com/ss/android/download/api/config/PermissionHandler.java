package com.ss.android.download.api.config;

import android.app.Activity;
import android.content.Context;

/**
 * PermissionHandler is an interface for handling permissions in Android applications.
 * It provides methods for checking whether an app has a specific permission, requesting
 * a permission, and handling the result of a permission request.
 */
public interface PermissionHandler {

    /**
     * Checks whether an app has the specified permission.
     *
     * @param context       the context to use
     * @param permission    the permission to check
     * @return true if the app has the specified permission, false otherwise
     */
    boolean hasPermission(Context context, String permission);

    /**
     * Requests the specified permissions on behalf of the app.
     *
     * @param activity           the activity to request the permissions from
     * @param permissions        the permissions to request
     * @param callback           the callback to notify of the result
     */
    void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback);

    /**
     * Handles the result of a permission request.
     *
     * @param activity     the activity that received the permission request
     * @param requestCode  the request code for the permission request
     * @param permissions  the permissions that were requested
     * @param grantResults the results of the permission request
     */
    void onRequestPermissionsResult(Activity activity,
                                    int requestCode, String[] permissions, int[] grantResults);
}
