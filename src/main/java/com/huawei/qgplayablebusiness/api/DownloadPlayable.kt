/*
 * Downloads one playable subpackage rpk, checks it, then removes older copies. download validates
 * the names, picks the temporary or the regular resource directory, sets a temporary rpk name and
 * hands the transfer to DownloadPlayableService. The returned file must match the expected size
 * and hash, or it is deleted and DownloadException code 12 or 13 is thrown. Only after both checks
 * pass are other files in that directory with the same subpackage prefix deleted.
 */
package com.huawei.qgplayablebusiness.api

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.huawei.qgbase.download.bean.DownloadException
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo
import com.huawei.qgbase.download.service.DownloadPlayableService
import com.huawei.qgbase.download.service.DownloadResultHandler
import com.huawei.qgbase.log.QGLog
import com.huawei.qgbase.util.AppFileUtils
import com.huawei.qgbase.util.FileUtils
import java.io.File

class DownloadPlayable {
    private val TAG = "DownloadPlayable"

    /**
     * Returns true or throws; it never returns false, so callers see an empty package name as
     * DownloadException code 4 and an empty subpackage name as code 5.
     */
    private fun checkDownloadInfo(downloadInfo: PlayableSubpackageInfo): Boolean {
        if (TextUtils.isEmpty(downloadInfo.packageName)) {
            QGLog.w(TAG, "packageName is empty in downloadInfo")
            throw DownloadException(
                4,
                "packageName is empty"
            )
        }
        if (TextUtils.isEmpty(downloadInfo.subpackageName)) {
            QGLog.w(TAG, "subpackageName is empty in downloadInfo")
            throw DownloadException(
                5,
                "subpackageName is empty"
            )
        }
        return true
    }

    private fun checkParams(downloadInfo: PlayableSubpackageInfo): Boolean {
        return checkDownloadInfo(downloadInfo)
    }

    fun download(
        context: Context,
        subpackageInfo: PlayableSubpackageInfo,
        handler: DownloadResultHandler?,
        restart: Boolean?
    ): File? {
        QGLog.i(TAG, "download start, subpackageInfo: ${JSON.toJSONString(subpackageInfo)}")

        if (!checkParams(subpackageInfo)) return null

        // A null restart counts as false, so only an explicit true selects the temporary
        // directory.
        val rpkDir = if (restart != null && restart) {
            AppFileUtils.getAppResTmpDir(
                context,
                subpackageInfo.packageName,
                true,
                true
            )
        } else {
            AppFileUtils.getAppResDir(context, subpackageInfo.packageName, true)
        }

        // Set before the service call because the info object itself is passed to downloadRpk
        // together with the directory path.
        subpackageInfo.rpkName = subpackageInfo.calcTempRpkName()
        val service = DownloadPlayableService()
        val rpkFile =
            service.downloadRpk(
                subpackageInfo.url, subpackageInfo,
                rpkDir.canonicalPath, handler
            )


        // Size is checked before hash, so a file of the wrong length fails with code 12 before the
        // hash check runs.
        if (!FileUtils.checkRpkSize(rpkFile, subpackageInfo.size)) {
            FileUtils.deleteFile(rpkFile)
            throw DownloadException(
                12,
                "download rpk size is not match size from DownloadInfo"
            );
        }

        if (!FileUtils.checkRpkHash(rpkFile, subpackageInfo.hash)) {
            FileUtils.deleteFile(rpkFile)
            throw DownloadException(
                13,
                "download rpk hash is not match hash from DownloadInfo"
            );
        }

        // delete previous version rpk
        val files = rpkDir?.listFiles()
        // Runs only after verification, so a failed download never removes the copy already on
        // disk; the new file is spared by comparing names.
        if (rpkFile != null && files != null && files.isNotEmpty()) {
            files.forEach { file ->
                if (!file.isDirectory && file.name.startsWith("${subpackageInfo.subpackageName}${PlayableSubpackageInfo.TEMP_RPK_SUFFIX}") && file.name != rpkFile.name) {
                    val deleteResult = file.delete()
                    QGLog.i(TAG, "delete previous version file ${file.name} $deleteResult")
                }
            }
        }
        QGLog.i(TAG, "download rpk finish")
        return rpkFile
    }
}
