package com.ralvovio.demo.clash

import android.os.Build
import com.github.kr328.clash.service.clash.module.OooO

private suspend fun TunService.applyUnderlyingNetwork(state: OooO.OooO00o): Boolean {
    // setUnderlyingNetworks needs API 22; null lets the system choose the network.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        setUnderlyingNetworks(state.OooO00o()?.let { arrayOf(it) })
    }
    return false
}
