/*
 * Signs outgoing requests and logs each exchange. On POST, empty form fields are dropped, or, when
 * the URL contains "__raw_json", the form fields become a JSON string body; other body kinds pass
 * through unchanged. Device, version and signed headers are then added, the request proceeds, and
 * the response body is read once into a string for logging and checking. A JSON object reply whose
 * "code" is not "0" makes intercept throw, any reply that is not JSON is replaced by a small error
 * JSON, and a new response carrying the text is returned.
 */
package com.ralvovio.presentation.remote

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.ralvovio.demo.AppSignature
import com.ralvovio.demo.CommonUtils
import com.ralvovio.demo.Encoder
import com.ralvovio.demo.Logger
import com.ralvovio.demo.PathProvider
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.StringCipher
import com.ralvovio.demo.StringUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Adds device and signature headers to every request, rewrites POST bodies
 * (form or raw JSON) and logs the request together with its response.
 *
 * The signature is the encoded value of the "key=value" header pairs joined
 * with commas, followed by a secret derived from the app signature.
 */
class RequestSignInterceptor private constructor() : Interceptor {

    companion object SignHelper {

        /**
         * The constructor is private, so this factory is the only way to create an instance.
         */
        fun createInterceptor(): RequestSignInterceptor = RequestSignInterceptor()

        private fun buildErrorJson(message: String): String {
            // The message is inserted unescaped with single quotes, so an empty message yields
            // {'message':''}.
            return "{'message':'%s'}".format(message)
        }

        /**
         * The pairs are joined with commas and the secret is appended with no separator before
         * encoding, for example "a=1,b=2" followed by the secret.
         */
        private fun signParams(keyValues: Array<String>): String =
            Encoder.encode(keyValues.joinToString(",") + getSecret())

        /**
         * Holds the derived secret; it stays null until the first call to getSecret.
         */
        private var cached: String? = null

        // Computed once from the app signature and cached afterwards
        private fun getSecret(): String {

            // The value is computed whenever the cache is null or empty, so later calls reuse the
            // first result.
            if (cached.isNullOrEmpty()) {
                cached = Encoder.encode("SIGN_SALT_PLACEHOLDER" + Encoder.encode(AppSignature.getSignature(PathProvider.getInstance().context)))
                return cached!!
            }
            return cached!!
        }
    }

    /**
     * The header names are decoded once per instance, and the same names are used both as headers
     * and inside the signed pairs.
     */
    private var AppIdHeader: String = StringCipher.decode("273C")
    private var TypeHeader: String = StringCipher.decode("3621")
    private var PackageHeader: String = StringCipher.decode("3630")
    private var TimestampHeader: String = StringCipher.decode("3224")
    private var SignHeader: String = StringCipher.decode("3534")


    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()

        val url = original.url().toString()
        val sb = StringBuilder()
        sb.append("------------ start ------------")
        sb.append("\nurl-----------\n")
        sb.append(url)
        var requestBody: RequestBody? = null
        if (original.method() == "POST") {
            // The URL marker chooses between filtering the form and rebuilding the body as JSON.
            if (!url.contains("__raw_json")) {
                val builder = FormBody.Builder()
                if (original.body() is FormBody) {
                    val body = original.body() as FormBody
                    // Fields with empty values are left out, so only filled fields are sent.
                    for (i in 0 until body.size()) {
                        if (!StringUtils.isEmpty(body.value(i))) {
                            builder.add(body.name(i), body.value(i))
                        }
                    }
                }
                val formBody = builder.build()
                // a body of another kind (JSON, multipart) is sent as it is
                if (original.body() is FormBody) requestBody = formBody
                sb.append("\n-----------")

                // Logs the filtered form, which is empty when the original body was not a form.
                for (i in 0 until formBody.size()) {
                    sb.append("\n")
                    sb.append(formBody.name(i)).append(" : ").append(formBody.value(i))
                }
            } else {
                val body: FormBody = original.body() as FormBody
                var jsonStr = ""


                // With no fields, jsonStr stays empty and an empty JSON-typed body is sent.
                if (body.size() > 0) {

                    //如果只有一个key,且key中包含[]，认为是json数组字符串。
                    if (body.size() == 1 && body.name(0).contains("[]")) {
                        jsonStr = body.value(0);
                    } else {
                        val paramSb = StringBuilder()

                        var lenBody = body.size();
                        if (lenBody > 0) {
                            // Starts at -1 so the first increment reads field 0; the outer size
                            // check ensures at least one field exists.
                            var index = -1;
                            do {
                                index++
                                val name = body.name(index)
                                val value = body.value(index)
                                // Every value is quoted as a JSON string, so fields a=1, b="" and
                                // c=2 become "a":"1","c":"2", with the trailing comma.
                                if (!TextUtils.isEmpty(value)) {
                                    paramSb.append(
                                            String.format(
                                                    "%s:%s,",
                                                    JSONObject.quote(name),
                                                    JSONObject.quote(value)
                                            )
                                    )
                                }
                            } while (index + 1 < lenBody);
                        }

                        var ps = paramSb.toString()
                        if (ps.isNotEmpty()) {
                            // Removes that trailing comma before the pairs are wrapped in braces,
                            // giving {"a":"1","c":"2"}.
                            ps = ps.substring(0, ps.length - 1)
                        }
                        jsonStr = String.format("{%s}", ps)
                    }

                    sb.append("\nparams-----------")
                    sb.append("\n")
                    sb.append(jsonStr)
                }

                requestBuilder.header("Content-Type", "application/json;charset:utf-8")
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr)

            }

            if (requestBody != null) {
                requestBuilder.post(requestBody)
            }
        }

        try {
            // If any step here throws, the headers after it are skipped and the request is still
            // sent.
            requestBuilder.header("deviceId", SessionManager.instance.deviceId).also {

                requestBuilder.header("deviceType", "1")
                requestBuilder.header("versionCode", CommonUtils.getVersionCode().toString())

                val packageName = PathProvider.getInstance().context.applicationInfo.packageName
                // The timestamp is in seconds and goes into both the header and the signed pairs.
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                requestBuilder.header(AppIdHeader, "your_app_id")
                requestBuilder.header(PackageHeader, packageName)
                requestBuilder.header(TypeHeader, "1")
                requestBuilder.header(TimestampHeader, timestamp)
                // The signed pairs repeat the names and values of the four headers just set, in a
                // fixed order.
                requestBuilder.header(SignHeader, signParams(arrayOf(
                        "$AppIdHeader=your_app_id",
                        "$PackageHeader=$packageName",
                        "$TypeHeader=1",
                        "$TimestampHeader=$timestamp"
                    )))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requestBuilder.tag(url)
        val response = chain.proceed(requestBuilder.build())
        // Reading the body consumes it, which is why a new response body is built at the end.
        val originAnswer = response.body()!!.string()


        sb.append("\n-----------\n")
        // Replies are pretty-printed with an indent of 2; if parsing fails, no reply text is
        // logged.
        if (originAnswer.startsWith("{")) {
            try {
                sb.append(JSONObject(originAnswer).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else if (originAnswer.startsWith("[")) {
            try {
                sb.append(JSONArray(originAnswer).toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            sb.append(originAnswer)
        }
        sb.append("\n------------Over------------")

        Logger.log("AppLog", sb.toString())
        var realAnswer = originAnswer
        if (originAnswer.startsWith("{")) {
            val fastJson = JSON.parseObject(originAnswer)
            // Only replies that carry both "msg" and "code" are checked; any code other than "0"
            // is thrown with its numeric value.
            if (fastJson.containsKey("msg") && fastJson.containsKey("code")) {
                val code = fastJson.getString("code")
                val message = fastJson.getString("msg")
                if (code != "0")
                    throw RemoteException(StringUtils.toInt(code), message)
            }
        } else if (originAnswer.startsWith("[")) {
            // 默认认为是成功
            Logger.log("")
        } else {
            // Text that starts with neither brace nor bracket is replaced by the error JSON with
            // an empty message.
            realAnswer = buildErrorJson("")
        }

        // Keeps the original content type and returns either the unchanged reply text or the error
        // JSON.
        return response.newBuilder().body(ResponseBody.create(response.body()!!.contentType(), realAnswer)).build()
    }
}
