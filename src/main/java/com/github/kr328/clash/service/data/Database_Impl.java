/*
 * Implements the Room database behind the Database class. It builds the SQLite open helper;
 * creates, drops, validates and clears three tables; and hands out one lazily built DAO per DAO
 * type. The imported and pending tables share the same six columns, keyed by uuid. The selections
 * table holds one row per uuid and proxy pair; that row must reference an imported row and is
 * updated or deleted along with it. Room calls the anonymous delegate's hooks while opening or
 * migrating the file, and onOpen turns on foreign keys for the connection so those cascades take
 * effect.
 */
package com.github.kr328.clash.service.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Database_Impl extends Database {
    /**
     * Each DAO field stays null until its getter first runs; volatile lets the unlocked null check
     * in the getter see an instance fully built by another thread.
     */
    private volatile ImportedDao _importedDao;
    private volatile PendingDao _pendingDao;
    private volatile SelectionDao _selectionDao;

    /**
     * Builds the helper from Room's configuration, taking the factory, context and file name from
     * config. RoomOpenHelper wraps the delegate with schema version 1 and two strings, the first
     * of which must match the value written into room_master_table below.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `imported` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `interval` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `interval` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                // The composite key allows at most one selected value per uuid and proxy. The
                // foreign key makes these rows follow their imported row on update or delete, but
                // only once onOpen has enabled foreign keys.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `selections` (`uuid` TEXT NOT NULL, `proxy` TEXT NOT NULL, `selected` TEXT NOT NULL, PRIMARY KEY(`uuid`, `proxy`), FOREIGN KEY(`uuid`) REFERENCES `imported`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row with id 42 stores the identity string; it must equal the first string
                // passed to RoomOpenHelper after the delegate, or Room refuses to open the file.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '344f4abf0a10cb27a43e94dd31b449c9')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `imported`");
                _db.execSQL("DROP TABLE IF EXISTS `pending`");
                _db.execSQL("DROP TABLE IF EXISTS `selections`");
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Database_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Database_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stored before the tracker setup and callbacks below, so they run with the
                // connection already assigned.
                Database_Impl.this.mDatabase = _db;
                // SQLite leaves foreign key enforcement off per connection, so without this the
                // cascade from imported to selections would not fire.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Prepares change tracking on this connection for the tables listed in
                // createInvalidationTracker.
                Database_Impl.this.internalInitInvalidationTracker(_db);
                if (Database_Impl.this.mCallbacks != null) {
                    int size = Database_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Database_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears Room's FTS sync triggers before any migration step runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsImported = new HashMap<>(6);
                // Arguments are name, SQL type, not-null flag and position in the primary key; 0
                // means the column is outside the key, and uuid at 1 is the only key column here.
                _columnsImported.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                _columnsImported.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsImported.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsImported.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                _columnsImported.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, 1));
                _columnsImported.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysImported = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesImported = new HashSet<>(0);
                TableInfo _infoImported = new TableInfo("imported", _columnsImported, _foreignKeysImported, _indicesImported);
                TableInfo _existingImported = TableInfo.read(_db, "imported");
                if (!_infoImported.equals(_existingImported)) {
                    return new RoomOpenHelper.ValidationResult(false, "imported(com.github.kr328.clash.service.data.Imported).\n Expected:\n" + _infoImported + "\n Found:\n" + _existingImported);
                }
                // The pending table must match imported column for column, and like it has no
                // foreign keys or indices.
                HashMap<String, TableInfo.Column> _columnsPending = new HashMap<>(6);
                _columnsPending.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                _columnsPending.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsPending.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsPending.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                _columnsPending.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, 1));
                _columnsPending.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysPending = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPending = new HashSet<>(0);
                TableInfo _infoPending = new TableInfo("pending", _columnsPending, _foreignKeysPending, _indicesPending);
                TableInfo _existingPending = TableInfo.read(_db, "pending");
                if (!_infoPending.equals(_existingPending)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending(com.github.kr328.clash.service.data.Pending).\n Expected:\n" + _infoPending + "\n Found:\n" + _existingPending);
                }
                HashMap<String, TableInfo.Column> _columnsSelections = new HashMap<>(3);
                _columnsSelections.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
                // The proxy column at key position 2, after uuid at 1, mirrors the column order in
                // PRIMARY KEY(`uuid`, `proxy`).
                _columnsSelections.put("proxy", new TableInfo.Column("proxy", "TEXT", true, 2, null, 1));
                _columnsSelections.put("selected", new TableInfo.Column("selected", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSelections = new HashSet<>(1);
                // Matches the foreign key in createAllTables: the referenced table, CASCADE for
                // both delete and update, and uuid mapped to uuid.
                _foreignKeysSelections.add(new TableInfo.ForeignKey("imported", "CASCADE", "CASCADE", Arrays.asList("uuid"), Arrays.asList("uuid")));
                HashSet<TableInfo.Index> _indicesSelections = new HashSet<>(0);
                TableInfo _infoSelections = new TableInfo("selections", _columnsSelections, _foreignKeysSelections, _indicesSelections);
                TableInfo _existingSelections = TableInfo.read(_db, "selections");
                if (!_infoSelections.equals(_existingSelections)) {
                    return new RoomOpenHelper.ValidationResult(false, "selections(com.github.kr328.clash.service.data.Selection).\n Expected:\n" + _infoSelections + "\n Found:\n" + _existingSelections);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "344f4abf0a10cb27a43e94dd31b449c9", "08c06d320345bb682d17f10faa6f9e6f")).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "imported", "pending", "selections");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ImportedDao.class, ImportedDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PendingDao.class, PendingDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(SelectionDao.class, SelectionDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Child rows in selections are removed first, so the delete on imported finds nothing
            // still referring to it.
            _db.execSQL("DELETE FROM `selections`");
            _db.execSQL("DELETE FROM `imported`");
            _db.execSQL("DELETE FROM `pending`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public ImportedDao importedDao() {
        ImportedDao importedDao;
        if (this._importedDao != null) {
            return this._importedDao;
        }
        synchronized (this) {
            if (this._importedDao == null) {
                this._importedDao = new ImportedDaoImpl(this);
            }
            // Read under the lock so the returned value is whichever instance this thread or a
            // racing thread stored.
            importedDao = this._importedDao;
        }
        return importedDao;
    }

    @Override
    public PendingDao pendingDao() {
        PendingDao pendingDao;
        if (this._pendingDao != null) {
            return this._pendingDao;
        }
        synchronized (this) {
            if (this._pendingDao == null) {
                this._pendingDao = new PendingDaoImpl(this);
            }
            pendingDao = this._pendingDao;
        }
        return pendingDao;
    }

    @Override
    public SelectionDao selectionDao() {
        SelectionDao selectionDao;
        if (this._selectionDao != null) {
            return this._selectionDao;
        }
        synchronized (this) {
            if (this._selectionDao == null) {
                this._selectionDao = new SelectionDao_Impl(this);
            }
            selectionDao = this._selectionDao;
        }
        return selectionDao;
    }
}
