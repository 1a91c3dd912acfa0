/*
 * Provides the concrete Room database for the Line table. It builds the SQLite open helper with
 * callbacks that create, drop, validate and open the schema, sets up change tracking for that
 * table, and hands out a single LineDaoImpl. Room calls createOpenHelper and
 * createInvalidationTracker while setting up the database, and the open callbacks run when SQLite
 * opens the file. Schema validation compares the expected column layout with the one read from
 * disk, so a mismatch is reported rather than silently accepted.
 */
package com.ralvovio.connect;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LineDatabase_Impl extends LineDatabase {

    /**
     * Volatile, so the unlocked first check in getLineDao sees a fully built instance published by
     * another thread.
     */
    private volatile Line.LineDao lineDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries the schema version. The two hash strings after it are the identity
        // values Room checks against room_master_table when the database opens.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(28) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // encrypt and extra are the only nullable columns; id is an autoincrement primary
                // key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `password` TEXT NOT NULL, `encrypt` TEXT, `extra` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash so that later opens can tell whether the
                // on-disk schema matches.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '23d5108cb6192f36f8c8414c4884d24b')");
            }

            // Used when Room falls back to a destructive migration; after the table is dropped,
            // each registered callback is told.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Line`");
                if (LineDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LineDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LineDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                if (LineDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LineDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LineDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // The database reference and the invalidation tracker are set before user callbacks
            // run, so those callbacks can already use the database.
            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                LineDatabase_Impl.this.mDatabase = _db;
                LineDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (LineDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LineDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LineDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }

            // Drops Room's FTS sync triggers before a migration runs.
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsLine = new HashMap<String, TableInfo.Column>(8);
                // Column arguments are the name, the SQL type, the not-null flag, the primary key
                // position (1 for id, 0 for the rest) and the default value.
                _columnsLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLine.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsLine.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsLine.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, 1));
                _columnsLine.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, 1));
                _columnsLine.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
                _columnsLine.put("encrypt", new TableInfo.Column("encrypt", "TEXT", false, 0, null, 1));
                _columnsLine.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLine = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLine = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLine = new TableInfo("Line", _columnsLine, _foreignKeysLine, _indicesLine);
                final TableInfo _existingLine = TableInfo.read(_db, "Line");
                // Any difference in columns, types, nullability, key positions, foreign keys or
                // indices fails validation, and the message shows both layouts.
                if (!_infoLine.equals(_existingLine)) {
                    return new RoomOpenHelper.ValidationResult(false, "Line(com.ralvovio.connect.Line).\n"
                            + " Expected:\n" + _infoLine + "\n"
                            + " Found:\n" + _existingLine);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "23d5108cb6192f36f8c8414c4884d24b", "59e950fa712454892c64df54a5216bf1");
        // The helper is created through the configured factory, using the file name from the
        // configuration and the open callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * There are no shadow tables or views, so only changes to Line are observed.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Line");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(Line.LineDao.class, LineDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Must run off the main thread; the rows are deleted inside a transaction while the table
     * itself stays.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Line`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Double-checked locking: the fast path skips the lock once the DAO exists, and the second
     * check inside the lock keeps two threads from building separate instances.
     */
    @Override
    public Line.LineDao getLineDao() {
        if (lineDao != null) {
            return lineDao;
        } else {
            synchronized(this) {
                if(lineDao == null) {
                    lineDao = new LineDaoImpl(this);
                }
                return lineDao;
            }
        }
    }
}
