package com.ralvovio.stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Stand-in for the subscription panel (its HTTP API, config hosts, payment pages and proxy lists), which
 * can't be had here. It keeps users, sessions, e-mailed codes, plans, promo codes, orders, payments,
 * tickets, notices and invites in memory and answers from them; the requests change them.
 *
 * start() serves on http://127.0.0.1:<free port> (url); startTls() also serves the same answers over
 * https on port 443 of the loopback address that the run's hosts file (build/prepare.sh) gives the names
 * fixed in the code (config sources, proxy lists, backends); its key is the run's trust store.
 *
 * API answers: {"code":0,"msg":"","data":...}; errors {"code":N,"msg":"..."} with 401 not signed in,
 * 403 session expired, 400 the rest. The session is the cookie "session=<token>" set by sign-in.
 *   .../client/api/v1/config, .../client/api/v1/version    the app's config (hosts = [url], aclUrl = url/rules.txt) and version (plain JSON)
 *   POST /api/v1/passport/code {email}                    e-mails a 6-digit code (read it with lastCode(email))
 *   POST /api/v1/passport/register {email,password,code,name,wechat}   a new user gets the trial plan for a day, signed in
 *   POST /api/v1/passport/login {email,password}          sets the session cookie
 *   GET  /reCAPTCHA.html, /geetest/geetest.html           captcha pages: "Verify" fetches a token from
 *   GET  /api/v1/captcha/token                            and hands it to Android.reCaptchaCallback / Android.callback;
 *                                                         login (captcha_login != 1) and register (captcha_register != 1)
 *                                                         take it once as "captcha"
 *   POST /api/v1/passport/reset {email,password,code}
 *   POST /api/v1/user/password {old_password,new_password}   ends the user's sessions
 *   GET  /api/v1/user/info                                user, balance (cents), traffic, subscribe_url, plan
 *   GET  /api/v1/plans, /api/v1/plan?id=                  plans with prices in cents by cycle ("month_price"...)
 *   POST /api/v1/promo/check {code,plan_id}               promo: type 1 value cents off, type 2 value % off
 *   POST /api/v1/order/create {cycle,plan_id,promo}       answers the order number; the balance pays first
 *   GET  /api/v1/order/detail?no=, /api/v1/orders; POST /api/v1/order/cancel {no}
 *   GET  /api/v1/pay/types; POST /api/v1/pay/request {order_no,payment} or {plan_id=0,price} (a recharge)
 *   GET  /pay/<payId>                                     the payment page: opening it pays
 *   GET  /api/v1/pay/query?pid=<payId or order no>        true once paid
 *   GET  /api/v1/invite, /api/v1/invite/share, /api/v1/notice, /api/v1/notices
 *   GET  /api/v1/tickets, /api/v1/ticket?id=          a ticket's replies newest first, its opening message last
 *   POST /api/v1/ticket/create {title,content,level}, reply {id,content}, close {id}
 *   GET  /proxy.txt                                       the suggested apps for the per-app list, a package name a line
 *   GET  /rules.txt                                       the custom route rules, a Clash rule a line
 *
 * Clash subscription: GET /api/v1/client/subscribe?token=<token> (the user's subscribe_url), text/yaml:
 *   proxies:               one entry per line below; none while the user's plan has expired
 *     - name: HK 01        "<country code> <nn>"
 *       type: ss
 *       server: 127.0.0.1  each proxy is a port on 127.0.0.1 that accepts TCP connections (and closes them)
 *       port: 40001
 *       cipher: aes-128-gcm
 *       password: <token>
 *   proxy-groups:
 *     - name: Proxy
 *       type: select
 *       proxies:
 *         - HK 01
 *   rules:
 *     - MATCH,Proxy
 */
class PanelServer {

    class Account(val id: Int, val email: String, var password: String, val name: String?) {
        var balance = 0
        var commission = 0
        var planId: Int? = null
        var expiredAt: Long? = null
        var transferEnable = 0L
        val token = UUID.randomUUID().toString().replace("-", "")
        val inviteCode = token.substring(0, 8)
    }

    private class Session(val account: Account, var expiresAt: Long)
    private class Payment(val id: String, val account: Account, val orderNo: String?, val amount: Int, var paid: Boolean = false)
    private class ApiError(val code: Int, message: String) : Exception(message)

    private val accounts = LinkedHashMap<String, Account>()
    private val sessions = HashMap<String, Session>()
    private val codes = HashMap<String, String>()
    private val captchaTokens = HashSet<String>()
    private val plans = ArrayList<JSONObject>()
    private val promos = HashMap<String, JSONObject>()
    private val orders = LinkedHashMap<String, JSONObject>()
    private val orderOwners = HashMap<String, Account>()
    private val payments = HashMap<String, Payment>()
    private val tickets = ArrayList<JSONObject>()
    private val ticketOwners = HashMap<String, Account>()
    private val notices = ArrayList<JSONObject>()
    private val proxies = ArrayList<Pair<String, ServerSocket>>()

    /** The app's config; tests may change its values before the app loads it. */
    val config = JSONObject()
    /** The packages /proxy.txt suggests and the rules /rules.txt lists. */
    val suggestedApps = arrayListOf("org.telegram.messenger", "com.google.android.youtube")
    val rules = arrayListOf("DOMAIN-SUFFIX,ads.example,REJECT", "IP-CIDR,10.0.0.0/8,DIRECT")
    lateinit var url: String

    init {
        plans += plan(1, "Trial", 10, "month_price" to 0)
        plans += plan(2, "Basic", 100, "month_price" to 1000, "quarter_price" to 2700, "year_price" to 9600, "reset_price" to 500)
        plans += plan(3, "Pro", 500, "month_price" to 3000, "year_price" to 30000, "onetime_price" to 50000)
        promos["SAVE5"] = JSONObject().fluentPut("code", "SAVE5").fluentPut("type", 1).fluentPut("value", 500)
        promos["HALF"] = JSONObject().fluentPut("code", "HALF").fluentPut("type", 2).fluentPut("value", 50)
        addNotice("Welcome", "Thanks for joining. Open a ticket if anything goes wrong.")
        config.fluentPut("code_register", 1).fluentPut("captcha_register", 1).fluentPut("captcha_login", 1)
            .fluentPut("code_login", 0).fluentPut("notice", 1).fluentPut("checkin", 1).fluentPut("target", 1)
            .fluentPut("email", "support@panel.example").fluentPut("tg", "").fluentPut("crisp", "")
            .fluentPut("line_flag_regex", "(^[^#|\\s+]*)[#|\\s+]").fluentPut("line_exclude_loc", 1)
            .fluentPut("payment_config", JSONObject().fluentPut("Alipay", 1).fluentPut("Wechat", 1))
    }

    /** Serves on 127.0.0.1 at a free port; opens the proxies' ports. */
    fun start(): PanelServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        url = "http://127.0.0.1:${server.address.port}"
        config["hosts"] = JSONArray(listOf(url))
        config["aclUrl"] = "$url/rules.txt"
        serve(server)
        for (name in listOf("HK 01", "JP 01", "US 01")) {
            val socket = ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))
            proxies += name to socket
            Thread { while (!socket.isClosed) runCatching { socket.accept().close() } }.apply { isDaemon = true }.start()
        }
        return this
    }

    /** Also serves over https on 127.0.0.1:port with the run's trust store as its key; false if it can't. */
    fun startTls(port: Int = 443): Boolean = runCatching {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply { FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        val server = HttpsServer.create(InetSocketAddress(java.net.InetAddress.getByName("source-one.example"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        serve(server)
    }.isSuccess

    private fun serve(server: HttpServer) {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    // ---- the stand-in's own API for tests and the start command ----

    /** The last code e-mailed to this address. */
    @Synchronized fun lastCode(email: String): String? = codes[email]

    /** Makes the user's sessions expire. */
    @Synchronized fun expireSessions(email: String) = sessions.values.filter { it.account.email == email }.forEach { it.expiresAt = 0 }

    /** The support side answers a ticket. */
    @Synchronized fun answerTicket(id: String, content: String) {
        val ticket = tickets.first { it.getString("id") == id }
        ticket.getJSONArray("replies").add(0, reply("0", content))
        ticket["status"] = "Replied"
    }

    @Synchronized fun addNotice(title: String, content: String) {
        notices.add(0, JSONObject().fluentPut("id", "${notices.size + 1}").fluentPut("title", title).fluentPut("content", content)
            .fluentPut("time", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())))
    }

    @Synchronized fun account(email: String): Account? = accounts[email]

    // ---- HTTP ----

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = HashMap<String, String>()
        parse(exchange.requestURI.rawQuery, params)
        if (exchange.requestMethod == "POST") parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
        var contentType = "application/json; charset=utf-8"
        val body = try {
            when {
                path.endsWith("/client/api/v1/config") -> config.toJSONString()
                path.endsWith("/client/api/v1/version") -> JSONObject().fluentPut("versionCode", 1).fluentPut("versionName", "1.0").toJSONString()
                path == "/proxy.txt" -> { contentType = "text/plain"; suggestedApps.joinToString("\n") }
                path == "/rules.txt" -> { contentType = "text/plain"; rules.joinToString("\n") }
                path == "/api/v1/client/subscribe" -> { contentType = "text/yaml; charset=utf-8"; subscription(params["token"]) }
                path == "/reCAPTCHA.html" -> { contentType = "text/html"; captchaPage("reCaptchaCallback") }
                path == "/geetest/geetest.html" -> { contentType = "text/html"; captchaPage("callback") }
                path.startsWith("/pay/") -> { contentType = "text/html"; pay(path.removePrefix("/pay/")) }
                else -> ok(api(path, params, exchange))
            }
        } catch (e: Exception) {
            JSONObject().fluentPut("code", (e as? ApiError)?.code ?: 500).fluentPut("msg", e.message ?: e.toString()).toJSONString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun api(path: String, p: Map<String, String>, exchange: HttpExchange): Any? = when (path) {
        "/api/v1/captcha/token" -> UUID.randomUUID().toString().also { captchaTokens += it }
        "/api/v1/passport/code" -> {
            val email = need(p, "email")
            codes[email] = "%06d".format(Random.nextInt(1_000_000))
            "A code was sent to $email"
        }
        "/api/v1/passport/register" -> {
            val email = need(p, "email")
            if (!email.contains("@")) fail("Bad e-mail address")
            if (accounts.containsKey(email)) fail("This e-mail is already registered")
            checkCode(email, p["code"])
            checkCaptcha("captcha_register", p["captcha"])
            val account = Account(accounts.size + 1, email, password(p["password"]), p["name"])
            activate(account, plans[0], "month_price")
            accounts[email] = account
            signIn(account, exchange)
        }
        "/api/v1/passport/login" -> {
            checkCaptcha("captcha_login", p["captcha"])
            val account = accounts[need(p, "email")]
            if (account == null || account.password != p["password"]) fail("Wrong e-mail or password")
            signIn(account!!, exchange)
        }
        "/api/v1/passport/reset" -> {
            val account = accounts[need(p, "email")] ?: fail("No user has this e-mail")
            checkCode(account.email, p["code"])
            account.password = password(p["password"])
            null
        }
        else -> user(path, p, signedIn(exchange))
    }

    /** A new session for the account, handed back as a cookie. */
    private fun signIn(account: Account, exchange: HttpExchange): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(account, System.currentTimeMillis() + 86_400_000L)
        exchange.responseHeaders.add("Set-Cookie", "session=$token; Path=/")
        return JSONObject().fluentPut("token", token)
    }

    private fun user(path: String, p: Map<String, String>, account: Account): Any? = when (path) {
        "/api/v1/user/password" -> {
            if (account.password != p["old_password"]) fail("The old password is wrong")
            account.password = password(p["new_password"])
            sessions.values.removeIf { it.account === account }
            null
        }
        "/api/v1/user/info" -> JSONObject().fluentPut("id", "${account.id}").fluentPut("email", account.email)
            .fluentPut("name", account.name ?: account.email).fluentPut("balance", account.balance)
            .fluentPut("commission_balance", account.commission).fluentPut("device_limit", 3)
            .fluentPut("expired_at", account.expiredAt).fluentPut("transfer_enable", account.transferEnable)
            .fluentPut("u", 0).fluentPut("d", 0).fluentPut("plan", plans.firstOrNull { it.getInteger("id") == account.planId })
            .fluentPut("subscribe_url", "$url/api/v1/client/subscribe?token=${account.token}")
        "/api/v1/plans" -> plans.filter { it.getIntValue("show") == 1 }
        "/api/v1/plan" -> findPlan(p["id"])
        "/api/v1/promo/check" -> { findPlan(p["plan_id"]); promos[need(p, "code")] ?: fail("No such promo code") }
        "/api/v1/order/create" -> createOrder(account, findPlan(p["plan_id"]), need(p, "cycle"), p["promo"])
        "/api/v1/order/detail" -> order(account, p["no"])
        "/api/v1/orders" -> orders.values.filter { orderOwners[it.getString("no")] === account }.reversed()
        "/api/v1/order/cancel" -> {
            val order = order(account, p["no"])
            if (order.getIntValue("status") != 0) fail("Only an unpaid order can be cancelled")
            order["status"] = 2
            true
        }
        "/api/v1/pay/types" -> listOf(payType("Alipay", 1, "alipay"), payType("WeChat Pay", 2, "wechat"))
        "/api/v1/pay/request" -> requestPayment(account, p)
        "/api/v1/pay/query" -> {
            val pid = need(p, "pid")
            payments[pid]?.paid ?: (order(account, pid).getIntValue("status") in listOf(1, 3))
        }
        "/api/v1/invite" -> JSONObject().fluentPut("code", listOf(account.inviteCode)).fluentPut("backRate", "10")
            .fluentPut("backSum", "%.2f".format(Locale.US, account.commission / 100.0)).fluentPut("host", url).fluentPut("backList", JSONArray())
        "/api/v1/invite/share" -> "$url/#/register?code=${account.inviteCode}"
        "/api/v1/notice" -> notices.firstOrNull()
        "/api/v1/notices" -> notices
        "/api/v1/tickets" -> tickets.filter { ticketOwners[it.getString("id")] === account }.reversed()
        "/api/v1/ticket" -> ticket(account, p["id"])
        "/api/v1/ticket/create" -> {
            val id = "${tickets.size + 1}"
            val title = need(p, "title")
            val content = need(p, "content")
            tickets += JSONObject().fluentPut("id", id).fluentPut("title", title).fluentPut("content", content)
                .fluentPut("level", p["level"]?.toIntOrNull() ?: 0).fluentPut("createDate", System.currentTimeMillis())
                .fluentPut("status", "Open").fluentPut("replies", JSONArray().apply { add(reply("${account.id}", content)) })
            ticketOwners[id] = account
            id
        }
        "/api/v1/ticket/reply" -> {
            val ticket = ticket(account, p["id"])
            if (ticket.getString("status") == "Closed") fail("The ticket is closed")
            ticket.getJSONArray("replies").add(0, reply("${account.id}", need(p, "content")))
            ticket["status"] = "Open"
            null
        }
        "/api/v1/ticket/close" -> { ticket(account, p["id"])["status"] = "Closed"; null }
        else -> throw ApiError(404, "No such path: $path")
    }

    private fun createOrder(account: Account, plan: JSONObject, cycle: String, promoCode: String?): String {
        val price = plan.getInteger(cycle) ?: fail("The plan has no such cycle")
        val promo = promoCode?.let { promos[it] ?: fail("No such promo code") }
        val discount = when (promo?.getIntValue("type")) {
            1 -> promo.getIntValue("value")
            2 -> price * promo.getIntValue("value") / 100
            else -> 0
        }.coerceAtMost(price)
        val balance = account.balance.coerceAtMost(price - discount)
        val no = "${System.currentTimeMillis()}${orders.size + 1}"
        orders[no] = JSONObject().fluentPut("no", no).fluentPut("plan", plan).fluentPut("cycle", cycle)
            .fluentPut("isReset", cycle == "reset_price").fluentPut("discountAmount", discount).fluentPut("balanceAmount", balance)
            .fluentPut("totalAmount", price - discount - balance).fluentPut("status", 0).fluentPut("createTime", System.currentTimeMillis())
        orderOwners[no] = account
        return no
    }

    private fun requestPayment(account: Account, p: Map<String, String>): JSONObject {
        val order = if (p["plan_id"] == "0") null else order(account, p["order_no"])
        if (order != null && order.getIntValue("status") != 0) fail("The order is not waiting for payment")
        val amount = order?.getIntValue("totalAmount")
            ?: ((p["price"]?.toDoubleOrNull() ?: 0.0) * 100).roundToInt().takeIf { it > 0 } ?: fail("Enter an amount")
        val payment = Payment(UUID.randomUUID().toString().substring(0, 12), account, order?.getString("no"), amount)
        payments[payment.id] = payment
        if (amount == 0) paid(payment)
        return JSONObject().fluentPut("payId", payment.id).fluentPut("url", "$url/pay/${payment.id}")
            .fluentPut("finished", payment.paid).fluentPut("type", "link")
    }

    private fun pay(id: String): String {
        val payment = payments[id] ?: return "<html><body>No such payment</body></html>"
        if (!payment.paid) paid(payment)
        return "<html><body>Paid ${"%.2f".format(Locale.US, payment.amount / 100.0)}</body></html>"
    }

    private fun paid(payment: Payment) {
        payment.paid = true
        val account = payment.account
        val order = payment.orderNo?.let { orders[it] } ?: run { account.balance += payment.amount; return }
        account.balance -= order.getIntValue("balanceAmount")
        order["status"] = 1
        activate(account, order.getJSONObject("plan"), order.getString("cycle"))
    }

    private fun activate(account: Account, plan: JSONObject, cycle: String) {
        account.transferEnable = plan.getLongValue("transfer_enable") shl 30
        if (cycle == "reset_price") return
        val months = mapOf("month_price" to 1, "quarter_price" to 3, "half_year_price" to 6, "year_price" to 12,
            "two_year_price" to 24, "three_year_price" to 36)[cycle]
        val from = if (account.planId == plan.getInteger("id")) account.expiredAt ?: System.currentTimeMillis() else System.currentTimeMillis()
        account.planId = plan.getInteger("id")
        account.expiredAt = months?.let { Calendar.getInstance().apply { timeInMillis = maxOf(from, System.currentTimeMillis()); add(Calendar.MONTH, it) }.timeInMillis }
        if (plan.getInteger("id") == 1) account.expiredAt = System.currentTimeMillis() + 86_400_000L
    }

    private fun subscription(token: String?): String {
        val account = accounts.values.firstOrNull { it.token == token } ?: throw ApiError(401, "Bad subscription token")
        val active = account.planId != null && (account.expiredAt ?: Long.MAX_VALUE) > System.currentTimeMillis()
        val lines = if (active) proxies else emptyList()
        return buildString {
            append("# Clash subscription of ${account.email}\nproxies:\n")
            lines.forEach { (name, socket) ->
                append("  - name: $name\n    type: ss\n    server: 127.0.0.1\n    port: ${socket.localPort}\n    cipher: aes-128-gcm\n    password: ${account.token}\n")
            }
            append("proxy-groups:\n  - name: Proxy\n    type: select\n    proxies:\n")
            lines.forEach { append("      - ${it.first}\n") }
            append("rules:\n  - MATCH,Proxy\n")
        }
    }

    private fun signedIn(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Cookie")?.split(";")?.map { it.trim() }
            ?.firstOrNull { it.startsWith("session=") }?.removePrefix("session=")
        val session = sessions[token] ?: throw ApiError(401, "Please sign in")
        if (session.expiresAt < System.currentTimeMillis()) throw ApiError(403, "The session has expired, please sign in again")
        return session.account
    }

    private fun checkCode(email: String, code: String?) {
        if (config.getIntValue("code_register") == 1 && (code.isNullOrEmpty() || codes[email] != code)) fail("Wrong verification code")
    }

    private fun checkCaptcha(mode: String, token: String?) {
        if (config.getIntValue(mode) != 1 && !captchaTokens.remove(token)) fail("Please complete the captcha")
    }

    private fun captchaPage(callback: String) = "<html><body><button onclick=\"fetch('/api/v1/captcha/token').then(r => r.json())" +
        ".then(j => Android.$callback(j.data))\">Verify</button></body></html>"

    private fun password(password: String?): String =
        password?.takeIf { it.length >= 6 } ?: fail("The password needs at least 6 characters")

    private fun findPlan(id: String?) = plans.firstOrNull { it.getString("id") == id } ?: fail("No such plan")

    private fun order(account: Account, no: String?) = orders[no]?.takeIf { orderOwners[no] === account } ?: fail("No such order")

    private fun ticket(account: Account, id: String?) = tickets.firstOrNull { it.getString("id") == id && ticketOwners[id] === account } ?: fail("No such ticket")

    private fun reply(userId: String, content: String) =
        JSONObject().fluentPut("userId", userId).fluentPut("content", content).fluentPut("createDate", System.currentTimeMillis())

    private fun payType(name: String, type: Int, value: String) =
        JSONObject().fluentPut("name", name).fluentPut("type", type).fluentPut("value", value).fluentPut("system", 0)

    private fun plan(id: Int, name: String, gb: Int, vararg prices: Pair<String, Int>) = JSONObject()
        .fluentPut("id", "$id").fluentPut("group_id", "1").fluentPut("name", name).fluentPut("transfer_enable", "$gb")
        .fluentPut("show", if (id == 1) 0 else 1).fluentPut("renew", 1).fluentPut("content", "$gb GB a month")
        .apply { prices.forEach { (k, v) -> put(k, v) } }

    private fun need(p: Map<String, String>, key: String) = p[key]?.takeIf { it.isNotEmpty() } ?: fail("Missing $key")

    private fun fail(message: String): Nothing = throw ApiError(400, message)

    private fun ok(data: Any?) = JSON.toJSONString(JSONObject().fluentPut("code", 0).fluentPut("msg", data as? String ?: "").fluentPut("data", data),
        SerializerFeature.DisableCircularReferenceDetect)

    private fun parse(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }
}
