/*
 * Lets kotlinx.serialization write a value into an Android Parcel and read it back, with no field
 * names or tags beyond the type tags Parcel.writeValue adds. The encoder and the decoder must make
 * the same calls in the same order. Null marks, enum indices and collection sizes are plain ints,
 * and every other primitive goes through writeValue and readValue.
 */
package com.ralvovio.demo

import android.os.Parcel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/** Writes a @Serializable value to a Parcel field by field, and reads it back in the same order. */
object ParcelFormat {
    fun <T> encodeToParcel(serializer: KSerializer<T>, parcel: Parcel, value: T) =
        serializer.serialize(ParcelEncoder(parcel), value)

    fun <T> decodeFromParcel(serializer: KSerializer<T>, parcel: Parcel): T =
        serializer.deserialize(ParcelDecoder(parcel))

    private class ParcelEncoder(private val parcel: Parcel) : AbstractEncoder() {
        override val serializersModule: SerializersModule = EmptySerializersModule()
        override fun encodeValue(value: Any) = parcel.writeValue(value)
        // Null marks: a nullable String "a" is written as 1 then "a", and null as a single 0;
        // decodeNotNullMark reads any non-zero int as present.
        override fun encodeNull() = parcel.writeInt(0)
        override fun encodeNotNullMark() = parcel.writeInt(1)
        override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = parcel.writeInt(index)
        override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
            // The size comes first, so a list of two ints is written as 2, x, y, matching
            // decodeCollectionSize.
            parcel.writeInt(collectionSize)
            return this
        }
    }

    private class ParcelDecoder(private val parcel: Parcel) : AbstractDecoder() {
        private var index = 0
        override val serializersModule: SerializersModule = EmptySerializersModule()
        override fun decodeValue(): Any = parcel.readValue(javaClass.classLoader)!!
        override fun decodeNotNullMark() = parcel.readInt() != 0
        override fun decodeEnum(enumDescriptor: SerialDescriptor) = parcel.readInt()
        /**
         * Generated serializers then read the fields in order without asking for indices;
         * decodeElementIndex counts from 0 up to the element count only for serializers that ask.
         */
        override fun decodeSequentially() = true
        override fun decodeCollectionSize(descriptor: SerialDescriptor) = parcel.readInt()
        override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
            if (index < descriptor.elementsCount) index++ else CompositeDecoder.DECODE_DONE
    }
}
