/*
 * Turns the base package's download results into LiteDownloadPlayableCallback calls and logs each
 * outcome through PlayableReportHelper. For success and failure, the caller's callback runs first
 * with translated lite codes, and the report follows with the untranslated base code. Progress
 * events go only to the callback.
 */
package com.huawei.qgplayablelitesdk.api.callback;

import android.content.Context;

import com.huawei.qgbase.download.service.DownloadResultHandler;
import com.huawei.qgplayablebusiness.api.bireport.PlayableReportHelper;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.bean.LiteSdkErrorCode;

public class DownloadResultHandlerImp implements DownloadResultHandler {
    /**
     * Result flags passed to the report: "1" for failure, "0" for success.
     */
    private static final String LOAD_FAILED = "1";
    private static final String LOAD_SUCC = "0";

    private final Context context;
    private final LiteDownloadPlayableCallback callback;
    private final LitePlayableInfo playableInfo;

    public DownloadResultHandlerImp(Context context,
        LiteDownloadPlayableCallback callback, LitePlayableInfo playableInfo) {
        this.context = context;
        this.callback = callback;
        this.playableInfo = playableInfo;
    }

    @Override
    public void onDownloadFailed(int errorCode, String msg) {
        if (callback != null) {
            // The base msg is dropped; the caller gets the fixed text for the lite code. For
            // example, base 4 becomes 2 with "parameter packageName is invalid".
            int result = LiteSdkErrorCode.convertBaseError2LiteSdkError(errorCode);
            String errorMsg = LiteSdkErrorCode.getMsg(result);
            callback.onDownloadFailed(result, errorMsg);
        }
        if (playableInfo == null) {
            return;
        }
        // Reports the raw base errorCode, not the converted one. It also builds a fresh
        // BasePlayableInfo on each call, which may attach a default config to playableInfo.
        PlayableReportHelper.reportPlayableStartResultToBI(context, playableInfo.buildBasePlayableInfo(),
            LOAD_FAILED, String.valueOf(errorCode));
    }

    @Override
    public void onDownloadProcessing(int progress) {
        if (callback != null) {
            callback.onDownloadProcessing(progress);
        }
    }

    @Override
    public void onDownloadSuccess(int errorCode, String filePath) {
        if (callback != null) {
            int result = LiteSdkErrorCode.convertBaseError2LiteSdkError(errorCode);
            callback.onDownloadSuccess(result, filePath);
        }
        if (playableInfo == null) {
            return;
        }
        PlayableReportHelper.reportPlayableStartResultToBI(context, playableInfo.buildBasePlayableInfo(),
            LOAD_SUCC, String.valueOf(errorCode));
    }
}
