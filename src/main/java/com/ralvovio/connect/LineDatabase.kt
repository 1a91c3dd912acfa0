/*
 * Room database of Line rows, built lazily once and stored as line.db. Queries may run on the main
 * thread. A version change without a migration drops and recreates the tables, which loses the
 * stored lines.
 */
package com.ralvovio.connect

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralvovio.demo.AppContext

/** The app's line database (LineDatabase_Impl is its Room implementation). */
@Database(entities = [Line::class], version = 28)
abstract class LineDatabase : RoomDatabase() {
    abstract fun getLineDao(): Line.LineDao

    companion object {
        private val instance by lazy {
            Room.databaseBuilder(AppContext.instance(), LineDatabase::class.java, "line.db")
                .allowMainThreadQueries().fallbackToDestructiveMigration().build()
        }

        @JvmStatic
        fun dao(): Line.LineDao = instance.getLineDao()
    }
}
