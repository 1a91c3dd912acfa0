/*
 * Turns Clash subscriptions into the app's lines, writes the chosen lines into a Clash profile,
 * loads that profile into the core through ClashBridge and sets up the TUN VPN. queryLines
 * downloads each subscription's YAML and maps its proxies to Line objects, keeping each proxy's
 * Clash JSON in extra. writeProfile later puts those JSON objects back into a config with one
 * select group named by currentGroup. Profile loads and delay tests run on one coroutine scope.
 * measureOnProfile's mutex runs them one at a time, while the measuring flag and measureTasks let
 * single-line requests that arrive during a test share that test's result.
 */
package com.ralvovio.demo.clash

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.model.ClashLine
import com.github.kr328.clash.model.ClashLineSSAdapter
import com.github.kr328.clash.model.ClashLineTrojanAdapter
import com.github.kr328.clash.model.ClashLineV2Adapter
import com.github.kr328.clash.service.ArrayIds
import com.github.kr328.clash.service.DrawableIds
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.ralvovio.connect.AbstractVpnConnection
import com.ralvovio.connect.ConnectConfig
import com.ralvovio.connect.ConnectOptions
import com.ralvovio.connect.Line
import com.ralvovio.connect.NotificationConfig
import com.ralvovio.connect.NotificationDelegate
import com.ralvovio.connect.ProxyMode
import com.ralvovio.connect.VpnManager
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.Subscriber

/**
 * The app's connector: downloads the Clash subscriptions into Lines, writes the selected line's profile,
 * imports it into the core (ClashBridge) and runs the VPN through TunService.
 */
class Clash(private val context: Context) : AbstractVpnConnection() {

    /**
     * Holds which imported profile is active: clearProfile resets it to null and
     * ClashLoadProfileTask sets it to PROFILE_UUID.
     */
    class ServerStore {
        var activeProfile: UUID? = null
    }

    val serverStore = ServerStore()
    /**
     * The profile that writeProfile writes and ClashLoadProfileTask copies into the imported
     * directory.
     */
    val clashConfigPath: String = File(context.filesDir, "clash/config.yaml").path
    /**
     * Name of the only group in the written profile; the mode rules route to it and both measure
     * tasks test and query it by this name.
     */
    val currentGroup = "Proxy"

    /**
     * True while a single-line test runs. measureDelay sets it under synchronized(this);
     * ClashMeasureLineTask clears it once the test finishes, and measureDelay clears it on
     * failure. It is volatile so a clear made on a worker thread is seen by the next caller.
     */
    @Volatile
    var measuring = false
    /**
     * Subscribers parked during a running test, keyed by line name; a second request for the same
     * name replaces the first subscriber, which then gets no result.
     */
    val measureTasks: MutableMap<String, Subscriber<in Long>> = ConcurrentHashMap()

    /**
     * With a SupervisorJob, one failing task leaves the others running; onDestroy cancels the
     * children but keeps the scope itself usable.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val measureLock = Mutex()
    private val gson = Gson()
    /**
     * Keyed by the proxy's Clash type; parseLines skips proxies of any other type.
     */
    private val adapters: Map<String, TypeAdapter<out ClashLine>> =
        mapOf("ss" to ClashLineSSAdapter(), "trojan" to ClashLineTrojanAdapter(), "vmess" to ClashLineV2Adapter())

    /** The VPN's foreground notification. */
    val notifier: NotificationDelegate by lazy {
        // Built on first use; tapping the notification opens MainActivity.
        createNotification(context, object : NotificationConfig {
            override fun getSmallIcon() = DrawableIds.ic_logo_service
            override fun getAccentColor() = 0xFF3F51B5.toInt()
            override fun getNotificationId() = 10022
            override fun getContentIntent(): PendingIntent = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
            )
        })
    }

    init {
        // Each new instance overwrites the companion's current, so it points at the most recently
        // constructed connector.
        current = this
    }

    /**
     * ClashLoadProfileTask calls this first, so every load starts with no active profile and no
     * imported copy on disk.
     */
    fun clearProfile() {
        serverStore.activeProfile = null
        File(context.filesDir, "imported/$PROFILE_UUID").deleteRecursively()
    }

    override fun init() {
        context.startService(Intent(context, TunService::class.java))
    }

    /**
     * Options come before lastOptions. For each one, the urls are tried in order (main url, then
     * hosts, then spare url), skipping null or empty entries, and the first that downloads and
     * parses adds its lines. Only when no line was gathered and some attempt failed does it emit
     * an error. For example, if the main url times out and the first host yields 3 proxies, those
     * 3 are emitted and the error is ignored.
     */
    override fun queryLines(options: ConnectOptions?, lastOptions: ConnectOptions?): Observable<List<Line>> =
        Observable.create { emitter ->
            val lines = ArrayList<Line>()
            var error: Throwable? = null
            for (option in listOfNotNull(options, lastOptions)) {
                val urls = listOf(option.getUrl()) + option.hosts.orEmpty() + option.getSpareUrl()
                // One file per subscription type, so each download overwrites the previous one of
                // that type.
                val file = File(context.filesDir, "clash/subscription_${option.getType()}.yaml")
                file.parentFile?.mkdirs()
                for (url in urls.filterNot { it.isNullOrEmpty() }) {
                    try {
                        DownloadUtil.download(url!!, file.path).toBlocking().first()
                        lines += parseLines(file, option.getType())
                        // Stops at the first url that works for this option.
                        break
                    } catch (e: Exception) {
                        error = e
                    }
                }
            }
            if (lines.isEmpty() && error != null) {
                emitter.onError(error)
            } else {
                emitter.onNext(lines)
                emitter.onCompleted()
            }
        }

    /**
     * Entries of the YAML's proxies list that aren't maps, or whose type has no adapter, are
     * dropped; an empty document gives an empty list through the null check. Each proxy map is
     * turned into a Gson tree so the Clash adapter can read it, and the adapter's own JSON is
     * stored in extra for writeProfile.
     */
    private fun parseLines(file: File, lineType: Int): List<Line> {
        val config = Yaml().load<Map<String, Any?>>(file.readText())
        return (config?.get("proxies") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().mapNotNull { proxy ->
            val adapter = adapters[proxy["type"]] ?: return@mapNotNull null
            val clashLine = adapter.fromJsonTree(gson.toJsonTree(proxy))
            Line().apply {
                type = lineType
                name = clashLine.name
                host = clashLine.server
                port = clashLine.port
                // The password key is used if present, else uuid, else an empty string.
                password = proxy["password"]?.toString() ?: proxy["uuid"]?.toString() ?: ""
                encrypt = proxy["cipher"]?.toString()
                @Suppress("UNCHECKED_CAST")
                extra = (adapter as TypeAdapter<ClashLine>).toJson(clashLine)
            }
        }
    }

    /** Measures one line; lines asked for while a group test runs get its result. */
    override fun measureDelay(line: Line): Observable<Long> = Observable.create { emitter ->
        synchronized(this) {
            // The check and the set share the lock, so only one caller can start a test. Later
            // callers are parked and answered by ClashMeasureLineTask from that same test.
            if (measuring) {
                measureTasks[line.name] = emitter
                return@create
            }
            measuring = true
        }
        // The test runs off the caller's thread; on failure, measuring is cleared so the next
        // request starts its own test.
        scope.launch(Dispatchers.IO) {
            try {
                measureOnProfile(ClashMeasureLineTask(this@Clash, line.name, emitter))
            } catch (e: Exception) {
                measuring = false
                emitter.onError(e)
            }
        }
    }

    /** Measures every line of the group in one test: each line's delay by name, -1 for one that doesn't answer. */
    fun measureAll(): Observable<Map<String, Long>> = Observable.create { emitter ->
        scope.launch(Dispatchers.IO) {
            try {
                // measuring is left untouched, so a single-line request made meanwhile starts its
                // own test, which waits behind this one on measureLock.
                measureOnProfile(ClashMeasureAllTask(this@Clash, emitter))
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /** One measurement at a time (a profile load renews the lines that another one measures), waiting off the CPU pool. */
    private suspend fun measureOnProfile(measure: suspend (CoroutineScope) -> Unit) = measureLock.withLock {
        // A profile is written and loaded first only when disconnected; while connected, the
        // running profile is measured as it is. toBlocking waits on this IO thread while the lock
        // is held.
        if (!isConnected()) loadProfile().toBlocking().first()
        // coroutineScope waits for the coroutine that the task launches, so the lock is held until
        // that task has emitted its results.
        coroutineScope { measure(this) }
    }

    /**
     * Prepared means the profile loaded; a load failure reaches the subscriber as an error.
     */
    override fun isPrepared(): Observable<Boolean> = loadProfile().map { true }

    /**
     * Runs on the Default dispatcher and emits a single null before completing; any exception
     * thrown while writing or importing becomes onError.
     */
    private fun loadProfile(): Observable<Unit?> = Observable.create { emitter ->
        scope.launch {
            try {
                writeProfile()
                ClashLoadProfileTask(this@Clash, emitter).invoke(this)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /** The profile: every line, the selected one first in the group, the config's direct rules. */
    private fun writeProfile() {
        // The current line goes first so the select group starts on it. distinctBy keeps the first
        // of any same-named lines, so current "HK1" with lines [JP1, HK1] gives [HK1, JP1].
        val lines = (listOfNotNull(getCurrentLine()) + VpnManager.lines.orEmpty()).distinctBy { it.name }
        val config = JsonObject().apply {
            addProperty("mode", "rule")
            addProperty("allow-lan", isAllowLanEnabled())
            add("proxies", JsonArray().apply { lines.forEach { add(JsonParser.parseString(it.extra)) } })
            add("proxy-groups", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("name", currentGroup)
                    addProperty("type", "select")
                    add("proxies", JsonArray().apply { lines.forEach { add(it.name) } })
                })
            })
            add("rules", JsonArray().apply {
                // The config's direct domains come before the mode rules, because Clash uses the
                // first rule that matches; "domain:example.com" becomes
                // "DOMAIN,example.com,DIRECT".
                ConnectConfig.getRoutingDirect().forEach { add("DOMAIN," + it.removePrefix("domain:") + ",DIRECT") }
                modeRules().forEach { add(it) }
            })
        }
        // JSON text saved as config.yaml; JSON is also valid YAML for the core to read.
        File(clashConfigPath).apply { parentFile?.mkdirs() }.writeText(config.toString())
    }

    /** The route mode's rules: China's addresses direct or alone proxied, the GFW list's domains proxied, or the config's custom rules. */
    private fun modeRules(): List<String> = when (routeMode) {
        ProxyMode.BYPASS_CHN, ProxyMode.BYPASS_LAN_CHN -> listOf("GEOIP,CN,DIRECT", "MATCH,$currentGroup")
        ProxyMode.CHINALIST -> listOf("GEOIP,CN,$currentGroup", "MATCH,DIRECT")
        // One rule per list entry: entry "a.com" gives "DOMAIN-SUFFIX,a.com,Proxy".
        ProxyMode.GFWLIST -> context.resources.getStringArray(R.array.gfwlist).map { "DOMAIN-SUFFIX,$it,$currentGroup" } + "MATCH,DIRECT"
        ProxyMode.CUSTOM_RULES -> customRules() + "MATCH,$currentGroup"
        else -> listOf("MATCH,$currentGroup")
    }

    /** The config's rule list (aclUrl), a Clash rule a line. */
    private fun customRules(): List<String> {
        // With no rules url, no custom rules are added and the catch-all sends everything through
        // the group.
        val url = VpnManager.getRulesUrl() ?: return emptyList()
        val file = File(context.filesDir, "clash/rules.txt")
        // Blocks until the download finishes; a failure is thrown out of writeProfile and reaches
        // loadProfile's subscriber as an error.
        DownloadUtil.download(url, file.path).toBlocking().first()
        return file.readLines().filter { it.isNotBlank() }
    }

    /** The TUN device's settings: its address, the routes of the route mode and the per-app list. */
    fun configure(service: VpnService, builder: VpnService.Builder): VpnService.Builder {
        builder.setSession(getCurrentLine()?.name ?: "VPN").setMtu(9000)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addDnsServer(InetAddress.getByName("172.19.0.2"))
        if (routeMode == ProxyMode.BYPASS_LAN || routeMode == ProxyMode.BYPASS_LAN_CHN) {
            for (route in service.resources.getStringArray(ArrayIds.bypass_private_route)) {
                val (address, prefix) = route.split("/")
                builder.addRoute(InetAddress.getByName(address), prefix.toInt())
            }
        } else {
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
        }
        // With per-app proxying, only the listed packages use the VPN, and runCatching skips any
        // package the builder rejects, such as one that isn't installed. Otherwise every app
        // except this one goes through the tunnel.
        if (isProxyAppEnabled) {
            for (app in proxyAppList.split("\n").filter { it.isNotBlank() }) {
                runCatching { builder.addAllowedApplication(app) }
            }
        } else {
            builder.addDisallowedApplication(context.packageName)
        }
        return builder
    }

    fun onStateChanged(state: VpnState, message: String) {
        updateStatus(state, message)
    }

    override fun connect(context: Context, vararg params: Any?) {
    }

    /**
     * If TunService is running, reports Stopping and leaves the rest to stopTun; with none running
     * there is nothing to stop, so it reports Stopped at once.
     */
    override fun disconnect() {
        val service = TunService.running
        if (service != null) {
            updateStatus(VpnState.Stopping, "")
            service.stopTun()
        } else {
            updateStatus(VpnState.Stopped, "")
        }
    }

    /**
     * Parked subscribers are dropped without an answer and running tasks are cancelled.
     */
    override fun onDestroy() {
        measureTasks.clear()
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        /**
         * The single id under which every load is imported, so each load replaces the same
         * database record's directory.
         */
        val PROFILE_UUID: UUID = UUID.fromString("2b1ad4c0-5f2e-4d8a-9c1e-7a3d6b0e9f41")

        var current: Clash? = null
    }
}
