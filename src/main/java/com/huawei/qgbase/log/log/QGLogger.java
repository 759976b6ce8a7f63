/*
 * Default log sink. It builds the tag from LogWrapper's prefix and prints to logcat at the level's
 * priority. When a path is given, it also appends the same line with a timestamp to that file.
 * File writes are synchronized on the instance, so lines from different threads do not interleave.
 */
package com.huawei.qgbase.log.log;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.qgbase.log.wrapper.LogWrapper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 默认日志输出：写 logcat，设置了日志文件时同时追加到文件
 */
public class QGLogger {
    /**
     * 输出一行日志
     *
     * @param level 级别
     * @param tag tag
     * @param message 内容
     * @param logFile 日志文件路径，null 时只写 logcat
     */
    public void log(LogLevel level, String tag, String message, String logFile) {
        String prefix = LogWrapper.getTagPrefix();
        // An empty tag leaves only the prefix; otherwise the tag becomes prefix_tag, so prefix
        // "QG" with tag "Net" gives "QG_Net".
        String fullTag = TextUtils.isEmpty(tag) ? prefix : prefix + "_" + tag;
        Log.println(level.getPriority(), fullTag, message);
        if (logFile != null) {
            writeToFile(logFile, level.name().charAt(0) + "/" + fullTag + ": " + message);
        }
    }

    private synchronized void writeToFile(String logFile, String line) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // file is opened in append mode and closed after each line, and a write failure is only
        // reported to logcat.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            Log.w("QGLogger", "write log file failed: " + e.getMessage());
        }
    }
}
