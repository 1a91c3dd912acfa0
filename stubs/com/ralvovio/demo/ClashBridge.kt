// Stand-in for the Clash core (a native library that no registry serves). It imports a profile folder's
// config.yaml (its proxies and proxy groups), health-checks a group by the TCP connect time to each proxy's
// server:port (-1 when it doesn't answer), and answers a group's proxies with their last delays.
package com.ralvovio.demo

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

object ClashBridge {
    private class Node(val name: String, val server: String, val port: Int) {
        @Volatile
        var delay = -1
    }

    private var nodes = mapOf<String, Node>()
    private var groups = mapOf<String, List<String>>()

    fun importConfig(dir: File): Deferred<Unit> = CompletableDeferred(runCatching {
        val config = Yaml().load<Map<String, Any?>>(dir.resolve("config.yaml").readText())
        nodes = (config["proxies"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().associate {
            it["name"].toString() to Node(it["name"].toString(), it["server"].toString(), it["port"].toString().toInt())
        }
        groups = (config["proxy-groups"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().associate { group ->
            group["name"].toString() to (group["proxies"] as? List<*>).orEmpty().map { it.toString() }
        }
    }.getOrThrow())

    fun delayTestAsync(groupName: String): Deferred<Unit> = GlobalScope.async(Dispatchers.IO) {
        groups[groupName].orEmpty().mapNotNull { nodes[it] }.map { node ->
            async { node.delay = connectTime(node) }
        }.awaitAll()
        Unit
    }

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        val proxies = groups[name].orEmpty().mapNotNull { nodes[it] }.map { Proxy(it.name, it.delay) }
        return ProxyGroup(name, if (sort == ProxySort.Delay) proxies.sortedBy { it.delay } else proxies)
    }

    private fun connectTime(node: Node): Int = try {
        val start = System.currentTimeMillis()
        Socket().use { it.connect(InetSocketAddress(node.server, node.port), 5000) }
        (System.currentTimeMillis() - start).toInt()
    } catch (e: Exception) {
        -1
    }
}
