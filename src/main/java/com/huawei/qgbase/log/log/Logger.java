/*
 * Static logging front end: a caller opens a Line at a level, appends parts with p(), and end()
 * hands the joined text to the installed QGLogger. The sink, minimum level, file path and debug
 * flag are volatile statics shared by all threads, so a setter takes effect for every Line ended
 * afterwards, including Lines begun earlier. Nothing is output until setLogger installs a sink.
 */
package com.huawei.qgbase.log.log;

import android.util.Log;

/**
 * 日志门面：按级别过滤后交给已安装的 {@link QGLogger}
 */
public final class Logger {
    private static volatile QGLogger logger;

    /**
     * Lines below this level are dropped in end(). NONE has the highest ordinal, so it drops every
     * Line.
     */
    private static volatile LogLevel logLevel = LogLevel.DEBUG;

    /**
     * Null means the sink writes to logcat only.
     */
    private static volatile String logFile;

    private static volatile boolean debug;

    private Logger() {
    }

    public static QGLogger getLogger() {
        return logger;
    }

    public static void setLogger(QGLogger qgLogger) {
        logger = qgLogger;
    }

    public static void setLogFile(String path) {
        logFile = path;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Line beginDebug(String tag) {
        return new Line(LogLevel.DEBUG, tag);
    }

    public static Line beginInfo(String tag) {
        return new Line(LogLevel.INFO, tag);
    }

    public static Line beginInfo() {
        return new Line(LogLevel.INFO, null);
    }

    public static Line beginWarn(String tag) {
        return new Line(LogLevel.WARN, tag);
    }

    public static Line beginError(String tag) {
        return new Line(LogLevel.ERROR, tag);
    }

    public static Line beginError() {
        return new Line(LogLevel.ERROR, null);
    }

    /**
     * 一行日志：p() 追加内容，end() 输出
     */
    public static final class Line {
        private final LogLevel level;

        private final String tag;

        private final StringBuilder text = new StringBuilder();

        private Line(LogLevel level, String tag) {
            this.level = level;
            this.tag = tag;
        }

        public Line p(Object part) {
            if (part instanceof Throwable) {
                // A Throwable expands to its full stack trace, placed on a new line when text
                // already precedes it.
                text.append(text.length() > 0 ? "\n" : "").append(Log.getStackTraceString((Throwable) part));
            } else {
                text.append(part);
            }
            return this;
        }

        public void end() {
            // Reads the sink once into a local, so a concurrent setLogger(null) cannot change it
            // between the null check and the call.
            QGLogger sink = logger;
            if (sink != null && level.ordinal() >= logLevel.ordinal()) {
                sink.log(level, tag, text.toString(), logFile);
            }
        }
    }
}
