package com.ralvovio.connect

/** RemoteConfigManager's name for the connection settings that VpnManager keeps. */
typealias ConnectionSettings = VpnManager
