// Stand-in for the host "YM SDK" log helper (com.ym.sdk.utils, not in the project).
package com.ym.sdk.utils;

import android.util.Log;

/**
 * Writes the host's debug log to logcat.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
