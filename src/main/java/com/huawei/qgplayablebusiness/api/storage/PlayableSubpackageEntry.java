/*
 * Row type for playable_subpackage_db: one record per pair of package name and subpackage name,
 * with its version code and install path kept as text. Its annotations define the table, column
 * names and unique index that the database class checks on open.
 */
package com.huawei.qgplayablebusiness.api.storage;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "playable_subpackage_db",
    indices = { @Index(value = { "package_name", "subpackage_name" }, unique = true) })
public final class PlayableSubpackageEntry {
    // An id of 0 is stored as NULL by the insert, so a new entry left at the default gets an id
    // chosen by SQLite, which the lookup reads back.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    private int id;

    @ColumnInfo(name = "package_name")
    private String packageName;

    @ColumnInfo(name = "subpackage_name")
    private String subpackageName;

    @ColumnInfo(name = "version_code")
    private String versionCode;

    @ColumnInfo(name = "install_path")
    private String installPath;

    public final int getId() {
        return this.id;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getSubpackageName() {
        return this.subpackageName;
    }

    public final String getVersionCode() {
        return this.versionCode;
    }

    public final String getInstallPath() {
        return this.installPath;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setSubpackageName(String subpackageName) {
        this.subpackageName = subpackageName;
    }

    public final void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public final void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
