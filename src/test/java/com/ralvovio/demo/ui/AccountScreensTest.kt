package com.ralvovio.demo.ui

import android.widget.EditText
import com.ralvovio.demo.MainActivity
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in as a user drives the screen: the fields, the button, then the main screen or the message. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private fun signIn(email: String, password: String): SignInActivity {
        val screen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        waitFor("start") { true }
        screen.findViewById<EditText>(R.id.inputUsername).setText(email)
        screen.findViewById<EditText>(R.id.inputPassword).setText(password)
        screen.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        return screen
    }

    @Test
    fun signInOpensTheMainScreen() {
        TestServer.signIn()
        SessionManager.instance.logout()
        val screen = signIn(TestServer.EMAIL, TestServer.PASSWORD)
        waitFor("main screen") { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(true, SessionManager.instance.isLoggedIn)
    }

    @Test
    fun signInWithoutEmailOrWithAWrongPasswordShowsItsMessage() {
        TestServer.start()
        signIn("", "x")
        waitFor("empty e-mail message") { ShadowToast.getTextOfLatestToast() == "Enter your e-mail address" }
        TestServer.signIn()
        SessionManager.instance.logout()
        signIn(TestServer.EMAIL, "wrong-password")
        waitFor("wrong password message") { ShadowToast.getTextOfLatestToast() == "Wrong e-mail or password" }
    }
}
