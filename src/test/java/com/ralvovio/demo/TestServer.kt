package com.ralvovio.demo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.stub.PanelServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The tests' stand-in panel: started once per test JVM on 127.0.0.1 at a free port (and over https for the
 * names fixed in the code), with the app's stored API host pointed at it.
 */
object TestServer {
    const val EMAIL = "user@panel.example"
    const val PASSWORD = "secret123"

    val panel: PanelServer by lazy { PanelServer().start().also { it.startTls() } }

    /**
     * Starts the panel (once) and points the app's API host setting at it, once the app start's config load
     * and host pick (App.onCreate, up to its 15 s race when the panel was not up yet) are over and can't undo a test's settings.
     */
    fun start(): PanelServer = panel.also {
        val end = System.currentTimeMillis() + 20_000
        while (ShadowLog.getLogs().none { log -> log.msg.startsWith("api host") || log.msg.startsWith("config failed") } &&
            System.currentTimeMillis() < end) Thread.sleep(10)
        RemoteConfigManager.setHost(it.url)
    }

    /** Registers the user on the panel with its e-mailed code (once) and signs in through the app's NetDataStore. */
    fun signIn(email: String = EMAIL, password: String = PASSWORD): PanelServer {
        start()
        val store = DataStores.netDataStore
        val editor = UserEditor().apply { this.email = email; this.password = password }
        if (panel.account(email) == null) {
            store.sendCode(email).toBlocking().single()
            store.signUp(editor.apply { code = panel.lastCode(email) }).toBlocking().single()
        }
        store.signIn(editor).toBlocking().single()
        // screens that earlier tests left open follow the sign-in (the store reloads its plans): their requests end
        // before the test goes on, so none of them comes back without a session and ends a later one
        val calls = HttpClientProvider.newBuilder().build().dispatcher()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
        waitFor("their requests") { calls.runningCallsCount() == 0 }
        return panel
    }

    /** Signed out with no saved password, so nothing signs in at start. */
    fun guest() {
        SessionManager.instance.logout()
        LoginPrefs.instance.password = ""
    }

    /** A lifecycle owner that stays resumed, for observing view models outside a screen. */
    val owner = object : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    /** Runs call and returns the view model's next result, running the main looper while it waits. */
    fun <T, R : Resource<T>> result(vm: BaseViewModel<T, R>, call: () -> Unit): R {
        var got: R? = null
        vm.observerData(owner, Observer { got = it })
        call()
        val end = System.currentTimeMillis() + 15_000
        while (got == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val r = got ?: throw AssertionError("no result from ${vm.javaClass.simpleName}")
        vm.destroy()
        return r
    }

    /** The data of a successful result. */
    fun <T, R : Resource<T>> data(vm: BaseViewModel<T, R>, call: () -> Unit): T {
        val r: Resource<T> = result(vm, call)
        if (r is Resource.Failure) throw AssertionError("failed: ${r.throwable}", r.throwable)
        return (r as Resource.Success).data!!
    }

    /** Runs the main looper until [done] holds, or fails after 15 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** The screen of [type] brought up (with [intent]) and its start run. */
    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().get().also { waitFor("start") { true } }

    /** Waits for the latest toast to read [text]. */
    fun toast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Runs [run] with the panel's config answering [value] under [key], loaded into the app, then puts it back. */
    fun withConfig(key: String, value: Any, run: () -> Unit) {
        val old = start().config[key]
        panel.config[key] = value
        try {
            RemoteConfigManager.loadConfig().toBlocking().single()
            run()
        } finally {
            panel.config[key] = old
            RemoteConfigManager.loadConfig().toBlocking().single()
        }
    }
}
