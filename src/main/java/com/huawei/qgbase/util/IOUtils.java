package com.huawei.qgbase.util;

import com.huawei.qgbase.log.QGLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO util.
 */
public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * close without throwing
     *
     * @param closeable closeable, may be null
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            QGLog.w(TAG, "close failed: " + e.getMessage());
        }
    }
}
