/*
 * Adds password and cipher to the base record; the Trojan line inherits both.
 */
package com.github.kr328.clash.model

open class ClashLineSS : ClashLine() {

    var password  = ""
    var cipher  = ""
}
