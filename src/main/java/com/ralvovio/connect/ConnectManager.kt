/*
 * Tracks the VPN session. The current state and connection count live only in fields. The last
 * connect time and the current line go to a key-value store under transformed keys, with the line
 * also stored as encrypted JSON. Saved lines go to the Room database through LineDatabase. The
 * private state field is assigned only in setState, which also posts RxBus events for listeners.
 */
package com.ralvovio.connect

import android.content.Context
import android.os.SystemClock
import com.hwangjr.rxbus.RxBus
import com.ralvovio.demo.CipherUtils
import com.ralvovio.demo.CollectionUtil
import com.ralvovio.demo.JsonParser
import com.ralvovio.demo.KeyValueStore
import com.ralvovio.demo.SecureCodec

object ConnectManager {

    private val keeper = KeyValueStore("_connect_keeper")

    /**
     * Counts transitions into Connected since the process started; it is not persisted and nothing
     * here resets it.
     */
    private var connectCount = 0

    private var state = VpnState.Idle

    /**
     * Both the lookup key and the stored value are transformed, so a key must go through
     * encrypted() the same way on write and on read.
     */
    private fun readSecret(key: String): String? =
        SecureCodec.getInstance().decrypt(keeper.getString(key.encrypted()))

    private fun getLong(key: String, default: Long) =
        keeper.getLong(key.encrypted(), default)

    // Store keys are transformed before they are used
    private fun String.encrypted() = CipherUtils.encrypt(this)
    private fun putLong(key: String, value: Long?) {
        keeper.putLong(key.encrypted(), value)
    }

    private fun putSecret(key: String, value: String?) {
        keeper.putString(key.encrypted(), SecureCodec.getInstance().encrypt(value))
    }

    fun clearLines() {
        LineDatabase.dao().clear()
    }

    fun getConnectCount() = connectCount

    fun getState(): VpnState {
        return state
    }

    /**
     * -1 means no connection time is recorded; resetLastConnectTime writes the same sentinel.
     */
    fun getLastConnectTime() = getLong("last_conn", -1)

    fun markConnectTime() {
        // elapsedRealtime counts from device boot, so a stored value cannot be compared with a
        // reading taken after a reboot.
        setLastConnectTime(SystemClock.elapsedRealtime())
    }

    fun setLastConnectTime(time: Long) {
        putLong("last_conn", time)
    }

    fun resetLastConnectTime() {
        setLastConnectTime(-1)
    }

    fun getCurrentLine(): Line? {
        return JsonParser.fromJson(readSecret("_line"), Line::class.java)
    }

    fun setCurrentLine(line: Line?) {
        putSecret("_line", JsonParser.toJson(line))
    }

    fun addLine(line: Line) {
        LineDatabase.dao().insert(line)
    }

    fun getAllLines(): List<Line>? {
        return LineDatabase.dao().getAll()
    }

    fun setState(context: Context, newState: VpnState, reason: String) {
        this.state = newState
        // The generic change event is posted before the specific ones, so a subscriber to both
        // sees vpn_state_changed first.
        RxBus.get().post("vpn_state_changed", newState)
        when (newState) {
            VpnState.Connected -> {
                connectCount++
                RxBus.get().post("vpn_connected", "success")
            }

            VpnState.Stopped -> {
                // A Stopped state with an empty reason counts as a normal stop and posts nothing.
                // Any non-empty reason posts the localized connect-failure message.
                if (!CollectionUtil.isEmpty(reason)) {
                    RxBus.get().post("vpn_connect_failed", context.getString(StringRes.error_connect_vpn))
                }
            }

            else -> {
            }
        }
    }

    fun getCurrentLineName(): String? {
        return getCurrentLine()?.name
    }

}
