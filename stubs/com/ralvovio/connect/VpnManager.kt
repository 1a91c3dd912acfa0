package com.ralvovio.connect

// INTERIM (i4), not a stand-in: only the two setters RemoteConfigManager calls, so that the data layer builds while
// com/ralvovio/connect is still in build.excludes. Delete this file when src/main/java/com/ralvovio/connect builds.
object VpnManager {
    fun setAllowedApps(apps: Array<String>?) {}
    fun setLastNodeKey(key: String?) {}
}
