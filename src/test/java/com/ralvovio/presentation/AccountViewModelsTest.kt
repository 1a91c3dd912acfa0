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
import com.ralvovio.presentation.vm.user.UserUpdatePwdViewModel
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

    private fun editor(email: String, password: String, code: String? = null) =
        UserEditor().apply { this.email = email; this.password = password; this.code = code }

    @Test
    fun signUpWithMailedCodeThenSignInAndInfo() {
        val panel = TestServer.start()
        val email = "new@panel.example"
        val code = UserCodeViewModel(app)
        data(code) { code.code(email) }
        val signUp = UserSignUpViewModel(app)
        assertTrue(result(signUp) { signUp.signUp(editor(email, "secret123", panel.lastCode(email))) } is Resource.Success)
        val signIn = UserSignInViewModel(app)
        data(signIn) { signIn.signIn(editor(email, "secret123")) }
        assertTrue(SessionManager.instance.isLoggedIn)
        assertEquals(email, SessionManager.instance.email())
        assertTrue(SessionManager.instance.subLink!!.clash!!.startsWith(panel.url))
        val info = UserInfoViewModel(app)
        data(info) { info.info(false) }
        assertEquals("0.00", SessionManager.instance.balance)
    }
}
