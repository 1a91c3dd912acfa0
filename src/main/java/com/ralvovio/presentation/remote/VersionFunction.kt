package com.ralvovio.presentation.remote

import com.ralvovio.demo.AdLoadResult
import com.ralvovio.presentation.bean.Version

internal object VersionFunction : (AdLoadResult<String>) -> AdLoadResult<Version> {
    override fun invoke(u: AdLoadResult<String>): AdLoadResult<Version> {
        return RemoteConfigManager.parseVersionAsync(u)
    }
}
