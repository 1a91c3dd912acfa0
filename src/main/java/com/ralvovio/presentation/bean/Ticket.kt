/*
 * Represents a support ticket whose State decides isClosed, and converts it to and from a Parcel,
 * with the parcel constructor reading fields in the order writeToParcel writes them.
 */
package com.ralvovio.presentation.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Ticket() : Parcelable {
    enum class State {
        Open,
        Replied,
        Closed
    }

    var id: String? = null
    var title: String? = null
    var level: Int? = null
    var content: String? = null
    var createDate: Date? = null
    var status: State = State.Open
    var replies: List<Reply>? = null

    /**
     * True only for State.Closed; Open and Replied both count as not closed.
     */
    val isClosed: Boolean
        get() {
            return status == State.Closed
        }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        // Nullable fields use readValue or readSerializable with as?, so values written as null
        // come back as null.
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        content = parcel.readString()
        createDate = parcel.readSerializable() as? Date
        // This cast is non-null and throws if no State is read back; writeToParcel always writes
        // the non-null status field in this position.
        status = parcel.readSerializable() as State
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeValue(level)
        parcel.writeString(content)
        parcel.writeSerializable(createDate)
        parcel.writeSerializable(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ticket> {
        override fun createFromParcel(parcel: Parcel): Ticket {
            return Ticket(parcel)
        }

        override fun newArray(size: Int): Array<Ticket?> {
            return arrayOfNulls(size)
        }
    }
}
