/*
 * Receives the result of a latest-version request for one subpackage and forwards a successful
 * response to PlayableService.onRequestSuccessForUpgrade on an IO executor thread; failures are
 * only logged.
 */
package com.huawei.qgplayablebusiness.api

import android.content.Context
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo
import com.huawei.qgbase.http.BaseHttpRequest
import com.huawei.qgbase.log.QGLog
import com.huawei.qgplayablebusiness.api.bean.rpkinfo.ShareInfoResponseBean
import com.huawei.qgplayablebusiness.api.executor.LiteSdkExecutor

class SubpackageLatestVersionCallback(val service: PlayableService, val context: Context, val subpackageInfo: PlayableSubpackageInfo) : BaseHttpRequest.CallBack<ShareInfoResponseBean> {
    override fun onSuccess(rspBean: ShareInfoResponseBean?) {

        // The response bean, possibly null, is passed on unchanged, and the upgrade work runs off
        // the thread delivering the callback.
        LiteSdkExecutor.getIOExecutors().execute {
            service.onRequestSuccessForUpgrade(context, subpackageInfo, rspBean)
        }
    }

    override fun onFail(errorCode: Int, errorMsg: String) {
        QGLog.w("PlayableService", "request for game info onFail: $errorMsg")
    }

    override fun onHttpError(errorCode: Int, exception: Throwable?) {
        QGLog.w("PlayableService", "request game info onHttpError: ${exception?.message ?: ""}")
    }
}
