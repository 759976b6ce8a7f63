package com.huawei.qgbase.log;

import android.util.Log;

import com.huawei.qgbase.log.log.LogLevel;
import com.huawei.qgbase.log.log.Logger;
import com.huawei.qgbase.log.log.QGLogger;

/**
 * 辅助SDK接入侧初始化log打印
 */
public class LoggerHelper {
    /**
     * logcat输出的统一tag
     */
    public static final String GLOBAL_TAG = "QgPlayable";

    public static final String VER = "1.1";

    public static final String LOG_FILENAME = "quickgameengine.txt";

    /**
     * init logger
     *
     * @param logPath : prefix of the log file path; null disables logging
     */
    public static void init(String logPath) {
        // Installs QGLogger only when no logger is set, so a logger installed earlier is kept.
        if (Logger.getLogger() == null) {
            Logger.setLogger(new QGLogger());
        }

        if (logPath != null) {
            // logPath is concatenated directly, so it needs a trailing separator: "/sdcard/logs/"
            // gives "/sdcard/logs/quickgameengine.txt".
            Logger.setLogFile(logPath + LOG_FILENAME);
            Logger.setLogLevel(LogLevel.DEBUG);
            Log.i(GLOBAL_TAG, GLOBAL_TAG + " init sdk version:" + VER);
        } else {
            // A null logPath turns logging off through LogLevel.NONE, but the logcat line below is
            // still written.
            Logger.setLogLevel(LogLevel.NONE);
            Log.w(GLOBAL_TAG, GLOBAL_TAG + " init sdk version:" + VER + ", logPath is null");
        }
    }

    /**
     * enable log on debug mode.
     *
     * @param isDebug : true or false
     */
    public static void setDebug(boolean isDebug) {
        if (Logger.getLogger() == null) {
            Logger.setLogger(new QGLogger());
        }

        // The debug flag is separate from the log level; QGLog.dLimit reads it.
        Logger.setDebug(isDebug);
    }
}
