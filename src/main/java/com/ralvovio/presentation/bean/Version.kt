/*
 * Fields of the latest app version as the panel reports them.
 */
package com.ralvovio.presentation.bean

/** The latest app version. */
class Version {
    var versionCode = 0
    var versionName: String? = null
    var url: String? = null
    var content: String? = null
    var force = 0
}
