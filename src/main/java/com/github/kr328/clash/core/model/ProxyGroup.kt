package com.github.kr328.clash.core.model

/** A proxy group of the core and its proxies, each with its last measured delay (ms; -1 when none). */
class ProxyGroup(val name: String, val proxies: List<Proxy>)

class Proxy(val name: String, val delay: Int)
