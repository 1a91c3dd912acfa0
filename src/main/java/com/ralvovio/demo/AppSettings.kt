package com.ralvovio.demo

import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.remote.RemoteConfigManager

/** App-wide settings. */
class AppSettings private constructor() {
    /** Failed connections to the API host before the hosts are checked again. */
    fun getHostCheckThreshold(): Int = 3

    companion object {
        private val instance = AppSettings()
        @JvmStatic fun getInstance(): AppSettings = instance
    }
}

/** The user's settings. */
class UserSettings private constructor() {
    fun isAutoSignIn(): Boolean = LoginPrefs.instance.isAutoSignEnabled

    companion object {
        @JvmStatic
        val instance = UserSettings()
    }
}

/** Defaults used before the remote config is saved. */
object FeatureDefaults {
    const val CODE_REGISTER = false
}

/** Switches that follow the remote config. */
object FeatureFlags {
    /** An e-mailed code is needed to register and to reset a password. */
    val codeRequired: Boolean
        get() = RemoteConfigManager.isCodeRegister
}

/** The latest app version that the config hosts answered. */
class VersionHolder private constructor() {
    private var version: Version? = null
    fun setVersion(version: Version) { this.version = version }
    fun getVersion(): Version? = version

    companion object {
        private val instance = VersionHolder()
        @JvmStatic fun getInstance(): VersionHolder = instance
    }
}
