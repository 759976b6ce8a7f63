/*
 * Builds per-package directories inside the app's private "resource" directory. Resources go to
 * fastappEngine/<package>; temporary data goes to fastappEngineTmp/update/<package> or
 * fastappEngineTmp/tmp/<package>. Each directory is created only when the caller asks for it.
 */
package com.huawei.qgbase.util;

import android.content.Context;

import com.huawei.qgbase.log.QGLog;

import java.io.File;
import java.io.IOException;

public class AppFileUtils {
    public static final String FASTAPP_DIR = "fastappEngine";

    private static final String FASTAPP_TMPDIR = "fastappEngineTmp";

    private static final String FASTAPP_TMP = "tmp";

    private static final String FASTAPP_UPDATE = "update";

    private static final String TAG = "AppFileUtils";

    private AppFileUtils() {}

    /**
     * Canonicalizes the data directory first, so the returned path has symbolic links and relative
     * segments resolved.
     */
    private static File getAbsoluteDir(File dataDir, String appPackage, boolean create) {
        String dirPath = "";
        try {
            dirPath = dataDir.getCanonicalPath() + File.separator + FASTAPP_DIR + File.separator + appPackage;
        } catch (IOException e) {
            QGLog.e(TAG, "getAbsoluteDir IOException");
        }
        File resDir = new File(dirPath);
        // A failed mkdirs is only logged, and the File is returned anyway, so callers that need
        // the directory must check that it exists.
        if (create && !resDir.exists()) {
            boolean res = resDir.mkdirs();
            if (!res) {
                QGLog.e(TAG, "create res file failure");
            }
        }
        return resDir;
    }

    /**
     * Follows the same path, create and logging rules as getAbsoluteDir.
     */
    private static File getAbsoluteTmpDir(File dataDir, String appPackage, boolean create, boolean isUpdate) {
        String dirPath = "";
        try {
            // For example, with package "a.b" and isUpdate true the path ends in
            // fastappEngineTmp/update/a.b; with isUpdate false it ends in
            // fastappEngineTmp/tmp/a.b.
            if (isUpdate) {
                dirPath = dataDir.getCanonicalPath() + File.separator + FASTAPP_TMPDIR + File.separator + FASTAPP_UPDATE
                    + File.separator + appPackage;
            } else {
                dirPath = dataDir.getCanonicalPath() + File.separator + FASTAPP_TMPDIR + File.separator + FASTAPP_TMP
                    + File.separator + appPackage;
            }
        } catch (IOException e) {
            QGLog.e(TAG, "getAbsoluteTmpDir IOException");
        }
        File resDir = new File(dirPath);
        if (create && !resDir.exists()) {
            boolean res = resDir.mkdirs();
            if (!res) {
                QGLog.e(TAG, "create res file failure");
            }
        }
        return resDir;
    }

    public static File getAppResDir(Context context, String appPackage, boolean create) {
        // Context.getDir with mode 0 (MODE_PRIVATE) returns the app-private "resource" directory
        // and creates it if needed. Both public methods share it as the base.
        File dataDir = context.getDir("resource", 0);
        return getAbsoluteDir(dataDir, appPackage, create);
    }

    public static File getAppResTmpDir(Context context, String appPackage, boolean create, boolean isUpdate) {
        File dataDir = context.getDir("resource", 0);
        return getAbsoluteTmpDir(dataDir, appPackage, create, isUpdate);
    }
}
