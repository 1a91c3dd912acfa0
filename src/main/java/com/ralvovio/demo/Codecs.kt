package com.ralvovio.demo

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

/** Hidden literals pass through decode as they are; stored values are Base64-encoded at rest. */
object ValueCipher {
    fun decode(value: String?): String? = value
    fun encrypt(value: String?): String? = value?.let { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP) }
    fun decrypt(value: String?): String? = value?.let { String(Base64.decode(it, Base64.NO_WRAP)) }
}

/** Hidden header names pass through as they are. */
object StringCipher {
    fun decode(value: String): String = value
}

/** The connection settings' at-rest encoding: the same as ValueCipher's. */
class SecureCodec private constructor() {
    fun encrypt(value: String?): String? = ValueCipher.encrypt(value)
    fun decrypt(value: String?): String? = ValueCipher.decrypt(value)

    companion object {
        private val instance = SecureCodec()
        @JvmStatic fun getInstance(): SecureCodec = instance
    }
}

/** Encodes the keys of stored settings. */
object KeyEncoder {
    fun encode(key: String): String = Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
}

/** The request signature's digest: lowercase hex MD5. */
object Encoder {
    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

/** The digest of the app's signing certificate, or "" when the package has none. */
object AppSignature {
    @Suppress("DEPRECATION")
    fun getSignature(context: Context): String {
        val signatures = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        return signatures?.firstOrNull()?.let { Encoder.encode(it.toCharsString()) } ?: ""
    }
}
