/*
 * Public entry point for the lite playable SDK. Both calls validate the info first and fail
 * synchronously with a code on bad input. They then build a PlayableSubpackageInfo holding the
 * game package, the subpackage name forced to the .wm suffix, and the caller's package name.
 * getPlayableSubpackageDirAsync then works on the shared IO pool: it tries an installed temp
 * package, then an existing install, then a fresh download, stopping at the first step that takes
 * over reporting. preloadPlayable hands straight to PlayableService.preload.
 */
package com.huawei.qgplayablelitesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.qgbase.download.bean.PlayableSubpackageInfo;
import com.huawei.qgbase.download.service.DownloadResultHandler;
import com.huawei.qgbase.download.service.PreloadResultHandler;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.api.PlayableService;
import com.huawei.qgplayablebusiness.api.executor.LiteSdkExecutor;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.callback.DownloadResultHandlerImp;
import com.huawei.qgplayablelitesdk.api.callback.LiteDownloadPlayableCallback;
import com.huawei.qgplayablelitesdk.api.callback.LitePreloadPlayableCallback;
import com.huawei.qgplayablelitesdk.api.callback.PreloadResultHandlerImp;

import java.io.IOException;

/**
 * 轻量试玩SDK入口：获取试玩子包目录、预加载试玩子包
 */
public final class QGPlayableLiteSDK {
    private static final String TAG = "QGPlayableLiteSDK";

    private static final String WM_SUFFIX = ".wm";

    private static final String RT_SUFFIX = ".rt";

    private QGPlayableLiteSDK() {
    }

    /**
     * 获取试玩子包所在目录：后台升级已下载的新版本临时包先安装，否则用已安装的，再否则下载安装；
     * 前两种情况都会在后台检查新版本。结果回调一次：成功为含index.html的目录，失败为轻量SDK错误码；
     * 入参无效时在调用线程上同步回调，查询商店失败时在主线程上回调，其余在IO线程上回调。
     *
     * @param context  上下文
     * @param info     试玩信息
     * @param callback 结果回调
     */
    public static void getPlayableSubpackageDirAsync(Context context, LitePlayableInfo info,
        LiteDownloadPlayableCallback callback) {
        // The handler is created before validation, so invalid input is reported through the same
        // callback as later failures.
        DownloadResultHandler handler = new DownloadResultHandlerImp(context, callback, info);
        int errorCode = checkPlayableInfo(info);
        if (errorCode != 0) {
            handler.onDownloadFailed(errorCode, null);
            return;
        }
        // Built on the calling thread; the validation above guarantees the subpackage name is
        // non-empty here.
        PlayableSubpackageInfo subpackageInfo = buildSubpackageInfo(context, info);
        LiteSdkExecutor.getIOExecutors().execute(() -> {
            PlayableService service = new PlayableService();
            try {
                // Each step returns true when it has taken over reporting through the handler.
                // Because of short-circuit evaluation, the install check runs only when the temp
                // step returned false.
                if (service.installByTempRpk(context, subpackageInfo, handler)
                    || service.checkAlreadyInstalled(context, subpackageInfo, handler)) {
                    return;
                }
            } catch (IOException e) {
                QGLog.w(TAG, "install by temp rpk failed: " + e.getMessage());
                // A failed temp install reports code 3 and stops, skipping both the install check
                // and the download.
                handler.onDownloadFailed(3, e.getMessage());
                return;
            }
            // Reached only when neither earlier step handled the request.
            service.installByDownload(context, subpackageInfo, handler);
        });
    }

    /**
     * 预加载试玩子包：未安装时下载安装，已安装时只在后台检查新版本。
     *
     * @param context  上下文
     * @param info     试玩信息
     * @param callback 结果回调一次：入参无效时在调用线程上同步回调，查询商店失败时在主线程上，其余在IO线程上
     */
    public static void preloadPlayable(Context context, LitePlayableInfo info, LitePreloadPlayableCallback callback) {
        // Unlike the dir call, this one calls buildBasePlayableInfo before validation, so the info
        // is converted even when it is then rejected.
        PreloadResultHandler handler = new PreloadResultHandlerImp(context, callback, info.buildBasePlayableInfo());
        int errorCode = checkPlayableInfo(info);
        if (errorCode != 0) {
            handler.onPreloadFailed(errorCode, null);
            return;
        }
        new PlayableService().preload(context, buildSubpackageInfo(context, info), handler);
    }

    /**
     * Returns 0 when the info is usable. Otherwise it returns the code of the first failing check:
     * 4 for an empty package name, 5 for an empty subpackage name, and 7 for a name ending in .rt.
     */
    private static int checkPlayableInfo(LitePlayableInfo info) {
        if (TextUtils.isEmpty(info.getGamePackageName())) {
            QGLog.w(TAG, "game packageName is empty");
            return 4;
        }
        String subpackageName = info.getIndependentSubpackageName();
        if (TextUtils.isEmpty(subpackageName)) {
            QGLog.w(TAG, "game subpackageName is empty");
            return 5;
        }
        if (subpackageName.endsWith(RT_SUFFIX)) {
            QGLog.w(TAG, "subpackage " + subpackageName + " is not supported");
            return 7;
        }
        return 0;
    }

    private static PlayableSubpackageInfo buildSubpackageInfo(Context context, LitePlayableInfo info) {
        String subpackageName = info.getIndependentSubpackageName();
        PlayableSubpackageInfo subpackageInfo = new PlayableSubpackageInfo();
        subpackageInfo.setPackageName(info.getGamePackageName());
        // Appends .wm unless it is already there, so "main" becomes "main.wm" and "main.wm" stays
        // unchanged.
        subpackageInfo.setSubpackageName(subpackageName.endsWith(WM_SUFFIX) ? subpackageName
            : subpackageName + WM_SUFFIX);
        subpackageInfo.setCallerProcess(context.getPackageName());
        return subpackageInfo;
    }
}
