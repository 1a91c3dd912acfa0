/*
 * Base for proxy connectors that keeps no state of its own and reads connection state, the current
 * line and user settings from the ConnectManager and ConnectConfig singletons. Subclasses call
 * updateStatus to publish state changes, build notifications through createNotification, and take
 * the application Context from PathProvider.
 */
package com.ralvovio.connect

import android.content.Context
import com.ralvovio.demo.PathProvider

abstract class AbstractVpnConnection : ProxyConnector {

    /**
     * True only while ConnectManager's stored state is exactly VpnState.Connected; Connecting or
     * any other state counts as not connected.
     */
    override fun isConnected(): Boolean = ConnectManager.getState() == VpnState.Connected

    protected fun getCurrentLine(): Line? {
        return ConnectManager.getCurrentLine()
    }

    protected open fun updateStatus(state: VpnState, message: String) {
        ConnectManager.setState(appContext, state, message)
    }

    protected fun isProxyActive(): Boolean {
        // Reads the same ConnectConfig flag that VpnManager exposes as isAutoReconnect.
        return ConnectConfig.isIpv6Enabled()
    }

    protected val routeMode: ProxyMode
        get() = ConnectConfig.getRoute()

    /**
     * 是否开启局域网共享
     */
    protected fun isAllowLanEnabled(): Boolean {
        // Backed by ConnectConfig's UDP flag, the same flag VpnManager.isAllowLan reads and
        // writes.
        return ConnectConfig.isUdpEnabled()
    }

    protected val proxyAppList: String
        /**
         * 获取保存的应用包名列表
         */
        get() = ConnectConfig.getProxyAppList()

    protected val isProxyAppEnabled: Boolean
        /**
         * 是否已配置
         */
        get() = ConnectConfig.isProxyAppEnabled()

    /**
     * 创建 VPN 通知管理器
     */
    protected fun createNotification(
        context: Context,
        result: NotificationConfig
    ): NotificationDelegate {
        // NotificationDelegate is abstract with a protected constructor, so an empty anonymous
        // subclass is the way to get an instance here.
        return object : NotificationDelegate(context, result) {}
    }

    protected val appContext: Context
        /**
         * 获取全局 Context
         */
        get() = PathProvider.getInstance().context
}
