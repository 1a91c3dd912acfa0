/*
 * Mutable base record of the fields shared by every proxy line, with udp defaulting to true.
 */
package com.github.kr328.clash.model

open class ClashLine {

    var name =""
    var type = ""
    var server =""
    var port = 0
    var udp = true
}
