/*
 * Installs and preloads the playable subpackages of a game package. It asks ShareInfoHttpRequest
 * for the package's share info, which copies the version, URL, hash and size of the wanted
 * subpackage into the PlayableSubpackageInfo. It then downloads the rpk archive, unzips it into
 * the package's resource directory and finds index.html. The resulting path and version are saved
 * through PlayableSubpackageRepository. Network callbacks move to the LiteSdkExecutor IO executors
 * before any file work. When an existing install is found, a background version query goes to
 * SubpackageLatestVersionCallback, and onRequestSuccessForUpgrade downloads a newer rpk when the
 * stored version is older. The class also parses manifest.json to list the independent playable
 * subpackages of an app directory.
 */
package com.huawei.qgplayablebusiness.api

import android.content.Context
import android.text.TextUtils
import com.huawei.qgbase.download.bean.DownloadException
import com.huawei.qgbase.download.bean.PlayableSubpackageInfo
import com.huawei.qgbase.download.service.DownloadResultHandler
import com.huawei.qgbase.download.service.PreloadResultHandler
import com.huawei.qgbase.http.BaseHttpRequest
import com.huawei.qgbase.log.QGLog
import com.huawei.qgbase.util.AppFileUtils
import com.huawei.qgbase.util.FileUtils
import com.huawei.qgbase.util.UnzipUtils
import com.huawei.qgplayablebusiness.api.bean.SubpackageInfo
import com.huawei.qgplayablebusiness.api.bean.SubpackageParseException
import com.huawei.qgplayablebusiness.api.bean.rpkinfo.ShareInfoResponseBean
import com.huawei.qgplayablebusiness.api.executor.LiteSdkExecutor
import com.huawei.qgplayablebusiness.api.request.ShareInfoHttpRequest
import com.huawei.qgplayablebusiness.api.storage.PlayableSubpackageRepository
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

/**
 * Service for installing and preloading playable subpackages.
 */
class PlayableService {

    /**
     * install subpackage by download before preload when subpackage is not installed.
     *
     * @param context       Context
     * @param info          subpackage info
     * @param callback      callback
     */
    private fun preloadByDownload(
        context: Context,
        info: PlayableSubpackageInfo,
        callback: PreloadResultHandler
    ) {
        // The request is made per package, not per subpackage. Only the success path moves to the
        // IO executor, because the download and unzip that follow are blocking file work; the
        // failure branches report straight from the callback.
        val request = ShareInfoHttpRequest(context)
        request.request(info.packageName, object : BaseHttpRequest.CallBack<ShareInfoResponseBean> {
            override fun onSuccess(rspBean: ShareInfoResponseBean?) {
                LiteSdkExecutor.getIOExecutors().execute {
                    preloadInstallPlayable(context, info, callback, rspBean)
                }
            }

            // A failure from the service reaches the preload handler as code 8, with the service's
            // reason string appended to the message.
            override fun onFail(code: Int, reason: String) {
                val msg = "request game info failed: $reason"
                QGLog.w(TAG, msg)
                callback.onPreloadFailed(8, msg)
            }

            override fun onHttpError(errCode: Int, e: Throwable?) {
                // When the Throwable is null, the message ends with an empty string, and the
                // failure is reported as code 2.
                val reason = "request game info onHttpError: ${e?.message ?: ""}"
                QGLog.w(TAG, reason)
                callback.onPreloadFailed(2, reason)
            }
        })
    }

    /**
     * preload install playable
     *
     * @param context       Context
     * @param info          subpackage info
     * @param callback      callback
     * @param rspBean       http response
     */
    private fun preloadInstallPlayable(
        context: Context,
        info: PlayableSubpackageInfo,
        callback: PreloadResultHandler,
        rspBean: ShareInfoResponseBean?
    ) {
        // The variable is declared outside the try so that the finally block can delete the
        // downloaded archive on every exit: success, the early returns and both catch branches.
        var tempRpkFile: File? = null
        try {
            // This fills url, hash, size and versionCode on info. When the response is unusable it
            // throws DownloadException with code 9 or 6, and the catch below forwards that code
            // unchanged.
            parseShareInfoResponseBean(info, rspBean)
            tempRpkFile = PreloadPlayable().downloadRpk(context, info)
            if (tempRpkFile == null) {
                QGLog.w(TAG, "preload install failed when download rpk")
                callback.onPreloadFailed(
                    10,
                    "preload install failed when download rpk"
                )
                return
            }
            QGLog.i(TAG, "downloadRpk for preload success.")
            // IOException thrown while unzipping is not handled inside installRpk. It lands in the
            // catch below and is reported as code 3.
            val indexPath = installRpk(context, info, tempRpkFile)
            if (indexPath != null) {
                // installPath must be set before updateSubpackageInfo2Db, because that method
                // reads the path from info instead of taking it as an argument.
                info.installPath = indexPath
                updateSubpackageInfo2Db(context, info)
                callback.onPreloadSuccess(0, indexPath)
            } else {
                QGLog.w(TAG, "install Rpk failed.")
                callback.onPreloadFailed(11, "install Rpk failed")
            }
        } catch (ex: DownloadException) {
            QGLog.w(TAG, "catch DownloadException when downloadPlayablePackage, ex: " + ex.message)
            callback.onPreloadFailed(ex.code, ex.message)
        } catch (ex: IOException) {
            QGLog.w(TAG, "catch IOException")
            callback.onPreloadFailed(3, "catch IOException")
        } finally {
            // The archive is only needed until it has been unzipped, so it is deleted here whether
            // or not the install succeeded.
            tempRpkFile?.let { UnzipUtils.deleteFile(it) }
        }
    }

    /**
     * install subpackage by download when subpackage is not installed.
     *
     * @param context       context
     * @param subpackageInfo    subpackage info
     * @param handler       callback for install
     */
    fun installByDownload(
        context: Context,
        subpackageInfo: PlayableSubpackageInfo,
        handler: DownloadResultHandler
    ) {
        // This is the install counterpart of preloadByDownload. It uses the same request and the
        // same failure codes (8 for a service failure, 2 for an HTTP error), but reports to a
        // DownloadResultHandler.
        val request = ShareInfoHttpRequest(context)
        request.request(subpackageInfo.packageName, object : BaseHttpRequest.CallBack<ShareInfoResponseBean> {
            override fun onSuccess(rspBean: ShareInfoResponseBean?) {
                LiteSdkExecutor.getIOExecutors().execute {
                    onRequestSuccessForInstall(context, subpackageInfo, handler, rspBean)
                }
            }

            override fun onFail(code: Int, reason: String) {
                val msg = "request game info failed: $reason"
                QGLog.w(TAG, msg)
                handler.onDownloadFailed(8, msg)
            }

            override fun onHttpError(errCode: Int, e: Throwable?) {
                val reason = "request game info onHttpError: ${e?.message ?: ""}"
                QGLog.w(TAG, reason)
                handler.onDownloadFailed(2, reason)
            }
        })
    }

    /**
     * success to get rpk download information
     *
     * @param context      context
     * @param info         subpackage item to be install
     * @param callback      callback
     * @param rspBean      http rspBean
     */
    private fun onRequestSuccessForInstall(
        context: Context,
        info: PlayableSubpackageInfo,
        callback: DownloadResultHandler,
        rspBean: ShareInfoResponseBean?
    ) {
        QGLog.i(TAG, "For install, ShareInfoResponseBean: $rspBean")
        var tempRpkFile: File? = null
        try {
            parseShareInfoResponseBean(info, rspBean)
            // The handler and the true flag are passed to DownloadPlayable. A null result means no
            // archive was obtained and is reported as code 10.
            tempRpkFile = DownloadPlayable().download(context, info, callback, true)
            if (tempRpkFile == null) {
                QGLog.w(TAG, "DownloadPlayable().download get null")
                callback.onDownloadFailed(10,
                    "download subpackage rpk failed")
                return
            }
            // A null path from installRpk means the unzip failed or no index.html was found. Both
            // cases are reported as code 11.
            val indexPath = installRpk(context, info, tempRpkFile)
            if (indexPath != null) {
                info.installPath = indexPath
                updateSubpackageInfo2Db(context, info)
                callback.onDownloadSuccess(0, indexPath)
            } else {
                QGLog.w(TAG, "install rpk failed")
                callback.onDownloadFailed(11, "install rpk failed")
            }
        } catch (ex: DownloadException) {
            QGLog.w(TAG, "catch DownloadException when downloadPlayablePackage, ex: " + ex.message)
            callback.onDownloadFailed(ex.code, ex.message)
        } catch (ex: IOException) {
            QGLog.w(TAG, "catch IOException")
            callback.onDownloadFailed(3, "catch IOException")
        } finally {
            tempRpkFile?.let { UnzipUtils.deleteFile(it) }
        }
    }

    /**
     * success to get rpk download information
     *
     * @param context      context
     * @param info         subpackage item to be install
     * @param rspBean      http rspBean
     */
    internal fun onRequestSuccessForUpgrade(
        context: Context,
        info: PlayableSubpackageInfo,
        rspBean: ShareInfoResponseBean?
    ) {
        // There is no handler in this path. Every outcome, including failures, is only logged, so
        // the caller never learns whether a newer archive was fetched.
        QGLog.i(TAG, "For upgrade, ShareInfoResponseBean: $rspBean")
        try {
            parseShareInfoResponseBean(info, rspBean)
            // The name from calcTempRpkName is stored on info before DownloadPlayable.download
            // receives it.
            info.rpkName = info.calcTempRpkName()
            // cmpVersion returns false only when both versions parse and the response version is
            // not higher than the stored one. In that case nothing is downloaded.
            if (!cmpVersion(context, info)) {
                QGLog.i(
                    TAG,
                    info.packageName + "_" + info.subpackageName +
                        " latest version " + info.versionCode + " is already installed"
                )
                return
            }
            QGLog.i(
                TAG,
                info.packageName + "_" + info.subpackageName +
                    " need upgrade version to " + info.versionCode
            )
            // The downloaded file is neither unzipped nor deleted here. The log message treats it
            // as placed in the tmp dir, which installByTempRpk scans.
            val tempRpkFile = DownloadPlayable().download(context, info, null, true)
            if (tempRpkFile == null) {
                QGLog.w(TAG, "download playable subpackage to tmp dir failed.")
            }
        } catch (ex: DownloadException) {
            QGLog.w(
                TAG,
                "catch DownloadException when downloadPlayablePackage to tmp dir, ex: ${ex.message}"
            )
        } catch (ex: Exception) {
            // Any other exception, such as a parse error, is logged and swallowed, so this
            // background check never throws to its caller.
            QGLog.e(TAG, "catch exception: ${ex.message}")
        }
    }

    /**
     * install rpk file to real path
     *
     * @param context    context
     * @param info       download rpk info
     * @param rpkFile    rpk file
     * @return index.html file path
     */
    @Throws(IOException::class)
    private fun installRpk(context: Context, info: PlayableSubpackageInfo, rpkFile: File): String? {
        // The install directory belongs to the package, not to one subpackage. Installing any
        // subpackage therefore clears every other file and folder already in it, except the
        // archive being installed.
        val realInstallDir = AppFileUtils.getAppResDir(context, info.packageName, true)
        if (realInstallDir.exists()) {
            // a preloaded rpk is downloaded into the install dir itself: keep it for the unzip below
            realInstallDir.listFiles()?.filter { it.name != rpkFile.name }?.forEach { UnzipUtils.deleteFile(it) }
        }
        // The archive is extracted into the canonical path of the install directory. A null result
        // means the extraction failed, and this method then returns null without throwing.
        val outUnzipDir = UnzipUtils.doUnzip(rpkFile, realInstallDir.canonicalPath)
        if (outUnzipDir == null) {
            QGLog.w(TAG, "UnzipUtils.doUnzip rpkFile ${rpkFile.name} failed.")
            return null
        }
        // The path returned here is the value stored as installPath in the database and passed to
        // the success callbacks.
        val indexPath = FileUtils.searchFile(outUnzipDir, "index.html")
        if (indexPath != null) {
            QGLog.i(TAG, "indexPath: $indexPath")
            return indexPath
        }
        QGLog.w(TAG, "can not find index.html in $outUnzipDir")
        return null
    }

    /**
     * parse shareInfo responseBean
     *
     * @param info              request of rpk download info
     * @param rspBean           responseBean
     */
    private fun parseShareInfoResponseBean(
        info: PlayableSubpackageInfo,
        rspBean: ShareInfoResponseBean?
    ) {
        // A missing response is reported with code 9, the same code used for a missing list or an
        // unmatched subpackage.
        if (rspBean == null) {
            throw DownloadException(9, "ShareInfoResponseBean is null")
        }
        // Only responses whose rpkType is 1 pass this check. Any other value throws with code 6.
        if (rspBean.rpkType != 1) {
            throw DownloadException(6, "this rpk is not game")
        }
        // The version is copied before the subpackage lookup, so info carries the new versionCode
        // even when the lookup below then throws.
        info.versionCode = rspBean.versionCode
        // apply runs the log call while the exception object is being built, and the exception is
        // then thrown by the elvis operator.
        val subpackageList = rspBean.subpackageInfoList
            ?: throw DownloadException(9, "subpackage list is empty")
                .apply{
                    QGLog.w(TAG, "cannot get subpackageList from ShareInfoResponseBean")
                }

        subpackageList.forEach {
            // Entries that are null or have no name are skipped. return@forEach only moves on to
            // the next entry.
            if (it?.name == null) {
                return@forEach
            }
            if (!it.name!!.endsWith(".wm")) {
                // Names in the response are normalised in place to end with ".wm", so
                // info.subpackageName must already include the suffix. For example, a response
                // entry "level1" becomes "level1.wm" and matches a subpackageName of "level1.wm".
                it.name += ".wm"
            }
            if (info.subpackageName == it.name) {
                info.url = it.url
                info.hash = it.hash
                info.size = it.size
                // This plain return leaves the whole function, because forEach is inline. The
                // first matching entry wins and the throw below is skipped.
                return
            }
        }
        // This is reached only when no entry in the list matched the requested subpackage name.
        val reason = "not find subpackage ${info.subpackageName}" +
            " in subpackageList of ${info.packageName}"
        QGLog.w(TAG, reason)
        throw DownloadException(9, reason)
    }

    /**
     * query install index.html absolutely path from installed db
     *
     * @param context       context
     * @param info          subpackage info
     * @return              real path of index.html while already installed, otherwise null
     */
    private fun getInstallPathFromDB(context: Context, info: PlayableSubpackageInfo): String? {
        val packageName = info.packageName
        val subpackageName = info.subpackageName
        QGLog.i(TAG, "queryPlayableSubpackageEntry, packageName: " + packageName +
            ", subpackageName: " + subpackageName)
        val repository = PlayableSubpackageRepository()
        // The result is null both when no row exists and when the row has no installPath.
        val dbItem = repository.queryPlayableSubpackageEntry(context, packageName, subpackageName)
        if (dbItem == null) {
            return null
        }
        return dbItem.installPath
    }

    /**
     * write installed subpackage information to db.
     *
     * @param context       context
     * @param info          subpackage item to be install
     */
    private fun updateSubpackageInfo2Db(context: Context, info: PlayableSubpackageInfo) {
        val packageName = info.packageName
        val subpackageName = info.subpackageName
        val versionCode = info.versionCode
        val installPath = info.installPath
        QGLog.i(TAG, "updateSubpackageInfo2Db, packageName: $packageName" +
            ", subpackageName: $subpackageName, versionCode: $versionCode")
        val repository = PlayableSubpackageRepository()
        // The returned result is only logged. Neither caller checks whether the row was written.
        val ret = repository.addPlayableSubpackageEntry(
            context,
            packageName, subpackageName, versionCode, installPath
        )
        QGLog.i(TAG, "addPlayableSubpackage ret: $ret")
    }

    /**
     * check if the specified subpackage is already exist
     *
     * @param context       context
     * @param subpackageInfo    subpackage information
     * @param handler           callback for install
     * @return true while subpackage is already exist, otherwise false is returned
     */
    fun checkAlreadyInstalled(context: Context, subpackageInfo: PlayableSubpackageInfo,
                              handler: DownloadResultHandler): Boolean {
        // A subpackage counts as installed only when a database row exists, its path exists, the
        // path is a directory and the directory is non-empty. Unlike checkIfInstalled, this check
        // never looks for index.html and never deletes the row.
        val realInstallPath = getInstallPathFromDB(context, subpackageInfo)
        if (realInstallPath == null) {
            QGLog.i(TAG, "no matching item of install is found from DB")
            return false
        }
        val installDir = File(realInstallPath)
        if (!installDir.exists()) {
            QGLog.i(TAG, "installDir is not exist")
            return false
        }
        QGLog.i(TAG, "installDir is exist")
        // When a file sits at the recorded path, it is replaced by an empty directory, and the
        // subpackage is reported as not installed.
        if (!installDir.isDirectory) {
            QGLog.i(TAG, "installDir is not Directory")
            installDir.delete()
            installDir.mkdirs()
            return false
        }
        val subFileArr = installDir.listFiles()
        // listFiles returns null when the directory cannot be read. Both that case and an empty
        // directory count as not installed, and the row is left in place.
        if (subFileArr == null || subFileArr.isEmpty()) {
            return false
        }
        // The version query is started in the background before success is reported. The handler
        // is then called on the caller's thread with the stored path, not a canonical one.
        achieveSubpackageLatestVersion(context, subpackageInfo)
        QGLog.i(TAG, "playable subpackage ${subpackageInfo.subpackageName} is already installed.")
        handler.onDownloadSuccess(0, realInstallPath)
        return true
    }

    /**
     * preload subpackage rpk
     *
     * @param context       Context
     * @param subpackageInfo    subpackage info
     * @param handler       callback for preload
     */
    fun preload(context: Context, subpackageInfo: PlayableSubpackageInfo,
                handler: PreloadResultHandler) {
        // The database and disk checks run on the IO executor, so the handler is always called
        // from a background thread or from a network callback.
        val cmd = Runnable {
            val indexFile = checkIfInstalled(context, subpackageInfo)
            if (indexFile != null) {
                QGLog.i(TAG, "subpackage ${subpackageInfo.packageName}" +
                        "_${subpackageInfo.subpackageName} is already exist.")
                achieveSubpackageLatestVersion(context, subpackageInfo)
                handler.onPreloadSuccess(0, indexFile)
            } else {
                QGLog.i(TAG, "subpackage ${subpackageInfo.packageName}" +
                    "_${subpackageInfo.subpackageName} is not installed when preload.")
                preloadByDownload(context, subpackageInfo, handler)
            }
        }
        LiteSdkExecutor.getIOExecutors().execute(cmd)
    }

    /**
     * check if matched item is exist in db and dir pointed by db record is exist
     *
     * @param context       context
     * @param subpackInfo   subpackage information
     * @return              canonical install path while subpackage is already exist, otherwise null
     */
    private fun checkIfInstalled(context: Context,
                                 subpackInfo: PlayableSubpackageInfo): String? {
        // Outcomes are as follows. A missing path drops the row. An empty directory returns null
        // but keeps the row. A directory without a top-level index.html, or a plain file at the
        // path, is deleted and its row dropped. Otherwise the canonical directory path is
        // returned.
        var installPath = getInstallPathFromDB(context, subpackInfo)
        if (installPath == null) {
            return null
        }
        val packageName = subpackInfo.packageName
        val subpackageName = subpackInfo.subpackageName
        val installDir = File(installPath)
        var needDelEntry = false
        if (!installDir.exists()) {
            needDelEntry = true
            installPath = null
        } else {
            if (installDir.isDirectory) {
                val subFileArr = installDir.listFiles()
                if (subFileArr == null || subFileArr.isEmpty()) {
                    installPath = null
                } else if (!subFileArr.any { it.name == "index.html" }) {
                    installDir.delete()
                    needDelEntry = true
                    installPath = null
                } else {
                    installPath = installDir.canonicalPath
                }
            } else {
                installDir.delete()
                needDelEntry = true
                installPath = null
            }
        }
        // The row is removed after the disk checks, using the names captured before installPath
        // was cleared.
        if (needDelEntry) {
            val repository = PlayableSubpackageRepository()
            repository.delPlayableSubpackageEntry(context, packageName, subpackageName)
        }
        return installPath
    }

    /**
     * send http request to get subpackage latest version
     *
     * @param context       Context
     * @param info          subpackage info
     */
    private fun achieveSubpackageLatestVersion(context: Context,
                                               info: PlayableSubpackageInfo) {
        // This is fire-and-forget: the caller does not wait, and the response is handled only by
        // SubpackageLatestVersionCallback.
        LiteSdkExecutor.getIOExecutors().execute {
            val request = ShareInfoHttpRequest(context)
            request.request(info.packageName,
                SubpackageLatestVersionCallback(this, context, info))
        }
    }

    /**
     * compare version whether latest version is newer than local version
     *
     * @param context       context
     * @param info          subpackage info
     * @return              has new version returns true, otherwise returns false
     */
    private fun cmpVersion(context: Context, info: PlayableSubpackageInfo): Boolean {
        val packageName = info.packageName
        val subpackageName = info.subpackageName
        val latestVersion = info.versionCode
        // Every path that cannot compare the versions returns true. That covers no stored row, a
        // null stored version and unparsable numbers, so an unknown state always leads to a
        // download.
        val ret = true
        val repository = PlayableSubpackageRepository()
        val entry = repository.queryPlayableSubpackageEntry(context, packageName, subpackageName)
        if (entry == null) {
            QGLog.i(TAG, "query PlayableSubpackageEntry failed. no item exist for " +
                "packageName: $packageName, subpackageName: $subpackageName")
            return ret
        }
        try {
            // The elvis return inside try exits with true when the stored version is null. For
            // example, a stored "3" against a latest "5" returns true, and a stored "5" against
            // "5" returns false.
            val dbVerCode = Integer.parseInt(entry.versionCode ?: return ret)
            return Integer.parseInt(latestVersion) > dbVerCode
        } catch (e: NumberFormatException) {
            QGLog.e(TAG, "version code NumberFormatException. dbVersionCode: ${entry.versionCode}" +
                ", latestVersion: $latestVersion")
        }
        return ret
    }

    /**
     * query subpackage list information from Manifest.json file
     *
     * @param appFilePath       all subpackage directory path of the app
     * @param manifestFile      manifest.json file
     */
    private fun getSubpackageInfoList(appFilePath: String, manifestFile: File): List<SubpackageInfo> {
        var br: BufferedReader? = null
        try {
            br = BufferedReader(FileReader(manifestFile))
            val stringBuilder = StringBuilder()
            // Lines are concatenated without separators. JSON whitespace between tokens does not
            // need newlines, so the parsed object is the same.
            var line: String? = br.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = br.readLine()
            }

            val fileContent = stringBuilder.toString()
            val jsonObject = JSONObject(fileContent)
            // A missing or empty "subpackages" array gives an empty list, not an error.
            if (!jsonObject.has("subpackages")) {
                QGLog.i(TAG, "no subpackages in manifest.json")
                return ArrayList(0)
            }
            val subpackages = jsonObject.getJSONArray("subpackages")
            if (subpackages.length() == 0) {
                QGLog.i(TAG, "subpackages in manifest.json is empty.")
                return ArrayList(0)
            }
            val subpackagesList = ArrayList<SubpackageInfo>()
            for (index in 0 until subpackages.length()) {
                // Each element is cast to JSONObject. Only IOException and JSONException are
                // converted to SubpackageParseException below.
                val subpackage = subpackages[index] as JSONObject
                // Entries that are not independent are skipped silently. An independent entry that
                // fails validation throws, and the whole list is discarded.
                if (parseSubpackageInfo(subpackage)) {
                    subpackagesList.add(
                        SubpackageInfo(
                            subpackage.getString("name"),
                            appFilePath,
                            subpackage.getString("resource")
                        ))
                }
            }
            return subpackagesList
        } catch (e: IOException) {
            throw SubpackageParseException("read manifest.json failed.")
        } catch (e: JSONException) {
            throw SubpackageParseException("manifest.json not correct json format.")
        } finally {
            // Closing the reader is attempted whether or not parsing threw. A failure to close is
            // only logged, so it cannot hide the original exception.
            try {
                br?.close()
            } catch (e: IOException) {
                QGLog.w(TAG, "close file failed.")
            }
        }
    }

    /**
     * check a subpackage entry of manifest.json
     *
     * @param subpackage       JsonObject information
     * @return true for a valid independent subpackage, false when it is not independent
     */
    @Throws(JSONException::class)
    private fun parseSubpackageInfo(subpackage: JSONObject): Boolean {
        // A missing flag or false means the entry is not an independent subpackage and is skipped.
        // org.json's getBoolean also accepts the strings "true" and "false", and throws on other
        // values.
        if (!subpackage.has("independent")
            || !subpackage.getBoolean("independent")) {
            return false
        }
        // for independent subpackage
        if (!subpackage.has("name")) {
            throw SubpackageParseException("name is not exist")
        }
        val name = subpackage.getString("name")
        Regex("\\.").let {
            // The name is split on dots, and trailing empty parts are dropped. Only the second
            // part is checked. "foo.wm" checks "wm", "a.b.c" checks only "b", and a name without a
            // dot is not checked at all.
            val splitArr = name.split(it, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (splitArr.size > 1 && !PlayableServiceConstants.INDEPENDENT_SUB_SUFFIX_LIST.contains(splitArr[1])) {
                throw SubpackageParseException("independent package name's suffix not in " +
                    PlayableServiceConstants.INDEPENDENT_SUB_SUFFIX_LIST)
            }
        }
        if (!subpackage.has("meta")) {
            throw SubpackageParseException("independent package meta is required for " +
                "independent subpackage")
        }
        val meta = subpackage.getJSONObject("meta")
        // The type must be exactly the string "playable". Other values, or a missing type, make
        // the entry invalid and stop the whole parse.
        if (!meta.has("type") || "playable" != meta.getString("type")) {
            throw SubpackageParseException("independent package meta.type is not exist or " +
                "meta.type != \"playable\"")
        }
        // The orientation is optional. When present, it must be in the allowed list.
        if (meta.has("playableOrientation")) {
            val orientation = meta.getString("playableOrientation")
            if (!PlayableServiceConstants.INDEPENDENT_SUB_PLAYABLE_ORIENTATION_LIST.contains(orientation)) {
                throw SubpackageParseException("independent package meta.playableOrientation " +
                    "is not portrait or landscape")
            }
        }
        if (!subpackage.has("resource")) {
            throw SubpackageParseException("independent package resource is not exist")
        }
        // The resource must be present and non-empty, because it becomes the third argument of
        // SubpackageInfo.
        if (TextUtils.isEmpty(subpackage.getString("resource"))) {
            throw SubpackageParseException("resource is blank")
        }
        return true
    }

    /**
     * get subpackage information by parsing manifest.json
     *
     * @param appFilePath       all subpackage directory path of the app
     */
    fun getPlayablePackages(appFilePath: String?): List<SubpackageInfo> {
        // A null or empty path throws instead of returning an empty list. The manifest is expected
        // directly inside appFilePath.
        if (appFilePath == null || appFilePath == "") {
            QGLog.i(TAG, "appPath is blank")
            throw SubpackageParseException("appPath is blank")
        }
        val manifestPath = appFilePath + File.separator + "manifest.json"
        val manifestFile = File(manifestPath)
        if (!manifestFile.exists() || manifestFile.isDirectory) {
            throw SubpackageParseException("manifest.json is not exist or is a directory")
        }
        return getSubpackageInfoList(appFilePath, manifestFile)
    }

    /**
     * install temp rpk
     *
     * @param context       context
     * @param subpackageInfo    subpackage info
     * @param handler       callback for install
     * @return true when installed from a temp rpk file, otherwise false
     */
    @Throws(IOException::class)
    fun installByTempRpk(context: Context, subpackageInfo: PlayableSubpackageInfo,
                         handler: DownloadResultHandler): Boolean {
        var ret = true
        val packageName = subpackageInfo.packageName
        // Nothing is created here when the directory is missing: in that case the method just
        // returns false.
        val appTempRpkDir = AppFileUtils.getAppResTmpDir(
            context, packageName, false, true
        )
        if (!appTempRpkDir.exists()) {
            return false
        }
        val subFileArr = appTempRpkDir.listFiles() ?: return false
        for (file in subFileArr) {
            // Only files whose name starts with the subpackage name followed by TEMP_RPK_SUFFIX
            // are candidates. Other files in the temp directory are ignored.
            if (!file.name.startsWith(subpackageInfo.subpackageName + PlayableSubpackageInfo.TEMP_RPK_SUFFIX)) {
                continue
            }
            // get version code
            val tmpArr = file.name.split(Regex("\\."), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tmpArr.size < 3) {
                continue
            }
            // The version is set before installRpk so that updateSubpackageInfo2Db stores the
            // version taken from the file name.
            subpackageInfo.versionCode = tmpArr[tmpArr.size - 1]
            QGLog.i(TAG, "playable subpackage rpk file is exist, versionCode: ${subpackageInfo.versionCode}")
            val indexPath = installRpk(context, subpackageInfo, file)
            // delete temp rpk file
            file.delete()
            if (indexPath != null) {
                subpackageInfo.installPath = indexPath
                updateSubpackageInfo2Db(context, subpackageInfo)
                // After a successful install, a fresh version check is queued before the handler
                // hears of success.
                achieveSubpackageLatestVersion(context, subpackageInfo)
                QGLog.i(TAG, "Install playable subpackage success using temp rpk file")
                handler.onDownloadSuccess(0, indexPath)
            } else {
                QGLog.w(TAG, "install rpk failed")
                ret = false
            }
            // Only the first qualifying file is tried. Its result is returned, and any further
            // matching files are left untouched.
            return ret
        }
        return false
    }

    companion object {
        private const val TAG = "PlayableService"
    }

}
