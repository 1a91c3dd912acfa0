/*
 * Keeps the last sign-in details in the "_login" KeyValueStore, and one shared instance is reached
 * through instance or get(). The store getter builds a new KeyValueStore on each access, and every
 * property reads or writes the file each time, so nothing is cached here. The password passes
 * through ValueCipher.encrypt before it is stored and through ValueCipher.decrypt after it is
 * read. A null from the store or from decrypt reads as an empty string, and both switches default
 * to true until they are first set.
 */
package com.ralvovio.demo

/** The saved sign-in: the credentials last used and the remember / auto sign-in switches. */
class LoginPrefs private constructor() {

    private val store: KeyValueStore
        get() = KeyValueStore("_login")

    var email: String
        get() = store.getString("email", null) ?: ""
        set(value) = store.putString("email", value)

    var password: String
        get() = ValueCipher.decrypt(store.getString("password", null)) ?: ""
        set(value) = store.putString("password", ValueCipher.encrypt(value))

    var code: String?
        get() = store.getString("code", null)
        set(value) = store.putString("code", value)

    var isRememberEnabled: Boolean
        get() = store.getBoolean("remember") ?: true
        set(value) = store.putBoolean("remember", value)

    var isAutoSignEnabled: Boolean
        get() = store.getBoolean("auto_sign") ?: true
        set(value) = store.putBoolean("auto_sign", value)

    fun hasAccount(): Boolean = email.isNotEmpty()
    fun savedUsername(): String = email
    fun savedPassword(): String = password
    fun saveUsername(name: String) { email = name }
    fun savePassword(pwd: String) { password = pwd }

    companion object {
        @JvmStatic
        val instance = LoginPrefs()

        @JvmStatic
        fun get(): LoginPrefs = instance
    }
}

/** The sign-in screens' name for LoginPrefs. */
typealias AccountStore = LoginPrefs
