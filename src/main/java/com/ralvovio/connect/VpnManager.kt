/*
 * Singleton front end for a single ProxyConnector, which must be registered with setConnector
 * before the connection calls do anything. Settings are read and written straight through
 * ConnectConfig, and most setters raise a configChanged flag that consumeConfigChanged reads and
 * clears. connect checks that there is a current line, waits for the connector's isPrepared, then
 * asks VpnService for consent. If a consent screen is needed, it is launched with request code
 * 10010 and handleVpnPermissionResult resumes the flow. Otherwise startConnecting sets Connecting
 * and calls the connector's init. Line lists live in ConnectManager, where loadLines filters and
 * deduplicates them.
 */
package com.ralvovio.connect

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.SystemClock
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.Logger
import com.ralvovio.demo.PathProvider
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 代理管理器
 * 统一管理 ConnectConfig 和 ConnectManager 的调用
 */
object VpnManager {
    /**
     * Null until setConnector is called; until then forwarding calls return null, false or an
     * empty Observable.
     */
    private var connector: ProxyConnector? = null
    /**
     * Only stored and returned; nothing in this object reads it otherwise.
     */
    private var rulesUrl: String? = null
    /**
     * Set by the settings setters and cleared only by consumeConfigChanged or markConfigChanged;
     * setDirectDomains and the currentLine setter leave it alone.
     */
    private var configChanged = false

    fun setConnector(connector: ProxyConnector) {
        this.connector = connector
    }

    fun disconnect() {
        disconnectConnector()
    }

    /**
     * Its only effect is to clear ConnectManager's line list.
     */
    fun stopStatusTracking() {
        ConnectManager.clearLines()
    }

    fun onDestroy() {
        connector?.onDestroy()
    }

    fun isConnectedNow(): Boolean {
        // Comparing with true maps a missing connector to false.
        return connector?.isConnected == true
    }

    fun hasCurrentLine(): Boolean {
        return currentLine != null
    }

    fun sendMessage(context: Context, vararg params: Any) {
        // The varargs are spread unchanged into the connector's connect; with no connector this
        // does nothing.
        connector?.connect(context, *params)
    }

    fun measureLatency(line: Line): Observable<Long>? {
        return connector?.measureDelay(line)
    }

    fun loadLines(
        firstOptions: ConnectOptions?,
        secondaryOptions: ConnectOptions?
    ): Observable<MutableList<Line>> {
        // The Observable emits ConnectManager's whole line list after the new lines are merged in,
        // not just the new lines. It completes without emitting when there is no connector.
        return connector?.queryLines(firstOptions, secondaryOptions)?.map { lines ->
            filterUsefulLines(lines) ?: ArrayList()
        } ?: Observable.empty()
    }

    // ==================== 状态查询方法 ====================
    var isAutoReconnect: Boolean
        /**
         * 获取自动重连设置
         */
        get() = ConnectConfig.isIpv6Enabled()
        /**
         * 设置自动重连
         */
        set(autoConnect) {
            // Stored in ConnectConfig's IPv6 flag, the same flag
            // AbstractVpnConnection.isProxyActive reads.
            ConnectConfig.setIpv6Enabled(autoConnect)
            configChanged = true
        }

    var currentLine: Line?
        /**
         * 获取当前选中的线路
         */
        get() = ConnectManager.getCurrentLine()
        /**
         * 设置当前线路
         */
        set(line) {
            // Changing the line does not raise configChanged.
            ConnectManager.setCurrentLine(line)
        }

    /**
     * 获取所有线路
     */
    val lines: List<Line>?
        get() = ConnectManager.getAllLines()

    /**
     * 获取状态消息
     */
    val statusMessage: String?
        get() = ConnectManager.getCurrentLineName()

    /**
     * 获取分应用代理开关
     */
    val isProxyAppEnabled: Boolean
        get() = ConnectConfig.isProxyAppEnabled()

    /**
     * 设置分应用代理开关
     */
    fun setProxyAppEnabled(enabled: Boolean) {
        ConnectConfig.setProxyAppEnabled(enabled)
        configChanged = true
    }

    var proxyAppList: String
        /**
         * 获取保存的应用包名列表
         */
        get() = ConnectConfig.getProxyAppList()
        /**
         * 设置保存的应用包名列表
         */
        set(nodes) {
            ConnectConfig.setProxyAppList(nodes)
            configChanged = true
        }

    /**
     * 获取路由模式
     */
    fun getRoute(): ProxyMode {
        return ConnectConfig.getRoute()
    }

    fun setRoute(mode: ProxyMode) {
        ConnectConfig.setRoute(mode)
        configChanged = true
    }

    /**
     * 获取连接次数
     */
    val connectCount: Int
        get() = ConnectManager.getConnectCount()

    /**
     * 获取连接时长（毫秒）
     */
    val connectedDuration: Long
        get() {
            val connectTime = ConnectManager.getLastConnectTime()
            // A negative stored time counts as never connected and yields 0. Otherwise, with
            // elapsedRealtime 50000 and a connect time of 20000, the duration is 30000 ms, so the
            // stored time must come from the same clock.
            if (connectTime < 0) return 0
            return SystemClock.elapsedRealtime() - connectTime
        }

    /**
     * 获取状态文本
     */
    val statusText: String
        get() {
            val statusMessage = statusMessage
            // A null line name becomes an empty string.
            return statusMessage ?: ""
        }

    var isAllowLan: Boolean
        /**
         * 获取局域网共享开关
         */
        get() = ConnectConfig.isUdpEnabled()
        /**
         * 设置局域网共享开关
         */
        set(allowLan) {
            ConnectConfig.setUdpEnabled(allowLan)
            configChanged = true
        }

    /**
     * 保存应用列表（追加本应用），包名有变化时标记配置已变更
     */
    fun saveAppList(apps: List<AppInfo>?) {
        // A null list stores an empty string, and the proxyAppList setter raises configChanged.
        if (apps == null) {
            proxyAppList = ""
        } else {
            // Copies the input so the caller's list is not modified, then appends this app's own
            // entry; if no Context is available, that entry gets null values.
            val apps = apps.toMutableList()
            apps.add(
                AppInfo(
                    context?.getPackageManager(),
                    context?.getApplicationInfo(),
                    context?.getPackageName()
                )
            )
            // Joins package names with newlines and no trailing separator; for example, ["a.b",
            // "c.d"] plus this app's "x.y" gives "a.b\nc.d\nx.y".
            val packageList: String = StringBuilder().apply {
                for (i in apps.indices) {
                    if (i > 0) {
                        append("\n")
                    }
                    append(apps.get(i).getPackageName())
                }
            }.toString()

            // An unchanged list returns early, so configChanged is not raised.
            if (packageList == proxyAppList) return

            proxyAppList = packageList
            configChanged = true
        }
    }

    fun setDirectDomains(domains: Array<String>?) {
        // Forwarded to ConnectConfig without raising configChanged.
        ConnectConfig.setRoutingDirect(domains)
    }

    val installedApps: Observable<List<AppInfo>>
        /**
         * 获取已安装应用列表
         */
        get() {
            // toList emits one list only after every package has been mapped, and it emits an
            // empty list when no Context is available.
            return queryInternetApps().map<AppInfo> { packageInfo ->
                toAppInfo(
                    packageInfo
                )
            }.toList()
        }

    fun setRulesUrl(url: String?) {
        this.rulesUrl = url
    }

    /** The config's custom rule list (aclUrl). */
    fun getRulesUrl(): String? = rulesUrl

    fun markConfigChanged(changed: Boolean) {
        configChanged = changed
    }

    /**
     * Read-and-reset, so a second call returns false unless a setter has run in between.
     */
    fun consumeConfigChanged(): Boolean {
        val changed = configChanged
        configChanged = false
        return changed
    }

    fun connect(activity: Activity): Observable<Boolean> {
        // Without a current line, the Observable fails with IllegalAccessException before the
        // connector is consulted.
        if (!hasLine()) {
            return Observable.error<Boolean>(IllegalAccessException("Can not connect"))
        }
        // subscribeOn puts isPrepared on the io scheduler, and observeOn moves prepareVpn and
        // doOnNext onto the main thread. The value from isPrepared is ignored; each emission
        // triggers prepareVpn. The filter drops false, so when the consent screen opens nothing is
        // emitted and handleVpnPermissionResult continues the flow. With no connector the result
        // is just(false).
        return connector?.isPrepared()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.flatMap<Boolean> { Observable.just(prepareVpn(activity)) }
            ?.filter { permission -> passThrough(permission) }
            ?.subscribeOn(Schedulers.io())
            ?.doOnNext { connectorPrepared -> startConnector(connectorPrepared) }
            ?: Observable.just<Boolean>(false)
    }

    fun scheduleReconnect(activity: Activity) {
        // Disconnects first, then polls every 100 ms on the main thread until the connector
        // reports it is no longer connected.
        connector?.disconnect()
        // A one-element array lets the tick handler reach its own subscription, which is only
        // known after subscribe returns.
        val connect = arrayOfNulls<Subscription?>(1)
        // 每 100 毫秒检查一次，确认已断开后再重新连接
        connect[0] = Observable.interval(
            100,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tick ->
                onReconnectTick(
                    activity,
                    connect,
                    tick
                )
            }
            .subscribe()
    }

    private fun prepareVpn(activity: Activity): Boolean {
        // prepare returns an Intent when the user still has to grant consent and null when consent
        // already exists.
        val prepare = VpnService.prepare(activity)
        if (prepare != null) {
            // 10010: VPN 授权请求码
            activity.startActivityForResult(
                prepare,
                10010
            )
            return false
        } else {
            return true
        }
    }

    fun handleVpnPermissionResult(context: Context, requestCode: Int, resultCode: Int) {
        Logger.debug("VCM handlerVpnPermissionResult")
        // Results for any other request code are ignored. A denial resets the state to Idle with
        // an empty message.
        if (requestCode == 10010) {
            if (resultCode == Activity.RESULT_OK) {
                startConnecting()
            } else {
                ConnectManager.setState(context, VpnState.Idle, "")
                onVpnPermissionDenied()
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun queryInternetApps(): Observable<PackageInfo> {
        // Emits nothing when there is no Context, because echo passes the flag through as the
        // filter result.
        return Observable.just(context != null)
            .filter { available -> echo(available) }
            .flatMap { available -> listInstalledPackages(available) }
            .filter { packageInfo -> hasInternetPermission(packageInfo) }
    }

    private fun hasInternetPermission(packageInfo: PackageInfo): Boolean {
        val packageName = packageInfo.packageName
        val context: Context? = this.context
        val permissions = packageInfo.requestedPermissions
        // Excludes this app and keeps only packages whose requested permissions include INTERNET.
        return packageName != context?.getPackageName()
                && !CollectionUtil.isEmpty(permissions)
                && listOf(*permissions!!).contains(Manifest.permission.INTERNET)
    }

    private fun listInstalledPackages(available: Boolean): Observable<PackageInfo> {
        val packageManager = context?.packageManager
        // GET_PERMISSIONS is needed so requestedPermissions is filled in for the INTERNET check.
        return Observable.from(
            packageManager?.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        )
    }

    private fun toAppInfo(packageInfo: PackageInfo): AppInfo {
        val context: Context? = this.context
        return AppInfo(context?.packageManager, packageInfo.applicationInfo, packageInfo.packageName)
    }

    private fun startConnecting() {
        // Throws if PathProvider has no Context. The state is set to Connecting before init runs.
        ConnectManager.setState(context!!, VpnState.Connecting, "")
        connector?.init()
    }

    private fun startConnector(ready: Boolean) {
        // The ready value is ignored; any emission starts the connection.
        startConnecting()
    }

    private fun onReconnectTick(
        activity: Activity,
        connect: Array<Subscription?>,
        tick: Long?
    ) {
        val connector = connector
        if (connector == null || connector.isConnected || activity.isDestroyed) {
            // Polls on while the disconnect lands; stops with no connector or once the screen is destroyed
            if (connector == null || activity.isDestroyed) connect[0]?.unsubscribe()
            return
        }
        // Cancels the polling before reconnecting, so one poll sequence starts at most one
        // reconnect.
        val subscription = connect[0]
        if (subscription != null) {
            subscription.unsubscribe()
        }
        // This path calls init without VpnService.prepare, so it relies on consent granted
        // earlier; the prepared value is ignored.
        connector.isPrepared()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { prepared -> startConnectorOnReconnect(prepared) }
            .subscribe()
    }

    private fun startConnectorOnReconnect(ready: Boolean) {
        connector?.init()
    }

    fun disconnectConnector(): Unit? {
        // Returns null when no connector is set.
        return connector?.disconnect()
    }

    // ==================== 内部方法 ====================
    private fun filterUsefulLines(lines: List<Line>): MutableList<Line>? {
        val successLines: MutableList<Line> = ArrayList<Line>()

        for (line in lines) {
            val name: String = line.name
            // Drops lines with empty names and names containing any of the listed markers, which
            // appear in both simplified and traditional forms.
            val isUseful = name.length > 0 && !name.contains("剩余流量") && !name.contains("过期时间") && !name.contains(
                "網址"
            ) && !name.contains("剩餘流量") && !name.contains("過期時間")

            if (isUseful) {
                successLines.add(line)
            }
        }

        for (line in successLines) {
            addLineIfAbsent(line)
        }

        val allLines = this.lines
        // Returns ConnectManager's full list, including lines added earlier, or null if
        // ConnectManager has none.
        return if (allLines != null) allLines.toMutableList() else null
    }

    /**
     * A duplicate is a line with the same host, port, type and name. Passing false for
     * filterDuplicate adds the line without checking.
     */
    fun addLineIfAbsent(line: Line, filterDuplicate: Boolean = true) {
        var exists = false
        if (filterDuplicate) {
            val currentLines = lines
            if (currentLines != null) {
                for (current in currentLines) {
                    if (current.host == line.host
                        && current.port == line.port
                        && current.type.equals(line.type)
                        && current.name == line.name
                    ) {
                        exists = true
                    }
                }
            }
        }
        if (!exists) {
            ConnectManager.addLine(line)
        }
    }

    fun hasLine(): Boolean {
        return this.currentLine != null
    }

    private val context: Context?
        get() = PathProvider.getInstance().context

    private fun passThrough(value: Boolean): Boolean {
        // Identity function used as the filter predicate in connect.
        return value
    }

    private fun echo(value: Boolean): Boolean {
        // Identity function used as the filter predicate in queryInternetApps.
        return value
    }

    private fun onVpnPermissionDenied() {
        // 拒绝授权时暂无额外处理
    }
}
