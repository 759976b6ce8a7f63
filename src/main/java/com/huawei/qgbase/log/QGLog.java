/*
 * A static logging facade that builds each entry through Logger's begin, p and end chain at the
 * matching level. A single instance also implements LogWrapper.ILogWrapperImp and is registered
 * when the class loads, so LogWrapper can route its calls into these methods, with the global tag
 * as prefix.
 */
package com.huawei.qgbase.log;

import com.huawei.qgbase.log.log.Logger;
import com.huawei.qgbase.log.wrapper.LogWrapper;

/**
 * 统一打印
 */
public class QGLog implements LogWrapper.ILogWrapperImp {
    private static final QGLog INSTANCE = new QGLog();

    static {
        // Static initialisers run in textual order, so INSTANCE is already built at this point;
        // moving this block above the field would register null.
        LogWrapper.init(INSTANCE);
    }

    public static void d(String tag, String message) {
        Logger.beginDebug(tag).p(message).end();
    }

    /**
     * debug模式打开才会打印
     *
     * @param tag
     * @param message
     */
    public static void dLimit(String tag, String message) {
        // Unlike d, which always passes the message to Logger, this drops it unless Logger reports
        // debug mode.
        if (isDebug()) {
            d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Logger.beginError(tag).p(message).end();
    }

    public static void e(String tag, String message, Throwable tr) {
        Logger.beginError(tag).p(message).p(tr).end();
    }

    public static void i(String tag, String message) {
        Logger.beginInfo(tag).p(message).end();
    }

    public static boolean isDebug() {
        return Logger.isDebug();
    }

    public static void w(String tag, String message) {
        Logger.beginWarn(tag).p(message).end();
    }

    @Override
    public String getTagPrefix() {
        return LoggerHelper.GLOBAL_TAG;
    }

    @Override
    public void logd(String tag, String message) {
        d(tag, message);
    }

    @Override
    public void loge(String tag, String message) {
        e(tag, message);
    }

    @Override
    public void loge(String tag, String message, Throwable tr) {
        e(tag, message, tr);
    }

    @Override
    public void loge(Throwable tr) {
        // The tagless variants use Logger's untagged begin methods.
        Logger.beginError().p(tr).end();
    }

    @Override
    public void logi(String message) {
        Logger.beginInfo().p(message).end();
    }

    @Override
    public <T> void logi(String message, T params) {
        Logger.beginInfo().p(message).p(params).end();
    }

    @Override
    public void logw(String tag, String message) {
        w(tag, message);
    }
}
