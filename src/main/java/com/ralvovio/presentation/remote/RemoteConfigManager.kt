/*
 * Fetches remote JSON config and version info from two fixed source hosts, chooses a backend host,
 * downloads proxy lists and keeps config fields in a key-value store. loadConfig and loadVersion
 * share one pipeline: loadHostEntities supplies the sources, mapHosts turns each into a GET
 * request through fetchTextAsync, raceHosts keeps the first answer within 15 seconds, and the text
 * is then parsed and saved. The chosen backend host is stored under "_h" and posted on RxBus as
 * "host_changed". Every getter reads the same lazily created store, so it returns what the last
 * applied config wrote, or a fallback.
 */
package com.ralvovio.presentation.remote

import android.text.TextUtils
import com.hwangjr.rxbus.RxBus
import com.ralvovio.common.cache.DiskCache
import com.ralvovio.connect.VpnManager
import com.ralvovio.demo.AppSettings
import com.ralvovio.demo.CommonUtils
import com.ralvovio.demo.FeatureDefaults
import com.ralvovio.demo.HostPinger
import com.ralvovio.demo.HttpClientProvider
import com.ralvovio.demo.JsonParser
import com.ralvovio.demo.KeyEncoder
import com.ralvovio.demo.KeyValueStore
import com.ralvovio.demo.Logger
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.StringUtils
import com.ralvovio.demo.ValueCipher
import com.ralvovio.demo.VersionHolder
import com.ralvovio.demo.WorkSchedulers
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.entity.HostEntity
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.io.readBytes
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

object RemoteConfigManager {

    /**
     * Backing field for configStoreInstance; it stays null until the first read or write.
     */
    private var configStore: KeyValueStore? = null
    private val encodedTextOne =
        ValueCipher.decode("2E232614477C496B354A32012F40464A2B4E370811074A2C104D1D03067819085A154D204E1629111D2D55455716364E4C5D352321")

    private val encodedTextTwo =
        ValueCipher.decode("2E232614477C496B354A32082B0C0B46290C683B141F50070B0A1B010D3113001B0145304E092915462546194B1C371557")


    /**
     * Returns a constant true that does not depend on any stored config.
     */
    fun isEnabled(): Boolean {
        return true
    }

    // Pick best available host
    fun pickHost(): Observable<String> {
        // With exactly one stored host, that host is used without pinging. With zero or several
        // hosts, pickFastestHost decides. A null list counts as size 0. For example, "_hl" holding
        // "a,b" gives two entries and starts a ping race.
        val hl = hostList
        return if (hl?.size ?: 0 == 1) {
            Observable.just(hostList!![0])
                .doOnNext { HostChangedAction(it) }
        } else
            pickFastestHost(hostList)
    }

    /**
     * Side effect of the single-host path: it logs, saves the host under "_h" and posts it to
     * "host_changed" subscribers.
     */
    private object HostChangedAction : (String) -> Unit {
        override fun invoke(host: String) {
            Logger.log("rcm h success")
            setHost(host)
            RxBus.get().post("host_changed", host)
        }
    }

    /**
     * Same as HostChangedAction without the log line; it runs on whatever pickFastestHost selects.
     */
    private object FastestHostAction : (String) -> Unit {
        override fun invoke(host: String) {
            setHost(host)
            RxBus.get().post("host_changed", host)
        }
    }

    // Get latest config
    fun loadConfig(): Observable<Config> {
        // The sources come from the fixed list in loadHostEntities, not from the stored host list.
        val hostObservable = loadHostEntities()

        return fetchConfigFromHosts(hostObservable)
    }

    /**
     * These adapter objects let mapHosts take the config-specific URL step and parse step as plain
     * function values.
     */
    private object HostUrlFunction : (HostEntity) -> Observable<String> {
        override fun invoke(host: HostEntity): Observable<String> {
            return buildConfigUrl(host)
        }
    }

    /**
     * Adds a slash before the path only when the host lacks a trailing one, so the joined URL
     * never has a doubled or missing separator.
     */
    internal fun buildConfigUrl(host: HostEntity): Observable<String> {
        val url =
            host.host + if (host.host.endsWith("/")) "client/api/v1/config" else "/client/api/v1/config"
        return fetchTextAsync(url)
    }

    private object ConfigFunction : (Observable<String>) -> Observable<Config> {
        override fun invoke(text: Observable<String>): Observable<Config> {
            return parseAndApplyConfig(text)
        }
    }

    private fun parseConfig(json: String): Config {
        return JsonParser.fromJson(json, Config::class.java)
    }

    /**
     * Nothing runs until subscription. A parse failure in JsonParser arrives as onError, and
     * saving happens only after a successful parse.
     */
    internal fun parseAndApplyConfig(text: Observable<String>): Observable<Config> {
        return text
            .map { parseConfig(it) }
            .map { applyConfig(it) }
    }

    /**
     * Saves every field, then returns the same instance so it can stay in the map chain.
     */
    private fun applyConfig(config: Config): Config {
        saveConfig(config)
        return config
    }

    private fun fetchConfigFromHosts(hosts: Observable<List<HostEntity>>): Observable<Config> {
        return mapHosts(
            hosts,
            HostUrlFunction,
            ConfigFunction
        )
    }

    /**
     * Each emitted host list becomes one race of requests. T is Config or Version, depending on
     * resultFunction. loadHostEntities emits a single list, so each call makes one race.
     */
    private fun <T> mapHosts(
        hosts: Observable<List<HostEntity>>,
        hostUrlFunction: (HostEntity) -> Observable<String>,
        resultFunction: (Observable<String>) -> Observable<T>
    ): Observable<T> {
        return hosts.flatMap { hostList ->
            val urlList = hostList.map { hostUrlFunction(it) }
            resultFunction(raceHosts(urlList))
        }
    }

    // Get latest version info

    fun loadVersion(): Observable<Version> {
        // Network work subscribes on WorkSchedulers.io() and results are delivered on the Android
        // main thread. loadConfig sets no schedulers, so its caller has to.
        return fetchVersionFromHosts(loadHostEntities())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(WorkSchedulers.io())
    }

    private object VersionUrlMapper : (HostEntity) -> Observable<String> {
        override fun invoke(host: HostEntity): Observable<String> {
            return buildVersionUrl(host)
        }
    }

    private object VersionFunction : (Observable<String>) -> Observable<Version> {
        override fun invoke(text: Observable<String>): Observable<Version> {
            return parseVersionAsync(text)
        }
    }

    /**
     * Uses the same slash rule as buildConfigUrl, with the version path.
     */
    private fun buildVersionUrl(host: HostEntity): Observable<String> {
        val url =
            host.host + if (host.host.endsWith("/")) "client/api/v1/version" else "/client/api/v1/version"
        return fetchTextAsync(url)
    }

    private fun parseVersion(json: String): Version {
        return JsonParser.fromJson(json, Version::class.java)
    }

    /**
     * Puts the version into the VersionHolder singleton before passing it downstream.
     */
    private fun saveVersion(version: Version): Version {
        VersionHolder.getInstance().setVersion(version)
        return version
    }

    private fun fetchVersionFromHosts(hosts: Observable<List<HostEntity>>): Observable<Version> {
        return mapHosts(
            hosts,
            VersionUrlMapper,
            VersionFunction
        )
    }

    /**
     * Parses, then saves. A malformed body ends the stream with an error and leaves VersionHolder
     * untouched.
     */
    internal fun parseVersionAsync(text: Observable<String>): Observable<Version> {
        return text
            .map { parseVersion(it) }
            .map { saveVersion(it) }
    }

    /**
     * Observable.create defers the request until subscription, and every new subscription sends a
     * new request.
     */
    private fun fetchTextAsync(url: String): Observable<String> {
        return Observable.create<String> { fetchText(url, it) }
    }

    /**
     * Builds a fresh client for each request with RemoteHttpConfig's interceptor. enqueue runs the
     * call asynchronously, so emissions arrive on OkHttp's callback thread.
     */
    private fun fetchText(url: String, emitter: Subscriber<in String>) {
        val call = HttpClientProvider.newBuilder()
            .addInterceptor(RemoteHttpConfig.interceptor())
            .build()
            .newCall(
                Request.Builder()
                    .url(url)
                    .get()
                    .build()
            )

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                emitter.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // Only a 200 with a non-empty body counts as success. Any other code, or an
                    // empty body, falls through to the error below.
                    if (response.code() == 200) {
                        // string() reads the whole body and closes it, so the success path needs
                        // no close call.
                        val body = response.body()!!.string()
                        if (!body.isNullOrEmpty()) {
                            emitter.onNext(body)
                            emitter.onCompleted()
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The return keeps the code from falling through to a second terminal event
                    // below.
                    emitter.onError(e)
                    return
                }

                // Closes responses that were not consumed, then reports the failure as a
                // NullPointerException so that raceHosts drops this host.
                response.close()
                emitter.onError(NullPointerException())
            }
        })
    }

    private fun loadHostEntities(): Observable<List<HostEntity>> {
        // Two fixed source hosts, split from one comma-separated string; their order does not
        // matter because the requests race.
        val hosts = "https://source-one.example/raw/,https://source-two.example/pl/".split(",")
        return Observable.just(hosts.map { HostEntity(it) })
    }

    // Get proxy list
    fun loadProxyList(): Observable<List<String>> {
        // Both lists download at the same time. merge emits each list as it arrives, so a
        // subscriber gets up to two emissions, and an error from either source ends the whole
        // stream.
        val primary = downloadTextAsync("https://lists-one.example/proxy.txt")
        val secondary =
            downloadTextAsync("https://lists-two.example/proxy.txt")
        return Observable.merge(primary, secondary)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(WorkSchedulers.background())
    }

    private fun downloadTextAsync(url: String): Observable<List<String>> {
        return Observable.create<List<String>> { emitter ->
            try {
                // readBytes blocks, so this relies on the background scheduler that loadProxyList
                // sets.
                val response = URL(url).readBytes()
                val text = String(response, Charsets.UTF_8)
                // lines() splits on any line terminator and keeps blank lines.
                emitter.onNext(text.lines())
                emitter.onCompleted()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    // Check availability and use the fastest host
    private fun pickFastestHost(hosts: List<String>?): Observable<String> {
        // Pings every host at once. A ping that fails becomes delay -1 and is dropped by the
        // filter. take(1) keeps the first ping to finish, so the winner is decided by arrival
        // order, not by comparing delays. If every ping fails, or the list is empty, the fixed
        // fallback backend is used. Either way, FastestHostAction saves and broadcasts the result.
        return Observable.from(hosts)
            .flatMap { host ->
                HostPinger.ping(host, 1)
                    .onErrorReturn { errorDelay(it) }
                    .map {
                        val hostEntity = HostEntity()
                        hostEntity.delay = it
                        hostEntity.host = host
                        Logger.log("ch $host $it")
                        hostEntity
                    }
            }
            .filter { it.delay >= 0 }
            .take(1)
            .map { it.host }
            .switchIfEmpty(Observable.just("https://backend-two.example"))
            .doOnNext { FastestHostAction(it) }
    }

    /**
     * Returns -1 whatever the error is, marking the host as unreachable for the filter in
     * pickFastestHost.
     */
    private fun errorDelay(throwable: Throwable): Long {
        return -1L
    }

    // Race the requests against a 15 s timeout and take the first answer; the timeout ends in an error
    private fun raceHosts(hosts: List<Observable<String>>): Observable<String> {
        // Sentinel for the timeout. It is compared by identity (===), so a host body that is
        // literally the text "null" is a different instance and still passes as a real answer.
        val emptyValue = "null"

        // a host that fails never answers, so the race waits for the others
        val candidates = hosts.map { it.onErrorResumeNext(Observable.never()) }.toMutableList()
            .apply {
                // The timer is one more competitor: if no host emits within 15000 ms, it wins and
                // emits the sentinel.
                add(
                    Observable.timer(15000L, TimeUnit.MILLISECONDS)
                        .map { emptyValue }
                )
            }
        // amb follows whichever source emits first and unsubscribes from the rest. takeFirst then
        // keeps its first non-empty item.
        return Observable.amb(candidates)
            .takeFirst {
                when {
                    TextUtils.isEmpty(it) -> false
                    it === emptyValue -> true
                    else -> true
                }
            }
            .flatMap {
                // Turns the timeout sentinel into an error, so subscribers see a failure instead
                // of a placeholder string.
                if (it === emptyValue)
                    Observable.error<String>(NullPointerException())
                else
                    Observable.just(it)
            }
    }

    // Re-pick the fastest host; unless clear is set, the current host is left out
    fun checkHosts(clear: Boolean = false, callback: Action0? = null) {
        // Example: stored hosts a, b, c with current host b and clear false pings only a and c. If
        // the current host is the only one stored, the list is empty and pickFastestHost falls
        // back to the fixed backend. The callback runs on success; errors are only printed.
        Observable.from(hostList)
            .filter { clear || it != host }
            .toList()
            .flatMap { pickFastestHost(it) }
            .subscribe({
                callback?.call()
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * Counts calls in "_tot". When the count reaches the threshold from AppSettings, it resets to
     * 0, starts checkHosts without the current host and returns true. With a threshold of 3, the
     * first two calls return false and the third returns true. When host checking is off, the
     * counter does not change.
     */
    fun isCheckinOrCaptcha(callback: Action0?): Boolean {
        if (CommonUtils.isHostCheckEnabled()) {
            var total = getInt("_tot", 0) ?: 0
            setInt("_tot", ++total)

            total = getInt("_tot", 0) ?: 0
            if (total >= AppSettings.getInstance().getHostCheckThreshold()) {
                setInt("_tot", 0)
                checkHosts(false, callback)
                return true
            }
        }
        return false
    }

    /**
     * Writes every field even when config is null, so a null config stores nulls and false through
     * the setters. Each boolean flag becomes true only when the config sends exactly 1.
     */
    private fun saveConfig(config: Config?) {
        // Save host list
        setHostList(config?.hosts)

        // Save host domain rules
        val acls = config?.hosts
                ?.takeIf { config != null }
                ?.map {
                    val clean = it
                            .replace("https://", "")
                            .replace("http://", "")
                            .let { host ->
                                if (host.endsWith("/")) host.substring(0, host.length - 1) else host
                            }
                    "domain:$clean"
                }
                ?.toTypedArray()
        // Host domains go to VpnManager as direct domains. The value is null when the config or
        // its host list is null.
        VpnManager.setDirectDomains(acls)
        VpnManager.setRulesUrl(config?.aclUrl)

        // Save host source
        setHostSource(config?.hostSource)

        // Save target
        setTarget(config?.target)

        // Save customer service email
        setEmail(config?.email)

        // Save Telegram group URL
        setTg(config?.tg)

        setCrispKey(config?.crisp)

        // Save register captcha requirement
        setCodeRegister(config != null && config.codeRegister == 1)

        // Save login captcha requirement
        setCodeLogin(config != null && config.codeLogin == 1)

        // Save register captcha type
        setCaptchaRegister(config?.captchaRegister)

        // Save login captcha type
        setCaptchaLogin(config?.captchaLogin)

        // Save captcha checkin requirement
        setCaptchaCheckin(config?.captchaCheckin)

        // Save service messages
        setNotice(config?.notice)

        // Save checkin event
        setCheckin(config?.checkin)

        setLineLocRegex(config?.lineLocationRegex)

        setLineExcludeLoc(config != null && config.lineExcludeLoc == 1)

        setLoginless(config?.loginless)

        setLoginlessLink(config?.loginlessLink)

        setPayConfig(config?.paymentConfig)

        setMalioPlans(config?.malioPlans)
    }

    /**
     * Reads the HostEntity cached under "_rch" on disk, not the "_h" value behind host, and falls
     * back to the fixed default.
     */
    fun getCurrentHost(): String {
        return getCachedHost().host
    }

    private fun setMalioPlans(malioPlans: Int?) {
        setInt("malio_plans", malioPlans)
    }

    // Checkout style (the config's malio_plans): 5 routes a payment by its type (QR code or page)
    val checkoutStyle: Int
        get() = getInt("malio_plans", 1) ?: 1

    // Captcha for register
    val captchaRegister: Int
        get() {
            // Falls back to 1 when nothing is stored.
            return getInt(
                "captcha_r",
                1
            ) ?: 1
        }

    private fun setCaptchaRegister(captchaRegister: Int?) {
        setInt("captcha_r", captchaRegister)
    }

    // Captcha for login
    val captchaLogin: Int
        get() {
            // Falls back to 1 when nothing is stored.
            return getInt("captcha_l") ?: 1
        }

    private fun setCaptchaLogin(captchaLogin: Int?) {
        setInt("captcha_l", captchaLogin)
    }

    // Captcha for checkin
    val captchaCheckin: Int
        get() {
            return getInt(
                "captcha_c",
                1
            ) ?: 1
        }

    private fun setCaptchaCheckin(captchaCheckin: Int?) {
        setInt("captcha_c", captchaCheckin)
    }

    // Telegram group URL
    val tg: String
        get() {
            return getString("tg", "") ?: ""
        }

    // Get Crisp key
    val crispKey: String
        get() : String {
            return getString("crispKey", "") ?: ""
        }

    private fun setCrispKey(key: String?) {
        setString("crispKey", key)
    }


    // Whether a Crisp key is set
    fun hasCrispKey(): Boolean {
        // True only when a non-empty key was saved; the getter turns a missing key into "".
        return !crispKey.isEmpty()
    }

    private fun setTg(tg: String?) {
        setString("tg", tg)
    }

    // Register captcha required
    private fun setCodeRegister(codeRegister: Boolean?) {
        setBoolean("code_r", codeRegister)
    }

    val isCodeRegister: Boolean
        get() {
            val defaultValue = FeatureDefaults.CODE_REGISTER
            // Falls back to FeatureDefaults.CODE_REGISTER when nothing is stored.
            return getBoolean(
                "code_r",
                defaultValue
            ) ?: defaultValue
        }

    private fun setCodeLogin(codeLogin: Boolean?) {
        setBoolean("code_l", codeLogin)
    }

    // Checkin enabled
    val isCheckin: Boolean
        get() = (getInt(
            "checkin",
            1
        ) ?: 1) == 1

    private fun setCheckin(checkin: Int?) {
        setInt("checkin", checkin)
    }

    // Customer service email
    val email: String
        get() {
            return getString("email", "") ?: ""
        }

    private fun setEmail(email: String?) {
        setString("email", email)
    }

    // Host list
    val hostList: List<String>?
        get() {
            // The list is stored as one comma-joined string. Empty parts are dropped, so a stored
            // "" gives an empty list rather than one blank entry.
            val hl = getString("_hl", "")
            return hl?.split(",")?.filter { it.isNotEmpty() }
        }

    val reCaptchaUrl: String
        get() {
            // Built from the current backend host, so it changes after setHost.
            return "$host/reCAPTCHA.html"
        }

    /**
     * Null is passed through as is. Entries are joined with commas, so a host containing a comma
     * would split into two entries on read.
     */
    private fun setHostList(hl: List<String>?) {
        setString(
            "_hl", if (hl == null)
                null
            else
                hl.joinToString(",")
        )
    }

    fun isInitialized(): Boolean {
        return getBoolean("_in", false)!!
    }

    // Target
    val target: Int?
        get() {
            return getInt("target")
        }

    private fun setTarget(target: Int?) {
        setInt("target", target)
    }

    // Current backend host
    val host: String
        get() {
            // firstNotEmpty also falls back to the fixed backend when the stored value is empty,
            // not only when it is missing.
            return StringUtils.firstNotEmpty(
                getString("_h", "https://backend-two.example"),
                "https://backend-two.example"
            )
        }

    fun setHost(host: String?) {
        setString("_h", host)
    }

    private fun getCachedHost(): HostEntity {
        val id = "_rch"
        // A new DiskCache over the app cache directory is created on each call.
        val cache = DiskCache(PathProvider.getInstance().getCacheDir())
        return cache.get(id, HostEntity::class.java) ?: defaultHost()
    }

    private fun defaultHost(): HostEntity {
        return HostEntity("https://backend-one.example/")
    }

    val geeTestUrl: String
        get() {
            return "$host/geetest/geetest.html"
        }

    val notice: Int
        get() {
            return getInt("notice", 1) ?: 1
        }

    private fun setNotice(notice: Int?) {
        setInt("notice", notice)
    }

    val hostSource: String?
        get() {
            return getString("host_source")
        }

    private fun setHostSource(hostSource: String?) {
        setString("host_source", hostSource)
    }

    private fun setLineLocRegex(lineLocRegex: String?) {
        setString("line_loc_regex", lineLocRegex)
    }

    val lineLocRegex: String
        get() {
            // The fallback pattern applies when the stored value is missing or empty. Group 1
            // captures the leading run before the first '#', '|', '+' or whitespace; for example,
            // "JP01#Tokyo" gives "JP01".
            return StringUtils.firstNotEmpty(
                getString("line_loc_regex", "") ?: "(^[^#|\\s+]*)[#|\\s+]",
                "(^[^#|\\s+]*)[#|\\s+]"
            )
        }

    private fun setLineExcludeLoc(lineExcludeLoc: Boolean) {
        setBoolean("line_exclude_loc", lineExcludeLoc)
    }

    val isLineExcludeLoc: Boolean
        get() {
            // Defaults to true when nothing is stored.
            return getBoolean(
                "line_exclude_loc",
                java.lang.Boolean.TRUE
            ) ?: true
        }

    private fun setLoginless(loginless: Int?) {
        setInt("loginless", loginless)
    }

    val isLoginless: Boolean
        get() {
            // Requires both a positive "loginless" value and a non-empty link list. For example,
            // loginless 2 with no links stored gives false.
            return (getInt(
                "loginless",
                0
            ) ?: 0)
                .let { it > 0 } && loginlessLinks?.isEmpty() == false
        }

    private fun setLoginlessLink(loginless: String?) {
        setString("loginlessLink", loginless)
    }

    val loginlessLinks: List<String>?
        get() {
            // Comma-separated, and unlike hostList, empty parts are kept.
            return getString("loginlessLink")?.split(",")
        }

    private fun setPayConfig(payConfig: Config.PaymentConfig?) {
        // Stored as JSON text and read back by payConfig through the same parser.
        setString("pay_config", JsonParser.toJson(payConfig))
    }

    val payConfig: Config.PaymentConfig?
        get() {
            return JsonParser.fromJson(
                getString("pay_config"),
                Config.PaymentConfig::class.java
            )
        }

    // Keys are encoded and string values encrypted before they reach the store
    private fun getString(key: String, default: String? = ""): String? {
        // The key is encoded before lookup, and the stored value is decrypted. When the decrypted
        // value is null, the caller's default is returned.
        val value = ValueCipher.decrypt(configStoreInstance.getString(KeyEncoder.encode(key), null))
        return value ?: default
    }

    private fun setString(key: String, value: String?) {
        // Encodes the key and stores the value through ValueCipher.encrypt, matching what
        // getString decrypts.
        configStoreInstance.putString(KeyEncoder.encode(key), ValueCipher.encrypt(value))
    }

    private fun getBoolean(key: String, default: Boolean?): Boolean? {
        return configStoreInstance.getBoolean(KeyEncoder.encode(key))
    }

    private fun setBoolean(key: String, value: Boolean?) {
        configStoreInstance.putBoolean(KeyEncoder.encode(key), value)
    }

    private fun getInt(key: String, default: Int? = 0): Int? {
        return configStoreInstance.getInt(KeyEncoder.encode(key))
    }

    private fun setInt(key: String, value: Int?) {
        configStoreInstance.putInt(KeyEncoder.encode(key), value)
    }

    /**
     * Created on first access under the store name "_remote_config", then reused for every later
     * read and write.
     */
    private val configStoreInstance: KeyValueStore
        get() {
            if (null == configStore) {
                configStore = KeyValueStore("_remote_config")
            }
            return configStore!!
        }

}
