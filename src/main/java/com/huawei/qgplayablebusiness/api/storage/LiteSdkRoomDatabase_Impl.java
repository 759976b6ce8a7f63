/*
 * Room database class for a single table, playable_subpackage_db, at schema version 1.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the table and its unique index
 * and records a schema identity hash. On each open, the delegate checks that the table on disk
 * matches the expected columns and index, then sets up the invalidation tracker before user
 * callbacks run. The DAO is created lazily, once per database instance, and shares this database's
 * connection and transactions.
 */
package com.huawei.qgplayablebusiness.api.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiteSdkRoomDatabase_Impl extends LiteSdkRoomDatabase {

    /**
     * Volatile so the double-checked locking in getPlayableSubpackageDao hands other threads a
     * fully built DAO.
     */
    private volatile PlayableSubpackageDao _playableSubpackageDao;

    @Override
    public void clearAllTables() {
        // Throws on the main thread because the delete, checkpoint and VACUUM below block on disk
        // work.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `playable_subpackage_db`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Checkpoints the write-ahead log in full before VACUUM so compaction also covers
            // pages still held in the log; being in finally, it runs even if the delete failed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so when the caller already holds an outer
            // transaction, endTransaction above leaves it open and compaction is skipped.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so the tracker watches only the one real table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables,
            "playable_subpackage_db");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 passed to the delegate is the schema version; the two hash strings after the
        // delegate are compared with the hash stored in room_master_table to detect a changed
        // schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `playable_subpackage_db` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `subpackage_name` TEXT, `version_code` TEXT, `install_path` TEXT)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playable_subpackage_db_package_name_subpackage_name` ON `playable_subpackage_db` (`package_name`, `subpackage_name`)");
                // room_master_table keeps one row, id 42, whose stored hash is checked against the
                // expected one on every later open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a26c477009b04e1fc4f59fd5d678c02')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs on destructive migration: only the data table is dropped, and each
                // registered callback is then told so it can react to the lost data.
                db.execSQL("DROP TABLE IF EXISTS `playable_subpackage_db`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker are set before user callbacks run, so a
                // callback that queries or observes the table finds a ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any full-text-search sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected layout: only ID is NOT NULL and is primary key position 1; the four
                // text columns are nullable with position 0; there are no foreign keys and one
                // unique two-column index.
                final HashMap<String, TableInfo.Column> _columnsPlayableSubpackageDb = new HashMap<String, TableInfo.Column>(5);
                _columnsPlayableSubpackageDb.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayableSubpackageDb.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayableSubpackageDb.put("subpackage_name", new TableInfo.Column("subpackage_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayableSubpackageDb.put("version_code", new TableInfo.Column("version_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayableSubpackageDb.put("install_path", new TableInfo.Column("install_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlayableSubpackageDb = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlayableSubpackageDb = new HashSet<TableInfo.Index>(1);
                _indicesPlayableSubpackageDb.add(new TableInfo.Index("index_playable_subpackage_db_package_name_subpackage_name", true, Arrays.asList("package_name", "subpackage_name"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoPlayableSubpackageDb = new TableInfo("playable_subpackage_db", _columnsPlayableSubpackageDb, _foreignKeysPlayableSubpackageDb, _indicesPlayableSubpackageDb);
                // Reads the actual table from disk; any difference in columns, types, nullability
                // or indexes makes the two layouts unequal.
                final TableInfo _existingPlayableSubpackageDb = TableInfo.read(db, "playable_subpackage_db");
                if (!_infoPlayableSubpackageDb.equals(_existingPlayableSubpackageDb)) {
                    // An invalid result carries both layouts in its message, and RoomOpenHelper
                    // fails the open with it instead of using a mismatched table.
                    return new RoomOpenHelper.ValidationResult(false, "playable_subpackage_db(com.huawei.qgplayablebusiness.api.storage.PlayableSubpackageEntry).\n"
                            + " Expected:\n" + _infoPlayableSubpackageDb + "\n"
                            + " Found:\n" + _existingPlayableSubpackageDb);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6a26c477009b04e1fc4f59fd5d678c02", "59319f12d58979bad7a9f52fbd215acc");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the configuration decides which SQLite implementation backs the helper;
        // the file name also comes from the configuration, and a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, which is why the required spec set below is empty
        // as well.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO needs no type converters, so its entry maps to an empty list.
        _typeConvertersMap.put(PlayableSubpackageDao.class, PlayableSubpackageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public PlayableSubpackageDao getPlayableSubpackageDao() {
        // The fast path reads the volatile field without locking; the second check under the lock
        // stops two threads that both saw null from each creating a DAO.
        if (_playableSubpackageDao != null) {
            return _playableSubpackageDao;
        } else {
            synchronized(this) {
                if(_playableSubpackageDao == null) {
                    _playableSubpackageDao = new PlayableSubpackageDao_Impl(this);
                }
                return _playableSubpackageDao;
            }
        }
    }
}
