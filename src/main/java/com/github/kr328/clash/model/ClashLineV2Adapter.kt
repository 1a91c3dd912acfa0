package com.github.kr328.clash.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ClashLineV2Adapter : TypeAdapter<ClashLineV2>() {
    override fun read(reader: JsonReader?): ClashLineV2 {
        TODO("Not yet implemented")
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
            writer?.name("ws-opts")?.jsonValue(line?.ws.toString())
        }
        writer?.endObject()

    }
}
