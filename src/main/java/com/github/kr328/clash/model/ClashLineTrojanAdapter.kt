/*
 * Converts ClashLineTrojan to and from JSON for Gson, reusing readBase and text from the SS
 * adapter file. The inherited cipher is neither read nor written, so it stays empty after a round
 * trip.
 */
package com.github.kr328.clash.model

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ClashLineTrojanAdapter : TypeAdapter<ClashLineTrojan>() {
    override fun read(reader: JsonReader?): ClashLineTrojan {
        val json = JsonParser.parseReader(reader).asJsonObject
        return json.readBase(ClashLineTrojan()).apply {
            password = json.text("password")
            // A missing alpn keeps the default pair, while a present one replaces it wholesale, so
            // ["h2"] leaves only h2.
            json.getAsJsonArray("alpn")?.let { alpn = it.map { item -> item.asString }.toTypedArray() }
            skipCert = json.get("skip-cert-verify")?.asBoolean ?: false
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, line: ClashLineTrojan?) {
        writer?.beginObject()
        writer?.name("name")?.value(line?.name)
        writer?.name("type")?.value(line?.type)
        writer?.name("server")?.value(line?.server)
        writer?.name("port")?.value(line?.port)
        writer?.name("password")?.value(line?.password)
        writer?.name("udp")?.value(line?.udp)
        // alpn is always written as an array; with a null line it comes out as an empty [].
        writer?.name("alpn")?.beginArray()
        line?.alpn?.forEach { writer?.value(it) }
        writer?.endArray()
        writer?.name("skip-cert-verify")?.value(line?.skipCert)


        writer?.endObject()
    }
}
