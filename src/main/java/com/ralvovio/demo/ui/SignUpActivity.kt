/*
 * Runs a sign-up screen that copies the form fields into a UserEditor and submits it through
 * UserSignUpViewModel, while a UserCodeViewModel requests a verification code for the address
 * typed in the username field. Both view models are created in initView and report back through
 * observerData callbacks into onSignUpResult and onCodeResult. A code success starts a 60-step
 * countdown on the send button, and a sign-up success returns RESULT_OK to the caller and closes
 * the screen. When remote config turns code registration off, the code field and its send button
 * are hidden. Clicks from the three buttons wired in onCreate are all routed through onClick.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.CountdownTimer
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.StringRes
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.remote.RemoteConfigManager
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserCodeViewModel
import com.ralvovio.presentation.vm.user.UserSignUpViewModel

class SignUpActivity : ParentActivity(), View.OnClickListener {

    /**
     * Assigned in initView; onClick's submit branch reads it, so a submit before initView has run
     * would throw for an uninitialized lateinit property.
     */
    private lateinit var signUpViewModel: UserSignUpViewModel

    /**
     * Success shows a toast, sets RESULT_OK and finishes so the launching screen receives the
     * result; a failure only shows a toast when its message is non-null, and any other resource
     * state is ignored.
     */
    private fun onSignUpResult(activity: SignUpActivity, resource: Resource<*>) {
        when (resource) {
            is Resource.Success -> {
                activity.showToastById( StringRes.user_sign_up_success)
                activity.setResult(RESULT_OK)
                activity.finish()
            }
            is Resource.Failure -> resource.throwable.message?.let { activity.showToast(it) }
            else -> {}
        }
    }

   private lateinit var codeViewModel: UserCodeViewModel


    /**
     * On success the focus moves to the code field and a 60-second countdown is wired so the send
     * button is disabled at start, shows the remaining seconds on each tick (for example 42
     * becomes "42s") and is re-enabled with its label restored at finish, blocking repeat requests
     * in between.
     */
    private fun onCodeResult(activity: SignUpActivity, resource: Resource<String>) {
        when (resource) {
            is Resource.Success -> {
                activity.findViewById<EditText>(ResourceIds.inputCode).requestFocus()
                CountdownTimer.countDown(60)
                    .onStart { disableSendButton(activity) }
                    .onFinish { resetSendButton(activity) }
                    .onTick { showCountdown(activity, it) }
            }
            is Resource.Failure -> resource.throwable.message?.let { activity.showToast(it) }
            else -> {}
        }
    }

    private fun disableSendButton(activity: SignUpActivity) {
        activity.findViewById<TextView>(ResourceIds.btnSendCode).isEnabled = false
    }

    private fun showCountdown(activity: SignUpActivity, seconds: Int) {
        activity.findViewById<TextView>(ResourceIds.btnSendCode).text =
            String.format("%ds", seconds)
    }

    private fun resetSendButton(activity: SignUpActivity) {
        activity.findViewById<TextView>(ResourceIds.btnSendCode).isEnabled = true
        activity.findViewById<TextView>(ResourceIds.btnSendCode)
            .setText(StringRes.user_verify_code_send)
    }

    /**
     * The code is requested for the username field's text, the same text that onClick later
     * submits as the email.
     */
    private fun requestCode() {
        hideSoftInput()
        codeViewModel.code(findViewById<EditText>(ResourceIds.inputUsername).text.toString())
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // With code registration off, the hidden code field is still read on submit, so the editor
        // then carries whatever text it holds, normally empty.
        if (!RemoteConfigManager.isCodeRegister) {
            findViewById<EditText>(ResourceIds.inputCode).visibility = View.GONE
            findViewById<TextView>(ResourceIds.btnSendCode).visibility = View.GONE
        }
        signUpViewModel = ViewModelProviders.of(this)[UserSignUpViewModel::class.java]
        signUpViewModel.view = this
        val activity = this
        signUpViewModel.observerData(this) { onSignUpResult(activity, it) }
        codeViewModel = ViewModelProviders.of(this)[UserCodeViewModel::class.java]
        codeViewModel.view = this
        codeViewModel.observerData(this) { onCodeResult(activity, it) }
    }

    override fun onClick(view: View) {
        when (view.id) {
            ResourceIds.btnPasswordDisplay -> {
                // The button's selected flag doubles as the show-password state, and it picks
                // between the visible and the masked password input types.
                view.isSelected = !view.isSelected
                findViewById<EditText>(ResourceIds.inputPassword).inputType =
                    if (view.isSelected) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                findViewById<EditText>(ResourceIds.inputPassword).setSelection(
                    findViewById<EditText>(
                        ResourceIds.inputPassword
                    ).text.length
                )
            }
            ResourceIds.btnSubmit -> {
                val userEditor = UserEditor()
                userEditor.name = findViewById<EditText>(ResourceIds.inputNickname).text.toString()
                userEditor.email =
                    findViewById<EditText>(ResourceIds.inputUsername).text.toString()
                userEditor.code = findViewById<EditText>(ResourceIds.inputCode).text.toString()
                userEditor.password =
                    findViewById<EditText>(ResourceIds.inputPassword).text.toString()
                // Whitespace-only contact text is sent as an empty string; otherwise the text is
                // sent untrimmed, so " abc " stays " abc " while "   " becomes "".
                userEditor.wechat =
                    if (!TextUtils.isEmpty((findViewById<EditText>(ResourceIds.inputContact).text ?: "").toString()
                                .trim())
                    ) findViewById<EditText>(ResourceIds.inputContact).text.toString() else ""
                signUpViewModel.signUp(userEditor)
            }
            ResourceIds.btnSendCode -> {
                requestCode()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_sign_up)
        findViewById<ImageView>(ResourceIds.btnPasswordDisplay).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.btnSendCode).setOnClickListener(this)
        findViewById<Button>(ResourceIds.btnSubmit).setOnClickListener(this)
        // The welcome text is built from a format string that takes the app name as its argument.
        findViewById<TextView>(ResourceIds.text1).text =
            getString(StringRes.user_sign_in_welcome, getString(StringRes.app_name))
    }
}
