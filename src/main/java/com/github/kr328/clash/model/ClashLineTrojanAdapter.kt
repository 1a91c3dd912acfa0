package com.github.kr328.clash.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ClashLineTrojanAdapter : TypeAdapter<ClashLineTrojan>() {
    override fun read(reader: JsonReader?): ClashLineTrojan {
        TODO("Not yet implemented")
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
        writer?.name("alpn")?.value(line?.alpn.toString())
        writer?.name("skip-cert-verify")?.value(line?.skipCert)


        writer?.endObject()
    }
}
