package com.ralvovio.demo

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hwangjr.rxbus.RxBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** The signed-in session: the panel's cookie and the last user info it answered. */
class SessionManager private constructor() {

    class SubLink(val clash: String?)

    private val store: KeyValueStore
        get() = KeyValueStore("_session")

    private val info: JSONObject
        get() = JSON.parseObject(getString("user", "")) ?: JSONObject()

    val cookie: String?
        get() = getString("cookie", null)

    val isLoggedIn: Boolean
        get() = !cookie.isNullOrEmpty()

    val deviceId: String
        get() = getString("device_id", null) ?: UUID.randomUUID().toString().also { store.putString("device_id", it) }

    val hasSavedCredentials: Boolean
        get() = LoginPrefs.instance.hasAccount() && LoginPrefs.instance.password.isNotEmpty()

    val subLink: SubLink?
        get() = info.getString("subscribe_url")?.let { SubLink(it) }

    val userId: String?
        get() = info.getString("id")

    val balance: String
        get() = money(info.getIntValue("balance"))

    fun id(): String? = userId
    fun email(): String? = info.getString("email")
    fun user(): String? = info.getString("name")
    fun avatar(): String? = info.getString("avatar")
    fun commission(): String = money(info.getIntValue("commission_balance"))
    fun devices(): Int = info.getIntValue("device_limit")
    fun expire(): String = info.getLong("expired_at")?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(it)) } ?: ""

    /** The plan's traffic in bytes: [0] allowed, [1] used. */
    fun transfer(): LongArray = longArrayOf(info.getLongValue("transfer_enable"), info.getLongValue("u") + info.getLongValue("d"))

    fun getString(key: String, default: String?): String? = store.getString(key, null) ?: default

    fun signIn(cookie: String) {
        store.putString("cookie", cookie)
    }

    /** Keeps the user info answer; its plan is kept apart under "tup". The first one of a session tells the screens who signed in. */
    fun saveInfo(user: JSONObject) {
        val first = getString("user", null) == null
        store.putString("user", user.toJSONString())
        store.putString("tup", user.getJSONObject("plan")?.toJSONString())
        if (first) RxBus.get().post("sign_in_status_changed", SignStatus.User)
    }

    fun logout() {
        store.putString("cookie", null)
        store.putString("user", null)
        store.putString("tup", null)
        QrcodeProvider.get().shareUrl = null
        RxBus.get().post("sign_in_status_changed", SignStatus.Guest)
    }

    /** The panel refused the session: it is ended. */
    fun handleAuthFailure() = logout()

    /** The session expired: it is ended, the saved credentials stay for a new sign-in. */
    fun handleAuthExpired() = logout()

    private fun money(cents: Int) = String.format(Locale.US, "%.2f", cents / 100.0)

    companion object {
        @JvmStatic
        val instance = SessionManager()
    }
}
