package com.ss.android.download.api.config;

import android.content.Context;

/**
 * InstallChecker is an interface for checking whether an app is installed
 * on the current device.
 */
public interface InstallChecker {

    /**
     * Returns true if the app with the specified package name is
     * installed on the current device, false otherwise.
     *
     * @param context     the context to use
     * @param packageName the package name of the app to check
     * @return true if the app is installed, false otherwise
     */
    boolean isInstalled(Context context, String packageName);
}
