package com.ralvovio.presentation.remote

import com.ralvovio.demo.AdLoadResult
import com.ralvovio.presentation.bean.Config

internal object ConfigFunction : (AdLoadResult<String>) -> AdLoadResult<Config> {
    override fun invoke(u: AdLoadResult<String>): AdLoadResult<Config> {
        return RemoteConfigManager.parseAndApplyConfig(u)
    }
}
