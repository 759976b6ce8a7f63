/*
 * Implements the DAO by binding parameters by hand to SQL run on the shared RoomDatabase. Inserts
 * go through an insertion adapter and deletes through a reusable shared statement, both built once
 * in the constructor. Each write runs in its own transaction, so it joins any outer transaction
 * the caller holds. Lookups borrow a pooled query object, read at most one row into a new entry,
 * and release the cursor and query in finally. Null names are bound as SQL NULL, which equals
 * nothing, so a lookup or delete with a null name matches no row.
 */
package com.huawei.qgplayablebusiness.api.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PlayableSubpackageDao_Impl implements PlayableSubpackageDao {

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PlayableSubpackageEntry> __insertionAdapterOfPlayableSubpackageEntry;

    private final SharedSQLiteStatement __preparedStmtOfDelPlayableSubpackage;

    public PlayableSubpackageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlayableSubpackageEntry = new EntityInsertionAdapter<PlayableSubpackageEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns a fresh id, and
                // OR REPLACE first deletes any row that clashes on the primary key or the unique
                // name pair. For example, if row ID 3 holds ("a", "b"), inserting an entry with id
                // 0 and the same names removes row 3 and adds the new row under a higher ID.
                return "INSERT OR REPLACE INTO `playable_subpackage_db` (`ID`,`package_name`,`subpackage_name`,`version_code`,`install_path`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayableSubpackageEntry value) {
                // Parameter indexes 1 to 5 follow the column order in the INSERT text above, so
                // the two must change together.
                statement.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getSubpackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getSubpackageName());
                }
                if (value.getVersionCode() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getVersionCode());
                }
                if (value.getInstallPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getInstallPath());
                }
            }
        };
        this.__preparedStmtOfDelPlayableSubpackage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Package name binds to index 1 and subpackage name to index 2, the order
                // delPlayableSubpackage uses.
                final String _query = "delete from playable_subpackage_db where package_name = ? and subpackage_name = ?";
                return _query;
            }
        };
    }

    @Override
    public long addPlayableSubpackage(PlayableSubpackageEntry item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid of the inserted row, which is the ID column because ID is an
            // INTEGER primary key.
            long _result = __insertionAdapterOfPlayableSubpackageEntry.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delPlayableSubpackage(String pkgName, String subPkgName) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; if it is not released, later callers each compile
        // a new one instead of reusing it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelPlayableSubpackage.acquire();
        int _argIndex = 1;
        if (pkgName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pkgName);
        }
        _argIndex = 2;
        if (subPkgName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, subPkgName);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows is ignored, so deleting a pair that does not exist is not
            // an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelPlayableSubpackage.release(_stmt);
        }
    }

    @Override
    public PlayableSubpackageEntry getPlayableSubpackage(String pkgName, String subPkgName) {
        final String _sql = "select * from playable_subpackage_db where package_name = ? and subpackage_name = ? limit 1";
        // Borrows a pooled query sized for two arguments; the release in finally returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (pkgName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkgName);
        }
        _argIndex = 2;
        if (subPkgName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, subPkgName);
        }
        __db.assertNotSuspendingTransaction();
        // false keeps the cursor as returned rather than copying it into memory, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, so select * may list columns in any
            // order; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfSubpackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "subpackage_name");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfInstallPath = CursorUtil.getColumnIndexOrThrow(_cursor, "install_path");
            final PlayableSubpackageEntry _result;
            // LIMIT 1 plus the unique index give at most one row; with no row the method returns
            // null rather than an empty entry.
            if (_cursor.moveToFirst()) {
                _result = new PlayableSubpackageEntry();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPackageName;
                // Each text column is checked for NULL first so a missing value becomes a Java
                // null in the entry.
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.setPackageName(_tmpPackageName);
                final String _tmpSubpackageName;
                if (_cursor.isNull(_cursorIndexOfSubpackageName)) {
                    _tmpSubpackageName = null;
                } else {
                    _tmpSubpackageName = _cursor.getString(_cursorIndexOfSubpackageName);
                }
                _result.setSubpackageName(_tmpSubpackageName);
                final String _tmpVersionCode;
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _tmpVersionCode = null;
                } else {
                    _tmpVersionCode = _cursor.getString(_cursorIndexOfVersionCode);
                }
                _result.setVersionCode(_tmpVersionCode);
                final String _tmpInstallPath;
                if (_cursor.isNull(_cursorIndexOfInstallPath)) {
                    _tmpInstallPath = null;
                } else {
                    _tmpInstallPath = _cursor.getString(_cursorIndexOfInstallPath);
                }
                _result.setInstallPath(_tmpInstallPath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // No converters are needed because every field is an int or a String.
        return Collections.emptyList();
    }
}
