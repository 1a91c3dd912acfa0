/*
 * Implements the Line data access methods on top of Room: inserting one row and returning its id,
 * deleting every row, and reading the whole table back into Line objects. The adapters and the
 * shared statement are built once in the constructor against the given database and are reused by
 * the methods. Write paths run inside a database transaction that is committed only when the
 * statement finishes. The read and clear paths release their cursor or statement in finally.
 */
package com.ralvovio.connect;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineDaoImpl implements Line.LineDao {
    private final RoomDatabase database;

    /**
     * Holds the insert SQL and maps each Line field to its numbered placeholder.
     */
    private final EntityInsertionAdapter<Line> insertionAdapter;

    /**
     * Deletes the single row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<Line> deletionAdapter;

    /**
     * Reusable DELETE statement for clearing the table; the lowercase table name still matches
     * Line because SQLite table names are case-insensitive.
     */
    private final SharedSQLiteStatement clearAllStatement;

    public LineDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Line>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the AUTOINCREMENT
                // key. Any other id is written as given, and OR ABORT makes a conflicting id fail
                // the statement.
                return "INSERT OR ABORT INTO `Line` (`id`,`type`,`name`,`host`,`port`,`password`,`encrypt`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Line entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getType());
                // String fields go through bindNull when null and through bindString otherwise;
                // id, type and port are primitives and are bound directly.
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getHost() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getHost());
                }
                statement.bindLong(5, entity.getPort());
                if (entity.getPassword() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getPassword());
                }
                if (entity.getEncrypt() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getEncrypt());
                }
                if (entity.getExtra() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getExtra());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Line>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Line` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Line entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.clearAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `line`";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed because every column maps to a primitive or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(final Line line) {
        // Room's guard against running this blocking call inside a suspending transaction; it runs
        // before the transaction opens.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the new row id, which is the key SQLite assigned when the id was 0.
            final long _result = insertionAdapter.insertAndReturnId(line);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally so later
        // calls can reuse it.
        final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every row, and still succeeds when the table is empty.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearAllStatement.release(_stmt);
        }
    }

    /**
     * Reads every row with no ordering clause. Column indices are resolved once by name, then each
     * row is copied into a new Line, and an empty table yields an empty list.
     */
    @Override
    public List<Line> getAll() {
        final String _sql = "SELECT * FROM line";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // false asks for no cursor copy, and null gives no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
            final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final List<Line> _result = new ArrayList<Line>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Line _item;
                _item = new Line();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpName;
                // Text columns are checked for NULL and stored as null; integer columns are read
                // directly.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpHost;
                if (_cursor.isNull(_cursorIndexOfHost)) {
                    _tmpHost = null;
                } else {
                    _tmpHost = _cursor.getString(_cursorIndexOfHost);
                }
                _item.setHost(_tmpHost);
                final int _tmpPort;
                _tmpPort = _cursor.getInt(_cursorIndexOfPort);
                _item.setPort(_tmpPort);
                final String _tmpPassword;
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = null;
                } else {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                }
                _item.setPassword(_tmpPassword);
                final String _tmpEncrypt;
                if (_cursor.isNull(_cursorIndexOfEncrypt)) {
                    _tmpEncrypt = null;
                } else {
                    _tmpEncrypt = _cursor.getString(_cursorIndexOfEncrypt);
                }
                _item.setEncrypt(_tmpEncrypt);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
