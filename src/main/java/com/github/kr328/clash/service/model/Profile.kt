/*
 * The three kinds a profile can be: a file, a URL, or external.
 */
package com.github.kr328.clash.service.model

object Profile {
    enum class Type { File, Url, External }
}
