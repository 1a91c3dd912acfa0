/*
 * Runs the account view models against TestServer through its data and result helpers. A code the
 * server issued for an address is read back to sign up, then sign-in fills SessionManager and info
 * loads the balance. Form errors come back as Resource.Failure messages. failureOfInfo reads
 * RequestView.onFailure instead, because a refused or expired session is reported there and must
 * also end the session.
 */
package com.ralvovio.presentation

import com.ralvovio.demo.RequestView
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.TestServer
import com.ralvovio.demo.TestServer.data
import com.ralvovio.demo.TestServer.result
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserInfoViewModel
import com.ralvovio.presentation.vm.user.UserResetPwdViewModel
import com.ralvovio.presentation.vm.user.UserSignInViewModel
import com.ralvovio.presentation.vm.user.UserSignUpViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountViewModelsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * code defaults to null, so a form without a code can be built.
     */
    private fun editor(email: String, password: String, code: String? = null) =
        UserEditor().apply { this.email = email; this.password = password; this.code = code }

    @Test
    fun signUpWithMailedCodeThenSignInAndInfo() {
        val panel = TestServer.start()
        val email = "new@panel.example"
        val code = UserCodeViewModel(app)
        data(code) { code.code(email) }
        val signUp = UserSignUpViewModel(app)
        // lastCode(email) reads the code the server issued for this address in the step before.
        assertTrue(result(signUp) { signUp.signUp(editor(email, "secret123", panel.lastCode(email))) } is Resource.Success)
        val signIn = UserSignInViewModel(app)
        data(signIn) { signIn.signIn(editor(email, "secret123")) }
        assertTrue(SessionManager.instance.isLoggedIn)
        assertEquals(email, SessionManager.instance.email())
        // The subscription link must point at the panel's own URL.
        assertTrue(SessionManager.instance.subLink!!.clash!!.startsWith(panel.url))
        val info = UserInfoViewModel(app)
        data(info) { info.info(false) }
        // A new account's balance is stored as the string 0.00.
        assertEquals("0.00", SessionManager.instance.balance)
    }

    @Test
    fun formsAreCheckedBeforeAnyRequest() {
        TestServer.start()
        val signUp = UserSignUpViewModel(app)
        fun signUpMessage(e: UserEditor) = (result(signUp) { signUp.signUp(e) } as Resource.Failure).throwable.message
        assertEquals("Enter your e-mail address", signUpMessage(editor("", "secret123")))
        assertEquals("Enter the verification code", signUpMessage(editor("a@panel.example", "secret123")))
        assertEquals("The e-mail address is not valid", signUpMessage(editor("not-an-email", "secret123", "1")))
        assertEquals("The password needs at least 6 characters", signUpMessage(editor("a@panel.example", "12345", "1")))
        val reset = UserResetPwdViewModel(app)
        assertEquals("The e-mail address is not valid",
            (result(reset) { reset.reset(editor("bad", "secret123", "1")) } as Resource.Failure).throwable.message)
        val signIn = UserSignInViewModel(app)
        assertEquals("Wrong e-mail or password",
            (result(signIn) { signIn.signIn(editor("nobody@panel.example", "secret123")) } as Resource.Failure).throwable.message)
    }

    /**
     * Keeps only the failure text; loading and completion callbacks are ignored.
     */
    private class Recorder : RequestView {
        var failure: String? = null
        override fun onLoadingStart() {}
        override fun onComplete() {}
        override fun onFailure(str: String?) { failure = str }
    }

    private fun failureOfInfo(): String? {
        val info = UserInfoViewModel(app)
        val view = Recorder().also { info.view = it }
        info.observerData(TestServer.owner) {}
        info.info(false)
        // Polls for up to 10 s and idles the main looper each round so that callbacks posted there
        // run; returns null if no failure came in time.
        val end = System.currentTimeMillis() + 10_000
        while (view.failure == null && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return view.failure
    }

    @Test
    fun refusedOrExpiredSessionEndsIt() {
        val panel = TestServer.signIn()
        panel.expireSessions(TestServer.EMAIL)
        assertEquals("The session has expired, please sign in again", failureOfInfo())
        assertFalse(SessionManager.instance.isLoggedIn)
        TestServer.signIn()
        // An unknown session cookie gives a different message from an expired one, but it ends the
        // session too.
        SessionManager.instance.signIn("session=unknown")
        assertEquals("Please sign in", failureOfInfo())
        assertFalse(SessionManager.instance.isLoggedIn)
    }
}
