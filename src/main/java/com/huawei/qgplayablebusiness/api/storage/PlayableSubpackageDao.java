/*
 * Declares the three operations on playable_subpackage_db, each keyed by package and subpackage
 * name: look up at most one row, insert or replace a row, and delete matching rows.
 */
package com.huawei.qgplayablebusiness.api.storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface PlayableSubpackageDao {
    @Query("select * from playable_subpackage_db where package_name = :pkgName and subpackage_name = :subPkgName limit 1")
    PlayableSubpackageEntry getPlayableSubpackage(String pkgName, String subPkgName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addPlayableSubpackage(PlayableSubpackageEntry item);

    @Query("delete from playable_subpackage_db where package_name = :pkgName and subpackage_name = :subPkgName")
    void delPlayableSubpackage(String pkgName, String subPkgName);
}
