/*
 * Sends a property-less serializable configuration across Android Parcels. Both the write and the
 * read pass through ParcelFormat with the class's generated kotlinx serializer, so the parcel
 * layout follows that serializer.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.ralvovio.demo.ParcelFormat
import kotlinx.serialization.Serializable

@Serializable
class UiConfiguration : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelFormat.encodeToParcel(serializer(), dest, this)
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * contract looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<UiConfiguration> {
        override fun createFromParcel(source: Parcel): UiConfiguration {
            return ParcelFormat.decodeFromParcel(serializer(), source)
        }

        override fun newArray(size: Int): Array<UiConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
