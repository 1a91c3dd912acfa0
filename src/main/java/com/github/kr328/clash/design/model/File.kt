/*
 * Immutable value describing one file or directory entry, keyed by id.
 */
package com.github.kr328.clash.design.model

data class File (
    val id:   String,
    val name: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory:  Boolean
)
