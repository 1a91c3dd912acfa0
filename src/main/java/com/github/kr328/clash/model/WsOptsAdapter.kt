/*
 * Serializes WsOpts for Gson as a JSON object whose only field is path.
 */
package com.github.kr328.clash.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class WsOptsAdapter : TypeAdapter<WsOpts>() {
    override fun read(reader: JsonReader?): WsOpts {
        TODO("Not yet implemented")
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, line: WsOpts?) {
        writer?.beginObject()
        // When line or its path is null, JsonWriter writes a JSON null under path, and a null
        // writer turns every call into a no-op.
        writer?.name("path")?.value(line?.path)

        writer?.endObject()
    }
}
