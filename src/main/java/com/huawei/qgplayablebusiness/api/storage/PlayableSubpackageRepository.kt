/*
 * Wraps the subpackage DAO with add, delete and lookup operations keyed by the pair of package
 * name and subpackage name, each fetching the shared database from the given context. No
 * main-thread queries are allowed on the builder, so these non-suspend calls must run off the main
 * thread or Room throws.
 */
package com.huawei.qgplayablebusiness.api.storage

import android.content.Context
import com.huawei.qgbase.log.QGLog

/**
 * 可玩子包业务仓库：封装 Room 访问（add / delete / query）。
 */
class PlayableSubpackageRepository {

    private val TAG = "PlayableSubpackageRepository"

    fun addPlayableSubpackageEntry(
        context: Context,
        packageName: String,
        subpackageName: String,
        versionCode: String,
        installPath: String
    ): Boolean {
        val playableSubpackageDao =
            LiteSdkRoomDatabase.getInstance(context).getPlayableSubpackageDao() ?: return false
        // An existing row for the pair is reused so that only its version code and install path
        // change; a new entry gets only the two key fields set here.
        val entry = playableSubpackageDao.getPlayableSubpackage(packageName, subpackageName)
            ?: PlayableSubpackageEntry().apply {
                setPackageName(packageName)
                setSubpackageName(subpackageName)
            }
        entry.setVersionCode(versionCode)
        entry.setInstallPath(installPath)
        val rowId = playableSubpackageDao.addPlayableSubpackage(entry)
        QGLog.i(TAG, "addPlayableSubpackage ret: $rowId")
        // Only a positive row id from the DAO insert counts as success; zero or negative is logged
        // as an error and returned as false.
        return if (rowId > 0) {
            QGLog.i(
                TAG,
                "add PlayableSubpackageEntry success. packageName: $packageName, subpackageName: $subpackageName, versionCode: $versionCode"
            )
            true
        } else {
            QGLog.e(
                TAG,
                "add PlayableSubpackageEntry failed. packageName: $packageName, subpackageName: $subpackageName, versionCode: $versionCode"
            )
            false
        }
    }

    fun delPlayableSubpackageEntry(
        context: Context,
        packageName: String,
        subpackageName: String
    ) {
        val playableSubpackageDao =
            LiteSdkRoomDatabase.getInstance(context).getPlayableSubpackageDao() ?: return
        // The delete result is not read, so a missing row and a removed row look the same to the
        // caller.
        playableSubpackageDao.delPlayableSubpackage(packageName, subpackageName)
    }

    fun queryPlayableSubpackageEntry(
        context: Context,
        packageName: String,
        subpackageName: String
    ): PlayableSubpackageEntry? {
        val playableSubpackageDao =
            LiteSdkRoomDatabase.getInstance(context).getPlayableSubpackageDao() ?: return null
        // Returns null when no row matches the pair.
        return playableSubpackageDao.getPlayableSubpackage(packageName, subpackageName)
    }
}
