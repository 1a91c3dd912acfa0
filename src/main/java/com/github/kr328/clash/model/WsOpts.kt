/*
 * Path and optional headers, whose toString builds the JSON that the V2 adapter writes raw under
 * ws-opts.
 */
package com.github.kr328.clash.model

import com.ralvovio.demo.StringUtils

class WsOpts{
    var path = "/"


    var headers: Header? = null

    override fun toString(): String {
        // Copying the property to a local lets the null check smart-cast it, which a mutable
        // property would not allow.
        val headers = this.headers
        // Headers with a blank host are dropped, so host "" with the default path yields
        // {"path":"/"}.
        return if (headers == null || StringUtils.isBlank(headers.host)){
            "{\"path\":\"$path\"}"
        } else{
            "{\"path\":\"$path\",\"headers\":$headers}"
        }
    }
}
