/*
 * Resets a forgotten password in two steps. Send Code asks UserCodeViewModel for a verification
 * code for the typed username, and Submit sends the username, code and new password through
 * UserResetPwdViewModel. Both models come from ViewModelProviders and report back through
 * observers registered in onCreate. A code success locks the send button for 60 seconds. A reset
 * success stores the submitted credentials and closes the screen, and failures show their message
 * as a toast.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.AccountStore
import com.ralvovio.demo.CountdownTimer
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserResetPwdViewModel

class ForgetActivity : ParentActivity(),
    View.OnClickListener {

    private lateinit var resetPwdViewModel: UserResetPwdViewModel
    private lateinit var codeViewModel: UserCodeViewModel
    /**
     * Holds the last request passed to reset. The success observer reads it, so it stores what was
     * sent.
     */
    private var sent: UserEditor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_forget)

        findViewById<TextView>(ResourceIds.text1).text = getString(StringRes.user_sign_in_welcome, getString(StringRes.app_name))

        findViewById<ImageView>(ResourceIds.btnPasswordDisplay).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.btnSendCode).setOnClickListener(this)
        findViewById<Button>(ResourceIds.btnSubmit).setOnClickListener(this)

        resetPwdViewModel = ViewModelProviders.of(this)
            .get(UserResetPwdViewModel::class.java)
        resetPwdViewModel.view = this
        // The username and password stored are the ones the request sent, even if the fields
        // were edited while it ran.
        resetPwdViewModel.observerData(this) {
            if (it is Resource.Success) {
                showToastById(StringRes.success_reset_pwd)
                AccountStore.get().saveUsername(sent?.email.orEmpty())
                AccountStore.get().savePassword(sent?.password.orEmpty())
                finish()
            } else if (it is Resource.Failure) {
                // A failure with no message shows nothing.
                it.throwable.message?.let { msg -> showToast(msg) }
            }
        }
        codeViewModel = ViewModelProviders.of(this)
            .get(UserCodeViewModel::class.java)
        codeViewModel.view = this
        codeViewModel.observerData(this) { resource ->
            if (resource is Resource.Success) {
                // Moves focus to the code field so the code can be typed at once.
                findViewById<EditText>(ResourceIds.inputCode).requestFocus()
                // Disables the send button for 60 seconds. Each tick shows the remaining count, so
                // 42 reads "42s", and the finish restores the button's text and enables it again.
                CountdownTimer.countDown(60)
                    .onStart {
                        findViewById<TextView>(ResourceIds.btnSendCode).isEnabled = false
                    }
                    .onFinish {
                        findViewById<TextView>(ResourceIds.btnSendCode).isEnabled = true
                        findViewById<TextView>(ResourceIds.btnSendCode).setText(StringRes.user_verify_code_send)
                    }
                    .onTick {
                        findViewById<TextView>(ResourceIds.btnSendCode).text = String.format("%ds", it)
                    }
            } else if (resource is Resource.Failure) {
                resource.throwable.message?.let { showToast(it) }
            }
        }
    }

    override fun onClick(v: View) {
        val vid = v.id
        if (vid == ResourceIds.btnPasswordDisplay) {
            // The selected state doubles as the show/hide flag for the password.
            v.isSelected = !v.isSelected
            findViewById<EditText>(ResourceIds.inputPassword).inputType = when {
                v.isSelected -> InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                else -> InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            // Puts the cursor back at the end of the text after the input type change.
            findViewById<EditText>(ResourceIds.inputPassword).setSelection(findViewById<EditText>(ResourceIds.inputPassword).text.length)

        } else if (vid == ResourceIds.btnSendCode) {
            requestCode()
        } else if (vid == ResourceIds.btnSubmit) {
            resetPwdViewModel.reset(UserEditor().apply {
                email = findViewById<EditText>(ResourceIds.inputUsername).text.toString()
                code = findViewById<EditText>(ResourceIds.inputCode).text.toString()
                password = findViewById<EditText>(ResourceIds.inputPassword).text.toString()
            }.also { sent = it })
        }
    }

    private fun requestCode() {
        hideSoftInput()
        // The code is requested for whatever the username field holds, without any check.
        codeViewModel.code(findViewById<EditText>(ResourceIds.inputUsername).text.toString())
    }
}
