package com.github.kr328.clash.service.clash.module

import android.net.Network

/** The network-change module; NetworkChanged is its event: the network that the VPN now runs over. */
class NetworkChangeModule {
    class NetworkChanged(val network: Network?)
}
