/*
 * Maps each log level to an android.util.Log priority. Declaration order runs from lowest to
 * highest, and Logger filters by comparing ordinals, so reordering the constants changes what gets
 * filtered.
 */
package com.huawei.qgbase.log.log;

import android.util.Log;

/**
 * 日志级别，由低到高；NONE 关闭全部输出
 */
public enum LogLevel {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    NONE(Log.ASSERT);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /**
     * android.util.Log 的优先级
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }
}
