/*
 * Converts ClashLineV2 to and from JSON for Gson. Reading fills the shared fields through readBase
 * and then the V2 fields, leaving network, tls and ws null when their keys are absent. Writing
 * always emits eight fixed fields and then adds the optional ones only when they are set.
 */
package com.github.kr328.clash.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ClashLineV2Adapter : TypeAdapter<ClashLineV2>() {
    override fun read(reader: JsonReader?): ClashLineV2 {
        val json = JsonParser.parseReader(reader).asJsonObject
        return json.readBase(ClashLineV2()).apply {
            uuid = json.text("uuid")
            alterId = json.get("alterId")?.asInt ?: 0
            cipher = json.text("cipher")
            network = json.get("network")?.asString
            tls = json.get("tls")?.asBoolean
            skipCert = json.get("skip-cert-verify")?.asBoolean ?: false
            servername = json.text("servername")
            // ws-opts is mapped to WsOpts by a fresh reflective Gson, so the Host key inside
            // headers binds to Header through its SerializedName.
            ws = json.getAsJsonObject("ws-opts")?.let { Gson().fromJson(it, WsOpts::class.java) }
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, line: ClashLineV2?) {
        writer?.beginObject()
        writer?.name("name")?.value(line?.name)
        writer?.name("type")?.value(line?.type)
        writer?.name("server")?.value(line?.server)
        writer?.name("port")?.value(line?.port)
        writer?.name("uuid")?.value(line?.uuid)
        writer?.name("alterId")?.value(line?.alterId)
        writer?.name("cipher")?.value(line?.cipher)
        writer?.name("udp")?.value(line?.udp)

        // skip-cert-verify and servername are written only when tls is present, even when tls is
        // false; servername is also left out when it is empty.
        if(line?.tls!= null){
            writer?.name("skip-cert-verify")?.value(line.skipCert)
            writer?.name("tls")?.value(line.tls)
            if(line.servername.isNotEmpty()){
                writer?.name("servername")?.value(line.servername)
            }
        }
        if(line?.network!= null){
            writer?.name("network")?.value(line?.network)
        }
        if(line?.ws!= null){
            // jsonValue inserts the text as raw JSON, so the output depends on WsOpts.toString
            // producing a valid object.
            writer?.name("ws-opts")?.jsonValue(line?.ws.toString())
        }
        writer?.endObject()

    }
}
