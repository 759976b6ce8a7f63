package com.huawei.qgbase.log.wrapper;

/**
 * static log facade that forwards to an installed implementation
 */
public class LogWrapper {
    /**
     * The one installed implementation. Until init is called it is null, and every facade method
     * does nothing.
     */
    private static ILogWrapperImp mImp;

    /**
     * implement logWrapper
     */
    public interface ILogWrapperImp {

        /**
         * add prefix when print log
         *
         * @return prefix string of tag
         */
        String getTagPrefix();

        /**
         * print debug log
         *
         * @param tag tag
         * @param msg log content
         */
        void logd(String tag, String msg);

        /**
         * print error log
         *
         * @param tag tag
         * @param msg log content
         */
        void loge(String tag, String msg);

        /**
         * print error log
         *
         * @param tag tag
         * @param msg log content
         * @param e Throwable object
         */
        void loge(String tag, String msg, Throwable e);

        /**
         * print error log
         *
         * @param e Throwable object
         */
        void loge(Throwable e);

        /**
         * print log for release
         *
         * @param message message
         */
        void logi(String message);

        /**
         * print log for release
         *
         * @param message message
         * @param params log content
         * @param <T> type of the log content
         */
        <T> void logi(String message, T params);

        /**
         * print warning log
         *
         * @param tag tag
         * @param msg msg content
         */
        void logw(String tag, String msg);
    }

    /**
     * Each method copies mImp into a local once, so a concurrent init cannot turn it null between
     * the check and the call.
     */
    public static void d(String tag, String msg) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.logd(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.loge(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.loge(tag, msg, e);
        }
    }

    public static void e(Throwable e) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.loge(e);
        }
    }

    /**
     * Returns "" when no implementation is installed, so callers can concatenate the prefix
     * without a null check.
     */
    public static String getTagPrefix() {
        ILogWrapperImp imp = mImp;
        return imp != null ? imp.getTagPrefix() : "";
    }

    public static void i(String message) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.logi(message);
        }

    }

    public static <T> void i(String message, T params) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.logi(message, params);
        }
    }

    /**
     * Replaces any earlier implementation. Passing null switches all logging off.
     */
    public static void init(ILogWrapperImp imp) {

        mImp = imp;
    }

    public static void w(String tag, String msg) {
        ILogWrapperImp imp = mImp;
        if (imp != null) {
            imp.logw(tag, msg);
        }
    }
}
