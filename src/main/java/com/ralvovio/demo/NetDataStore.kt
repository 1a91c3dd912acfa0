/*
 * Calls the panel's HTTP API and turns each JSON answer into the beans the view models use, as
 * RxJava Observables. Each public method names a path and its parameters and hands get or post a
 * parser. Both end in call, which builds the request on the API host and adds the session cookie.
 * It runs the request when the Observable is subscribed, stores any returned cookie in the
 * session, and parses the body with fastjson before the parser maps it. Sign-in and sign-up can
 * chain an info fetch, so the session holds the user's data before their result is emitted.
 */
package com.ralvovio.demo

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.bean.Order
import com.ralvovio.presentation.bean.PayRequestEditor
import com.ralvovio.presentation.bean.PayType
import com.ralvovio.presentation.bean.Payment
import com.ralvovio.presentation.bean.Plan
import com.ralvovio.presentation.bean.Promo
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.Ticket
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.exception.HttpAuthException
import com.ralvovio.presentation.exception.HttpAuthExpireException
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.remote.RemoteException
import com.ralvovio.presentation.remote.RemoteHttpConfig
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import rx.Observable

/** The data sources the view models read. */
object DataStores {
    /**
     * One shared instance, so its lazily built HTTP client is created once and reused by every
     * request after.
     */
    val netDataStore = NetDataStore()
}

/**
 * The panel API client. Every call goes to the API host that RemoteConfigManager keeps, through
 * RequestSignInterceptor, with the session's cookie. The panel answers {"code":0,"msg":"","data":...};
 * an error code reaches the view models as HttpAuthException (401: the session is refused),
 * HttpAuthExpireException (403: the session expired) or HttpResponseException (the rest).
 */
class NetDataStore {

    /** Beans by the JSON names their @JSONField gives, dates as epoch ms. */
    private val gson = JsonParser.GSON

    private fun <T> JSONObject.bean(type: Class<T>): T = gson.fromJson(getString("data"), type)

    /**
     * As bean, but "data" is a JSON array read through a parameterized List type, since the plain
     * List class would lose the element type to erasure.
     */
    private fun <T> JSONObject.beans(type: Class<T>): List<T> = gson.fromJson(getString("data"), TypeToken.getParameterized(List::class.java, type).type)

    /**
     * The whole answer, code and msg included, is parsed again as a Response.
     */
    private fun JSONObject.response(): Response = gson.fromJson(toJSONString(), Response::class.java)

    /**
     * Built on first use; the RemoteHttpConfig interceptor is added to every request of this
     * client.
     */
    private val client by lazy { HttpClientProvider.newBuilder().addInterceptor(RemoteHttpConfig.interceptor()).build() }

    /**
     * Logs in, then answers info()'s Response in place of the login answer, so the session holds
     * the user's data before subscribers see the result.
     */
    fun signIn(editor: UserEditor): Observable<Response> =
        post("/api/v1/passport/login", "email" to editor.email, "password" to editor.password, "code" to editor.code, "captcha" to editor.captchaToken)
            { it.response() }
            .doOnNext {
                // Runs only after the login call emitted, so a failed login leaves the remembered
                // credentials as they were.
                if (LoginPrefs.instance.isRememberEnabled) {
                    LoginPrefs.instance.email = editor.email
                    LoginPrefs.instance.password = editor.password
                    LoginPrefs.instance.code = editor.code
                }
            }
            .flatMap { info() }

    /**
     * The register answer is passed on unchanged unless the session counts as signed in after
     * registering; then the user's info is fetched and answered instead.
     */
    fun signUp(editor: UserEditor): Observable<Response> =
        post("/api/v1/passport/register", "email" to editor.email, "password" to editor.password, "code" to editor.code,
            "name" to editor.name, "wechat" to editor.wechat, "captcha" to editor.captchaToken) { it.response() }
            .flatMap { if (SessionManager.instance.isLoggedIn) info() else Observable.just(it) }

    /** E-mails a verification code; answers the panel's message. */
    fun sendCode(email: String?): Observable<String> = post("/api/v1/passport/code", "email" to email) { it.getString("msg") ?: "" }

    fun resetPassword(editor: UserEditor): Observable<Response> =
        post("/api/v1/passport/reset", "email" to editor.email, "password" to editor.password, "code" to editor.code)
            { it.response() }

    fun updatePassword(editor: UserEditor): Observable<Response> =
        post("/api/v1/user/password", "old_password" to editor.oldPassword, "new_password" to editor.password)
            { it.response() }

    /** The user's info, balance and subscription links; kept in the session. */
    fun info(): Observable<Response> = get("/api/v1/user/info") {
        // The session keeps the raw data object before the answer is read as a Response.
        SessionManager.instance.saveInfo(it.getJSONObject("data"))
        it.response()
    }

    fun getPlans(): Observable<List<Plan>> = get("/api/v1/plans") { it.beans(Plan::class.java) }

    fun getPlan(id: String?): Observable<Plan> = get("/api/v1/plan", "id" to id) { it.bean(Plan::class.java) }

    fun checkPromo(code: String?, planId: String?): Observable<Promo> =
        post("/api/v1/promo/check", "code" to code, "plan_id" to planId) { it.bean(Promo::class.java) }

    /** Answers the new order's number. */
    fun createOrder(cycle: String?, planId: String?, promo: String?): Observable<String> =
        post("/api/v1/order/create", "cycle" to cycle, "plan_id" to planId, "promo" to promo) { it.getString("data") }

    fun getOrderDetail(orderNo: String?): Observable<Order> = get("/api/v1/order/detail", "no" to orderNo) { it.bean(Order::class.java) }

    fun cancelOrder(orderNo: String?): Observable<Boolean> = post("/api/v1/order/cancel", "no" to orderNo) { it.getBoolean("data") }

    fun getOrders(): Observable<List<Order>> = get("/api/v1/orders") { it.beans(Order::class.java) }

    fun getPayTypes(): Observable<List<PayType>> = get("/api/v1/pay/types") { it.beans(PayType::class.java) }

    /**
     * The payment field falls back to the pay type's value when none is set; the pay type is
     * copied from the editor onto the parsed Payment.
     */
    fun requestPayment(editor: PayRequestEditor): Observable<Payment> =
        post("/api/v1/pay/request", "order_no" to editor.orderNo, "payment" to (editor.payment ?: editor.payType?.value),
            "plan_id" to editor.planId, "price" to editor.price, "promo" to editor.promo, "auto_reset" to editor.autoReset.toString())
            { it.bean(Payment::class.java).apply { payType = editor.payType } }

    /** Whether the payment (or the order) of this number is paid. */
    fun queryPayment(pid: String?): Observable<Boolean> = get("/api/v1/pay/query", "pid" to pid) { it.getBoolean("data") }

    fun fetchInvite(): Observable<Invite> = get("/api/v1/invite") { it.bean(Invite::class.java) }

    fun fetchShareUrl(): Observable<String> = get("/api/v1/invite/share") { it.getString("data") }

    /** The latest notice. */
    fun fetchNotification(): Observable<Notification> = get("/api/v1/notice") { it.bean(Notification::class.java) }

    fun fetchNotifications(): Observable<List<Notification>> =
        get("/api/v1/notices") { it.beans(Notification::class.java) }

    fun fetchTicket(id: String?): Observable<Ticket> = get("/api/v1/ticket", "id" to id) { it.bean(Ticket::class.java) }

    fun fetchTickets(): Observable<List<Ticket>> = get("/api/v1/tickets") { it.beans(Ticket::class.java) }

    fun createTicket(editor: TicketEditor): Observable<Response> =
        post("/api/v1/ticket/create", "title" to editor.title, "content" to editor.content, "level" to editor.level.toString())
            { it.response() }

    fun replyTicket(editor: TicketEditor): Observable<Response> =
        post("/api/v1/ticket/reply", "id" to editor.id, "content" to editor.content) { it.response() }

    fun closeTicket(id: String?): Observable<Response> = post("/api/v1/ticket/close", "id" to id) { it.response() }

    /**
     * Query values that are null are left off the URL.
     */
    private fun <T> get(path: String, vararg query: Pair<String, String?>, parse: (JSONObject) -> T) = call(path, query, null, parse)

    /**
     * Always a POST, even with no form fields, because form is never null on this path.
     */
    private fun <T> post(path: String, vararg form: Pair<String, String?>, parse: (JSONObject) -> T) = call(path, emptyArray(), form, parse)

    private fun <T> call(path: String, query: Array<out Pair<String, String?>>, form: Array<out Pair<String, String?>>?, parse: (JSONObject) -> T): Observable<T> =
        Observable.fromCallable {
            val url = HttpUrl.get(RemoteConfigManager.host.trimEnd('/') + path).newBuilder()
            query.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v) }
            val request = Request.Builder().url(url.build())
            // The session's cookie, when one is held, is sent as it is.
            SessionManager.instance.cookie?.let { request.header("Cookie", it) }
            // Null form values are sent as empty strings, unlike null query values, which are
            // dropped.
            if (form != null) request.post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v ?: "") } }.build())
            // execute blocks the subscribing thread, and use closes the response after parsing. A
            // Set-Cookie value is cut at its first ';', keeping only the name=value pair, and that
            // pair signs the session in.
            client.newCall(request.build()).execute().use { response ->
                response.header("Set-Cookie")?.let { SessionManager.instance.signIn(it.substringBefore(';')) }
                // fastjson parses the whole body into a JSONObject for the parser; a parse error
                // reaches the subscriber through onError.
                parse(JSON.parseObject(response.body()!!.string()))
            }
        }.onErrorResumeNext { e: Throwable ->
            Observable.error(if (e is RemoteException) when (e.errorCode) {
                // A 401 keeps only the message, while a 403 keeps its code as well. Other codes
                // and errors that are not RemoteException pass through unchanged.
                401 -> HttpAuthException(e.message)
                403 -> HttpAuthExpireException(e.errorCode, e.message)
                else -> e
            } else e)
        }
}
