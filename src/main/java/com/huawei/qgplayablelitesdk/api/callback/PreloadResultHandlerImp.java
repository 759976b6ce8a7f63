/*
 * Turns base preload results into LitePreloadPlayableCallback calls and reports each outcome
 * through PlayableReportHelper. It follows the same order as DownloadResultHandlerImp, but it
 * receives an already built BasePlayableInfo and has no progress event.
 */
package com.huawei.qgplayablelitesdk.api.callback;

import android.content.Context;

import com.huawei.qgbase.download.service.PreloadResultHandler;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;
import com.huawei.qgplayablebusiness.api.bireport.PlayableReportHelper;
import com.huawei.qgplayablelitesdk.api.bean.LiteSdkErrorCode;

public class PreloadResultHandlerImp implements PreloadResultHandler {
    private static final String LOAD_FAILED = "1";
    private static final String LOAD_SUCC = "0";

    private final Context context;
    private LitePreloadPlayableCallback callback;
    private BasePlayableInfo basePlayableInfo;

    /**
     * 构造函数
     *
     * @param context  context
     * @param callback callback
     * @param basePlayableInfo basePlayableInfo
     */
    public PreloadResultHandlerImp(Context context,
        LitePreloadPlayableCallback callback, BasePlayableInfo basePlayableInfo) {
        this.context = context;
        this.callback = callback;
        this.basePlayableInfo = basePlayableInfo;
    }

    @Override
    public void onPreloadFailed(int errorCode, String msg) {
        // A null callback only skips the notification; the report below still runs.
        if (callback != null) {
            int result = LiteSdkErrorCode.convertBaseError2LiteSdkError(errorCode);
            // The lite code, not the base one, selects the message, so the base msg argument is
            // not forwarded.
            String errorMsg = LiteSdkErrorCode.getMsg(result);
            callback.onPreloadFailed(result, errorMsg);
        }
        // basePlayableInfo is passed as received, even when null, together with the raw base
        // errorCode and "1" as the failure flag.
        PlayableReportHelper.reportPlayableStartResultToBI(context, basePlayableInfo,
                LOAD_FAILED, String.valueOf(errorCode));
    }

    @Override
    public void onPreloadSuccess(int errorCode, String filePath) {
        if (callback != null) {
            // Success codes also go through conversion, so base 0 arrives as SUCCESS and any
            // unmapped code arrives as UNKNOWN.
            int result = LiteSdkErrorCode.convertBaseError2LiteSdkError(errorCode);
            callback.onPreloadSuccess(result, filePath);
        }
        PlayableReportHelper.reportPlayableStartResultToBI(context, basePlayableInfo,
                LOAD_SUCC, String.valueOf(errorCode));
    }
}
