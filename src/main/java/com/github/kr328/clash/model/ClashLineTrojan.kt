/*
 * Trojan record with the inherited password, an ALPN list defaulting to h2 then http/1.1, and a
 * flag to skip certificate checks.
 */
package com.github.kr328.clash.model

import com.google.gson.annotations.SerializedName

class ClashLineTrojan : ClashLineSS(){

    /**
    alpn:
    - h2
    - http/1.1
     */
    var alpn:Array<String> = arrayOf("h2", "http/1.1")
    @SerializedName("skip-cert-verify")
    var skipCert = false
}
