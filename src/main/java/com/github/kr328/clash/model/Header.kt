/*
 * Holds the Host header; toString renders it as a one-key JSON object for WsOpts.
 */
package com.github.kr328.clash.model

import com.google.gson.annotations.SerializedName

class Header{

    @SerializedName("Host")
    var host: String = ""

    override fun toString(): String {
        return "{\"Host\":\"$host\"}"
    }
}
