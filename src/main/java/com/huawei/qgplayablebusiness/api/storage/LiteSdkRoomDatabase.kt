/*
 * Opens one Room database file holding the playable subpackage table and shares a single instance
 * per process, built lazily by getInstance on first use.
 */
package com.huawei.qgplayablebusiness.api.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room 数据库入口；声明可玩子包 DAO。
 */
@Database(entities = [PlayableSubpackageEntry::class], version = 1, exportSchema = false)
abstract class LiteSdkRoomDatabase : RoomDatabase() {

    abstract fun getPlayableSubpackageDao(): PlayableSubpackageDao

    companion object {
        private const val DATABASE_NAME = "litesdk_room.db"

        @Volatile
        private var INSTANCE: LiteSdkRoomDatabase? = null

        fun getInstance(context: Context): LiteSdkRoomDatabase {
            // The volatile read skips the lock once the instance exists; the second null check
            // inside synchronized keeps two threads that both saw null from building two
            // databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): LiteSdkRoomDatabase {
            // Passing applicationContext keeps the long-lived singleton from holding on to an
            // Activity context.
            return Room.databaseBuilder(
                context.applicationContext,
                LiteSdkRoomDatabase::class.java,
                DATABASE_NAME
            ).build()
        }
    }
}
