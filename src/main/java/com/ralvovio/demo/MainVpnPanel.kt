/*
 * Binds the VPN section of the main screen to VpnManager and keeps the screen in step with it.
 * Construction wires the buttons, route spinner and switches, draws the lines already known, and
 * registers on RxBus so that posted state changes and connect failures update the label, the
 * button text or a toast. lines holds the shown list, and showLines redraws it in full after each
 * selection, latency result or successful fetch. The owning activity must forward onActivityResult
 * for the VPN permission and call onDestroy to leave the bus.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.ralvovio.connect.Line
import com.ralvovio.connect.ProxyMode
import com.ralvovio.connect.VpnManager
import com.ralvovio.connect.VpnState
import com.ralvovio.demo.clash.Clash
import com.ralvovio.demo.ui.ProxyAppActivity
import com.ralvovio.demo.utils.adv.AdRoute
import com.ralvovio.demo.utils.adv.AdmobProviders
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.LineListViewModel
import rx.android.schedulers.AndroidSchedulers

/** The main screen's VPN controls (layout main_vpn): lines, latency, connect, per-app proxy, route and toggles. */
class MainVpnPanel(private val activity: AppCompatActivity) {
    private val lineList = LineListViewModel(activity.application)
    private val state = activity.findViewById<TextView>(R.id.vpn_state)
    private val connect = activity.findViewById<Button>(R.id.vpn_connect)
    private val rows = activity.findViewById<LinearLayout>(R.id.vpn_lines)
    private var lines: List<Line> = VpnManager.lines.orEmpty()

    init {
        RxBus.get().register(this)
        lineList.observerData(activity, Observer { if (it is Resource.Success) showLines(it.data.orEmpty()) })
        // The rows are cleared first so a stale list is not shown while the fetch runs; the
        // observer redraws only on a successful result.
        activity.findViewById<Button>(R.id.vpn_load).setOnClickListener { showLines(emptyList()); lineList.list() }
        activity.findViewById<Button>(R.id.vpn_test).setOnClickListener { measureAll() }
        activity.findViewById<Button>(R.id.vpn_apps).setOnClickListener {
            activity.startActivity(Intent(activity, ProxyAppActivity::class.java))
        }
        connect.setOnClickListener {
            if (VpnManager.isConnectedNow()) {
                VpnManager.disconnect()
            } else {
                // Only failures are handled here, and the toast shows one message when a line is
                // chosen and another when none is.
                AdmobProviders.showInterstitial(activity, AdRoute.Connect)
                VpnManager.connect(activity).subscribe({}, {
                    Toast.makeText(activity, if (VpnManager.hasLine()) R.string.error_connect_vpn else R.string.vpn_no_line, Toast.LENGTH_SHORT).show()
                })
            }
        }
        val route = activity.findViewById<Spinner>(R.id.vpn_route)
        route.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, ProxyMode.values().map { it.value })
        route.setSelection(VpnManager.getRoute().ordinal)
        route.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Callbacks for the position already in use, such as the one from the spinner's
                // first layout, fail this check. Only a real change saves the route and may
                // reconnect, and positions follow the order of ProxyMode.values().
                if (ProxyMode.values()[position] != VpnManager.getRoute()) {
                    VpnManager.setRoute(ProxyMode.values()[position])
                    reconnectIfChanged()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        activity.findViewById<Switch>(R.id.vpn_allow_lan).apply {
            isChecked = VpnManager.isAllowLan
            setOnCheckedChangeListener { _, checked -> VpnManager.isAllowLan = checked; reconnectIfChanged() }
        }
        activity.findViewById<Switch>(R.id.vpn_auto_reconnect).apply {
            isChecked = VpnManager.isAutoReconnect
            setOnCheckedChangeListener { _, checked -> VpnManager.isAutoReconnect = checked }
        }
        showLines(lines)
        onStateChanged(if (VpnManager.isConnectedNow()) VpnState.Connected else VpnState.Idle)
    }

    private fun reconnectIfChanged() {
        // consumeConfigChanged runs first on every call, ahead of the short-circuiting connection
        // checks. A reconnect is scheduled only if it returns true, the VPN is up and
        // auto-reconnect is on.
        if (VpnManager.consumeConfigChanged() && VpnManager.isConnectedNow() && VpnManager.isAutoReconnect) {
            VpnManager.scheduleReconnect(activity)
        }
    }

    /**
     * Each row shows the flag, the display name and the last ping. A row is marked selected when
     * its line equals VpnManager.currentLine, selects its line on tap and measures its latency on
     * long press.
     */
    private fun showLines(list: List<Line>) {
        lines = list
        rows.removeAllViews()
        for (line in list) {
            rows.addView(TextView(activity).apply {
                setCompoundDrawablesWithIntrinsicBounds(getFlagResId(line), 0, 0, 0)
                text = activity.getString(R.string.vpn_line_row, getDisplayName(line), line.ping)
                isSelected = line == VpnManager.currentLine
                setPadding(0, 16, 0, 16)
                setOnClickListener {
                    VpnManager.currentLine = line
                    showLines(lines)
                    // The label is refreshed for the new line, showing Connected while the VPN is
                    // up and Idle otherwise.
                    onStateChanged(VpnState.Idle.takeUnless { VpnManager.isConnectedNow() } ?: VpnState.Connected)
                }
                setOnLongClickListener { measure(line); true }
            })
        }
    }

    private fun measure(line: Line) {
        // Results land on the main thread, a failure stores -1, and both paths redraw. When
        // measureLatency returns a null Observable, nothing is measured.
        VpnManager.measureLatency(line)?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ line.ping = it; showLines(lines) }, { line.ping = -1; showLines(lines) })
    }

    /** All lines in one group test. */
    private fun measureAll() {
        // Each line takes its delay by name from the result map, or -1 when the map has no entry
        // for it or the test fails: with {A: 80}, line A shows 80 and B shows -1. Nothing runs
        // when Clash.current is null.
        Clash.current?.measureAll()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ delays -> lines.forEach { it.ping = delays[it.name] ?: -1 }; showLines(lines) },
                { lines.forEach { it.ping = -1 }; showLines(lines) })
    }

    @Subscribe(tags = [Tag("vpn_state_changed")])
    fun onStateChanged(newState: VpnState) {
        // The label is the state name, a space, then the current line's display name, with nothing
        // after the space when no line is chosen.
        state.text = newState.name + " " + (VpnManager.currentLine?.let { getDisplayName(it) } ?: "")
        connect.setText(if (newState == VpnState.Connected) R.string.vpn_disconnect else R.string.vpn_connect)
    }

    @Subscribe(tags = [Tag("vpn_connect_failed")])
    fun onConnectFailed(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        VpnManager.handleVpnPermissionResult(activity, requestCode, resultCode)
    }

    fun onDestroy() {
        RxBus.get().unregister(this)
    }
}
