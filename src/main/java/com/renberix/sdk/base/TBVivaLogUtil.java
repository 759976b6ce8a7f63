/*
 * Wraps Android logging under one tag: info and debug lines are written only while the public
 * isEnableLog flag is set, which starts off, while errors are always written.
 */
package com.renberix.sdk.base;

import android.util.Log;

/**
 * SDK 日志：调试开关打开时输出 i/d，e 始终输出
 */
public class TBVivaLogUtil {
    public static final String TAG = "TBViva";

    public static boolean isEnableLog = false;

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isEnableLog) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isEnableLog) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
