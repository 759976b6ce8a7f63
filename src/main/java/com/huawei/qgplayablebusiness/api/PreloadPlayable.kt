/*
 * Preloads a subpackage rpk into the package's regular resource directory and refuses a second
 * concurrent request for the same package and subpackage. A key is reserved in downloadingTasks
 * before any work starts and released in finally, so the set holds only downloads in progress. The
 * file passes the same size and hash checks as a normal download, with no progress handler.
 */
package com.huawei.qgplayablebusiness.api

import android.content.Context
import com.huawei.qgbase.download.bean.DownloadException
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo
import com.huawei.qgbase.download.service.DownloadPlayableService
import com.huawei.qgbase.log.QGLog
import com.huawei.qgbase.util.AppFileUtils
import com.huawei.qgbase.util.FileUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

class PreloadPlayable {
    private val TAG = "PreloadPlayable"

    /**
     * Thread-safe set of in-flight keys; add returns false when the key is already present, which
     * is how a duplicate request is detected.
     */
    var downloadingTasks=CopyOnWriteArraySet<String>()

    /**
     * For packageName com.a and subpackageName main the key is com.a_main.
     */
    private fun getUniqueTaskName(packageName: String, subpackageName: String): String {
        return "${packageName}_${subpackageName}"
    }
    fun downloadRpk(context: Context, preloadInfo: PlayableSubpackageInfo): File? {
        // 查询必要的参数是否完整
        val packageName = preloadInfo.packageName
        val subpackageName = preloadInfo.subpackageName
        val taskMarkName = getUniqueTaskName(packageName, subpackageName)
        if (!downloadingTasks.add(taskMarkName)) {
            // 重复请求
            QGLog.w(TAG, "cannot start preload for repeat request.")
            return null
        }
        try {
            val rpkDir = AppFileUtils.getAppResDir(context, preloadInfo.packageName, true)
            preloadInfo.rpkName = preloadInfo.calcTempRpkName()
            val service = DownloadPlayableService()
            val rpkFile =
                service.downloadRpk(preloadInfo.url, preloadInfo, rpkDir.canonicalPath, null)

            if (!FileUtils.checkRpkSize(rpkFile, preloadInfo.size)) {
                FileUtils.deleteFile(rpkFile)
                throw DownloadException(
                    12,
                    "download rpk size is not match size from DownloadInfo"
                );
            }

            if (!FileUtils.checkRpkHash(rpkFile, preloadInfo.hash)) {
                FileUtils.deleteFile(rpkFile)
                throw DownloadException(
                    13,
                    "download rpk hash is not match hash from DownloadInfo"
                );
            }
            // The key is removed even after a successful return, so a later preload of the same
            // subpackage can run again.
            return rpkFile;
        } finally {
            // 如果下载中发生了异常，依然清除下载任务
            downloadingTasks.remove(taskMarkName)
        }
    }
}
