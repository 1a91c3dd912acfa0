package com.github.kr328.clash.service.clash.module

import android.net.Network

/** The network-change module; OooO00o is its event: the network that the VPN now runs over. */
class OooO {
    class OooO00o(private val network: Network?) {
        fun OooO00o(): Network? = network
    }
}
