package com.ss.android.download.api.config;

/**
 * PermissionCallback is an interface for handling the result of a permission request.
 */
public interface PermissionCallback {

    /**
     * Called when the requested permission is granted.
     */
    void onGranted();

    /**
     * Called when the requested permission is denied.
     *
     * @param permission the requested permission
     */
    void onDenied(String permission);
}
