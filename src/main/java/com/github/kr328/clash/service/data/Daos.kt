/*
 * Hand-written Room DAOs over the profile tables. ImportedDao can test whether a uuid is stored
 * and can insert a row, while PendingDao and SelectionDao declare no queries. Both ImportedDao
 * queries run on Dispatchers.IO and bind the UUID as its string form. The column list of the
 * insert follows the fields of the Imported entity. Each getRequiredConverters returns an empty
 * list of type converters.
 */
package com.github.kr328.clash.service.data

import androidx.room.RoomDatabase
import androidx.room.util.DBUtil
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

@androidx.room.Dao
interface ImportedDao {
    suspend fun exists(uuid: UUID): Boolean

    suspend fun insert(imported: Imported): Long
}

@androidx.room.Dao
interface PendingDao

@androidx.room.Dao
interface SelectionDao

class ImportedDaoImpl(private val database: RoomDatabase) : ImportedDao {
    override suspend fun exists(uuid: UUID): Boolean = withContext(Dispatchers.IO) {
        // acquire takes a pooled query sized for one argument, and release in the finally block
        // hands it back to the pool.
        val statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM imported WHERE uuid = ?)", 1)
        statement.bindString(1, uuid.toString())
        val cursor = DBUtil.query(database, statement, false, null)
        try {
            // EXISTS yields a single row holding 1 or 0, so an empty cursor or a 0 both give
            // false.
            cursor.moveToFirst() && cursor.getInt(0) != 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override suspend fun insert(imported: Imported): Long = withContext(Dispatchers.IO) {
        val statement = database.compileStatement(
            "INSERT OR ABORT INTO `imported` (`uuid`,`name`,`type`,`source`,`interval`,`createdAt`) VALUES (?,?,?,?,?,?)"
        )
        statement.bindString(1, imported.uuid.toString())
        statement.bindString(2, imported.name)
        // The type is stored by its enum name, so Profile.Type.Url becomes "Url".
        statement.bindString(3, imported.type.name)
        statement.bindString(4, imported.source)
        statement.bindLong(5, imported.interval)
        statement.bindLong(6, imported.createdAt)
        // INSERT OR ABORT fails with a constraint error when the uuid is already a key, and
        // executeInsert returns the new row id.
        database.runInTransaction<Long> { statement.executeInsert() }
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

class PendingDaoImpl(private val database: RoomDatabase) : PendingDao {
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

class SelectionDao_Impl(private val database: RoomDatabase) : SelectionDao {
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
