/*
 * V2 proxy record. The nullable network, tls and ws fields mark optional entries that the adapter
 * leaves out of its output when they are null.
 */
package com.github.kr328.clash.model

import com.google.gson.annotations.SerializedName

class ClashLineV2 : ClashLine() {

    var uuid = ""
    var alterId =0
    var cipher = ""
    var network:String? = null
    var tls:Boolean? = null
    @SerializedName("skip-cert-verify")
    var skipCert = false
    var servername = ""

    @SerializedName("ws-opts")
    var ws:WsOpts? = null
}
