/*
 * Converts ClashLineSS to and from JSON for Gson. Reading parses the whole object into a tree,
 * fills the shared fields through readBase and then sets the two extra ones. Writing emits seven
 * fields in a fixed order. The text and readBase helpers below are reused by the other adapters.
 */
package com.github.kr328.clash.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ClashLineSSAdapter : TypeAdapter<ClashLineSS>() {
    override fun read(reader: JsonReader?): ClashLineSS {
        val json = JsonParser.parseReader(reader).asJsonObject
        return json.readBase(ClashLineSS()).apply {
            password = json.text("password")
            cipher = json.text("cipher")
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, line: ClashLineSS?) {
        // Every call is null-safe: a null writer writes nothing, and a null line still writes
        // every key, each with a JSON null value.
        writer?.beginObject()
        writer?.name("name")?.value(line?.name)
        writer?.name("type")?.value(line?.type)
        writer?.name("server")?.value(line?.server)
        writer?.name("port")?.value(line?.port)
        writer?.name("password")?.value(line?.password)
        writer?.name("cipher")?.value(line?.cipher)
        writer?.name("udp")?.value(line?.udp)
        writer?.endObject()
    }
}

/**
 * Both a missing key and an explicit JSON null yield an empty string, so {"cipher":null} gives
 * cipher "".
 */
internal fun JsonObject.text(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** Reads the fields that every proxy has. */
internal fun <T : ClashLine> JsonObject.readBase(line: T): T = line.apply {
    name = text("name")
    type = text("type")
    server = text("server")
    // A missing port becomes 0 and a missing udp becomes true, matching the ClashLine defaults.
    port = get("port")?.asInt ?: 0
    udp = get("udp")?.asBoolean ?: true
}
