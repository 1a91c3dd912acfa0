/*
 * Room database of the profile tables: imported and pending profiles keyed by uuid, and selections
 * keyed by uuid and proxy. A single lazily built instance, stored as "profiles", serves the DAOs,
 * and the top-level ImportedDao function hands out its ImportedDao.
 */
package com.github.kr328.clash.service.data

import androidx.room.Room
import androidx.room.RoomDatabase
import com.github.kr328.clash.service.model.Profile
import com.ralvovio.demo.AppContext
import java.util.UUID

/** The profile database (Database_Impl is its Room implementation). */
@androidx.room.Database(entities = [Imported::class, Pending::class, Selection::class], version = 1)
abstract class Database : RoomDatabase() {
    abstract fun importedDao(): ImportedDao
    abstract fun pendingDao(): PendingDao
    abstract fun selectionDao(): SelectionDao

    companion object {
        /**
         * Built once, on first access, from the context that AppContext returns, and unlike
         * LineDatabase it does not allow main-thread queries.
         */
        val database by lazy {
            Room.databaseBuilder(AppContext.instance(), Database::class.java, "profiles").build()
        }
    }
}

/**
 * Reads like a constructor call but returns the DAO of the shared database, which builds it on
 * first use.
 */
fun ImportedDao(): ImportedDao = Database.database.importedDao()

@androidx.room.Entity(tableName = "imported", primaryKeys = ["uuid"])
data class Imported(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val createdAt: Long,
)

@androidx.room.Entity(tableName = "pending", primaryKeys = ["uuid"])
data class Pending(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val createdAt: Long,
)

/**
 * The composite key allows one selected value for each pair of uuid and proxy.
 */
@androidx.room.Entity(tableName = "selections", primaryKeys = ["uuid", "proxy"])
data class Selection(val uuid: UUID, val proxy: String, val selected: String)
