/*
 * Defines a saved proxy line as a Room entity, its DAO, and the numeric type codes. Only id, type,
 * name, host, port, password, encrypt and extra are stored. Speed, ping and the two test states
 * are @Ignore fields kept in memory for measurement. Equality and hashing use type, name, host and
 * port, so lines differing only in id or password compare equal.
 */
package com.ralvovio.connect

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query

@Entity
class Line {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var type: Int = 0

    var name = ""

    var host = ""

    var port = 443

    var password: String = ""

    var encrypt: String? = null

    var extra: String? = null

    @Ignore
    var speed: Long = -1

    @Ignore
    var ping: Long = -1

    @Ignore
    var pingState = TestState.None

    @Ignore
    var speedState = TestState.None

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so an instance of a subclass never equals a plain Line.
        if (javaClass != other?.javaClass) return false

        other as Line

        if (type != other.type) return false
        if (name != other.name) return false
        if (host != other.host) return false
        if (port != other.port) return false

        return true
    }

    override fun hashCode(): Int {
        // Built from the same four fields as equals, so equal lines get equal hash codes.
        var result = type
        result = 31 * result + name.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + port
        return result
    }

    @Dao
    interface LineDao {
        /**
         * Returns the generated row id; leaving id at 0 lets autoGenerate assign it.
         */
        @Insert
        fun insert(line: Line): Long

        @Query("DELETE FROM `line`")
        fun clear()

        @Query("SELECT * FROM line")
        fun getAll(): List<Line>?
    }

    companion object {

        const val TYPE_SS = 1
        const val TYPE_SSR = 2
        const val TYPE_V2RAY = 3
        /**
         * Loginless codes are a base type plus 10, for example TYPE_LOGINLESS_V2RAY is 10 + 3 =
         * 13; TYPE_CLASH at 9 has no loginless counterpart.
         */
        const val _TYPE_LOGINLESS = 10
        const val TYPE_CLASH = 9
        const val TYPE_VLESS = 5
        const val TYPE_TROJAN = 6

        const val TYPE_LOGINLESS_SS = _TYPE_LOGINLESS + TYPE_SS
        const val TYPE_LOGINLESS_SSR = _TYPE_LOGINLESS + TYPE_SSR

        const val TYPE_LOGINLESS_V2RAY = _TYPE_LOGINLESS + TYPE_V2RAY
        const val TYPE_LOGINLESS_VLESS = _TYPE_LOGINLESS + TYPE_VLESS
        const val TYPE_LOGINLESS_TROJAN = _TYPE_LOGINLESS + TYPE_TROJAN

        /**
         * Progress of a ping or speed test for one line.
         */
        enum class TestState { None, Request, Running, Finish }
    }

}
