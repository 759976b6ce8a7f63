/*
 * Looks up the versionCode of any installed package by name, returning 0 whenever it cannot be
 * read.
 */
package com.huawei.qgbase.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.qgbase.log.QGLog;

/**
 * Package utils.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    public static final String TAG = "PackageUtils";

    /**
     * Gets application versionCode.
     * @param context Context.
     * @param packageName  packageName.
     * @return Version code.
     */
    public static int getPlatformVersionCode(Context context, String packageName) {
        // Stays 0 when there is no PackageManager, the package is not installed, or the lookup
        // throws a RuntimeException, which is logged.
        int code = 0;
        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager != null) {
            try {
                PackageInfo pkgInfo =
                        pkgManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                if (pkgInfo != null) {
                    code = pkgInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                //do nothing
            } catch (RuntimeException runtimeException) {
                QGLog.e(TAG, "RuntimeException." + runtimeException.getMessage());
            }
        }
        return code;
    }
}
