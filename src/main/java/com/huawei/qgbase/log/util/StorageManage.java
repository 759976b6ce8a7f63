/*
 * Resolves the directory where log files go and creates it when needed. getQGKLog asks
 * QGLog.isDebug(): in debug it uses a "Log" folder under getSDKRoot, and in release it uses a
 * "Log" folder under the app's internal files directory. getSDKRoot prefers the app-specific
 * external files directory and falls back to the internal one. External storage counts as
 * available when it is mounted or reports itself as not removable.
 */
package com.huawei.qgbase.log.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.huawei.qgbase.log.QGLog;

import java.io.File;
import java.io.IOException;

public final class StorageManage {
    public static final String LOG = "/Log/";

    private static final String TAG = "StorageManage";

    private StorageManage() {

    }

    /**
     * Any exception from the state or removability queries is logged, and the method then returns
     * false.
     */
    public static boolean externalStorageAvailable() {
        boolean isExternalStorageAvailable = false;
        try {
            // available when mounted or when the storage is not removable
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
                isExternalStorageAvailable = true;
            }
        } catch (Exception e) {
            QGLog.e(TAG, "externalStorageAvailable failed, e: " + e.toString());
        }
        return isExternalStorageAvailable;
    }

    /**
     * Returns a path ending in "/Log/". Returns null when the folder is missing and mkdirs fails,
     * or, in release, when getFilesDir() returns null.
     */
    public static String getQGKLog(Context context) {
        // debug version
        if (QGLog.isDebug()) {
            String dir = getSDKRoot(context) + LOG;
            File logFile = new File(dir);
            if (!logFile.exists()) {
                boolean ret = logFile.mkdirs();
                if (!ret) {
                    return null;
                }
            }
            return dir;
        } else { // release version
            File filesDir = context.getFilesDir();
            if (null == filesDir) {
                return null;
            }
            String logHome = filesDir.getAbsolutePath() + LOG;
            // ensure dir is exist
            File logFile = new File(logHome);
            if (!logFile.exists()) {
                boolean ret = logFile.mkdirs();
                if (!ret) {
                    return null;
                }
            }
            return logHome;
        }
    }

    /**
     * Both branches return an absolute path without a trailing separator, so getQGKLog can append
     * LOG directly.
     */
    public static String getSDKRoot(Context context) {
        if (externalStorageAvailable()) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                return externalDir.getAbsolutePath();
            }
        }
        // Reached when external storage is judged unavailable or getExternalFilesDir returned
        // null. Stays null if canonicalizing the internal path throws IOException.
        String filePath = null;
        try {
            filePath = context.getFilesDir().getCanonicalPath();
        } catch (IOException ex) {
            QGLog.e(TAG, "getSDKRoot failed, e: " + ex.toString());
        }
        return filePath;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Before Gingerbread the storage is assumed removable, so availability then depends on the
     * mounted state alone.
     */
    protected static boolean isExternalStorageRemovable() {
        if (hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}
