package com.ralvovio.presentation.remote

import com.ralvovio.demo.AdLoadResult
import com.ralvovio.presentation.entity.HostEntity

internal object HostUrlFunction : (HostEntity) -> AdLoadResult<String> {
    override fun invoke(entity: HostEntity): AdLoadResult<String> {
        return RemoteConfigManager.buildConfigUrl(entity)
    }
}
