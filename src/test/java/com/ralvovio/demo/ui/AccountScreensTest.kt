/*
 * Walks the account screens the way a user reaches them. Each test launches MainActivity, follows
 * the started intents to the sign-in, sign-up, reset or change-password screen, fills fields and
 * taps buttons. It then checks the next started screen, the latest toast, the session or the
 * account stored on the panel. TestServer provides the panel, sign-in, config overrides and
 * waitFor, which runs the main looper until a condition holds. Most tests sign in first so the
 * account exists, then call guest() so the launcher opens sign-in.
 */
package com.ralvovio.demo.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvovio.demo.AccountStore
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.guest
import com.ralvovio.demo.TestServer.open
import com.ralvovio.demo.TestServer.toast
import com.ralvovio.demo.TestServer.waitFor
import com.ralvovio.demo.TestServer.withConfig
import com.ralvovio.presentation.remote.RemoteConfigManager
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The account screens as a user reaches them from the launcher: the fields, the buttons, then the next screen or the message. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * open runs Robolectric's setup, so the activity goes through onCreate to onResume before the
     * test touches it.
     */
    private fun launcher() = open(MainActivity::class.java)

    /** The screen [from] started, which must be a [type], brought up. */
    private fun <A : Activity> next(from: Activity, type: Class<A>, intent: Intent? = shadowOf(from).nextStartedActivity): A {
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun signIn(screen: SignInActivity, email: String, password: String) {
        screen.type(R.id.inputUsername, email)
        screen.type(R.id.inputPassword, password)
        screen.tap(R.id.btnSubmit)
    }

    @Test
    fun signInFromTheLauncherOpensTheMainScreen() {
        TestServer.signIn()
        // guest ends the session and blanks the saved password, so the launcher starts
        // SignInActivity instead of signing in by itself.
        guest()
        val screen = next(launcher(), SignInActivity::class.java)
        signIn(screen, TestServer.EMAIL, TestServer.PASSWORD)
        waitFor("main screen") { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(SessionManager.instance.isLoggedIn)
    }

    @Test
    fun signInWithoutEmailOrWithAWrongPasswordShowsItsMessage() {
        TestServer.signIn()
        guest()
        val screen = next(launcher(), SignInActivity::class.java)
        // With an empty e-mail the message asks for the e-mail; a wrong password then gives its
        // own message and leaves the user signed out.
        signIn(screen, "", "x")
        toast("Enter your e-mail address")
        signIn(screen, TestServer.EMAIL, "wrong-password")
        toast("Wrong e-mail or password")
        assertFalse(SessionManager.instance.isLoggedIn)
    }

    @Test
    fun savedCredentialsSignInAtStartWithoutTheSignInScreen() {
        TestServer.signIn()
        // Unlike guest, logout alone keeps the saved password, so the launcher signs in by itself
        // and starts no other screen.
        SessionManager.instance.logout()
        val main = launcher()
        waitFor("signed in") { main.findViewById<TextView>(R.id.textUser).text.startsWith("Signed in as ${TestServer.EMAIL}") }
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun signOutFromTheMenuShowsSignInAtTheNextStart() {
        TestServer.signIn()
        // After signing out from the menu, the next launch opens sign-in with the e-mail already
        // filled in.
        shadowOf(launcher()).clickMenuItem(R.id.actionSignOut)
        val screen = next(launcher(), SignInActivity::class.java)
        assertEquals(TestServer.EMAIL, screen.findViewById<EditText>(R.id.inputUsername).text.toString())
    }

    @Test
    fun noAutoSignInAtStartWhileTheCaptchaIsOn() {
        TestServer.signIn()
        SessionManager.instance.logout()
        // With captcha_login at 2 the launcher must open sign-in, and after a second of waiting no
        // toast from an attempted sign-in may appear.
        withConfig("captcha_login", 2) {
            next(launcher(), SignInActivity::class.java)
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun guestIsSentToSignInAndTheMainScreenFollowsTheSession() {
        TestServer.signIn()
        guest()
        val main = launcher()
        next(main, SignInActivity::class.java)
        main.tap(R.id.btnOrders)
        // As a guest, the orders button opens sign-in instead of the orders screen.
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("Not signed in", main.findViewById<TextView>(R.id.textUser).text.toString())
        TestServer.signIn()
        waitFor("signed-in status") { main.findViewById<TextView>(R.id.textUser).text.startsWith("Signed in as ${TestServer.EMAIL}") }
        // back on the main screen, the screen asked for as a guest opens
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        assertEquals(OrderListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Once signed in, tapping orders opens OrderListActivity directly.
        main.tap(R.id.btnOrders)
        assertEquals(OrderListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpFromSignInWithTheMailedCodeSignsTheNewUserIn() {
        val panel = TestServer.start()
        // Loads the panel's config, whose registration settings here require a mailed code.
        RemoteConfigManager.loadConfig().toBlocking().single()
        val main = launcher()
        val signIn = next(main, SignInActivity::class.java)
        shadowOf(signIn).clickMenuItem(R.id.actionSignUp)
        // Sign-up is started for a result; its request Intent is later answered with RESULT_OK so
        // that sign-in moves on to the main screen.
        val request = shadowOf(signIn).nextStartedActivityForResult
        val signUp = next(signIn, SignUpActivity::class.java, request.intent)
        val email = "new-user@panel.example"
        signUp.type(R.id.inputUsername, email)
        signUp.type(R.id.inputPassword, "secret123")
        signUp.tap(R.id.btnSubmit)
        // Submitting before a code has been entered gives the code message; the code is then sent
        // and read back from the panel.
        toast("Enter the verification code")
        signUp.tap(R.id.btnSendCode)
        waitFor("code") { panel.lastCode(email) != null }
        signUp.type(R.id.inputCode, panel.lastCode(email)!!)
        signUp.tap(R.id.btnSubmit)
        waitFor("signed up") { signUp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
        assertEquals(email, SessionManager.instance.email())
        // The user line of a new account shows a 0.00 balance.
        waitFor("user line") { main.findViewById<TextView>(R.id.textUser).text.toString() == "Signed in as $email · balance 0.00" }
    }

    @Test
    fun signUpHidesTheCodeFieldAndNeedsNoCodeWhenTheConfigAsksNone() = withConfig("code_register", 0) {
        SessionManager.instance.logout()
        val signUp = open(SignUpActivity::class.java)
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.inputCode).visibility)
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.btnSendCode).visibility)
        signUp.type(R.id.inputUsername, "no-code@panel.example")
        signUp.type(R.id.inputPassword, "secret123")
        signUp.tap(R.id.btnSubmit)
        waitFor("signed up") { signUp.isFinishing }
        assertEquals("no-code@panel.example", SessionManager.instance.email())
    }

    @Test
    fun resetPasswordWithTheMailedCodeUpdatesTheSavedCredentials() {
        val email = "forgot@panel.example"
        val panel = TestServer.signIn(email)
        guest()
        val signIn = next(launcher(), SignInActivity::class.java)
        signIn.tap(R.id.btnForget)
        val forget = next(signIn, ForgetActivity::class.java)
        forget.type(R.id.inputUsername, email)
        forget.tap(R.id.btnSendCode)
        val send = forget.findViewById<TextView>(R.id.btnSendCode)
        // After sending, the button is disabled and shows a seconds countdown such as "59s"; after
        // 61 s of looper time it is enabled again and reads "Send code".
        waitFor("countdown") { !send.isEnabled && send.text.matches(Regex("\\d+s")) }
        forget.type(R.id.inputPassword, "secret456")
        // A code that cannot match gives the wrong-code message before the mailed code is used.
        forget.type(R.id.inputCode, "000000x")
        forget.tap(R.id.btnSubmit)
        toast("Wrong verification code")
        forget.type(R.id.inputCode, panel.lastCode(email)!!)
        forget.tap(R.id.btnSubmit)
        waitFor("reset") { forget.isFinishing }
        toast("The password was reset")
        assertEquals("secret456", panel.account(email)!!.password)
        // A reset also replaces the username and password that AccountStore has saved.
        assertEquals(email, AccountStore.get().savedUsername())
        assertEquals("secret456", AccountStore.get().savedPassword())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        assertEquals("Send code", send.text.toString())
    }

    @Test
    fun changePasswordSignsOutAndOpensSignIn() {
        val email = "change@panel.example"
        val panel = TestServer.signIn(email)
        val main = launcher()
        shadowOf(main).clickMenuItem(R.id.actionUpdatePassword)
        val update = next(main, UpdatePasswordActivity::class.java)
        // On this screen inputUsername takes the old password: a wrong one gives the old-password
        // message, then the right one changes it.
        update.type(R.id.inputUsername, "not-the-password")
        update.type(R.id.inputPassword, "secret789")
        update.tap(R.id.btnSubmit)
        toast("The old password is wrong")
        update.type(R.id.inputUsername, TestServer.PASSWORD)
        update.tap(R.id.btnSubmit)
        waitFor("changed") { update.isFinishing }
        toast("The password was changed: sign in again")
        // A successful change ends the session and starts sign-in from the change-password screen.
        assertFalse(SessionManager.instance.isLoggedIn)
        assertEquals("secret789", panel.account(email)!!.password)
        assertEquals(SignInActivity::class.java.name, shadowOf(update).nextStartedActivity.component!!.className)
    }
}
