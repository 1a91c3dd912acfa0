/*
 * Lets a signed-in user change their password and then requires a fresh sign-in. The submit button
 * packs two field values into a UserEditor and passes it to UserUpdatePwdViewModel. The observer
 * attached in initView receives the result. On success it replaces the stored password, ends the
 * session and swaps this screen for the sign-in screen.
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
import com.ralvovio.demo.ActivityLauncher
import com.ralvovio.demo.R
import com.ralvovio.demo.SessionManager
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserUpdatePwdViewModel

class UpdatePasswordActivity : ParentActivity() {

    private lateinit var passwordViewModel: UserUpdatePwdViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_update)

        // The welcome string is formatted with the app name as its argument.
        findViewById<TextView>(R.id.text1)
            .text = getString(R.string.user_sign_in_welcome, getString(R.string.app_name))
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        val activity = this
        findViewById<ImageView>(R.id.btnPasswordDisplay)
            .setOnClickListener { onTogglePasswordVisibility(activity, it) }
        findViewById<Button>(R.id.btnSubmit)
            .setOnClickListener { onSubmitClicked(activity, it) }

        passwordViewModel = ViewModelProviders.of(this).get(UserUpdatePwdViewModel::class.java)
            .also {
                it.view = this
                it.observerData(this) { resource ->
                    onPasswordResult(activity, resource)
                }
            }
    }

    private fun onPasswordResult(activity: UpdatePasswordActivity, resource: Resource<*>) {
        // The old credentials no longer apply, so the stored password is replaced and the session
        // ended before sign-in opens; finish removes this screen from the back stack.
        if (resource is Resource.Success) {
            activity.showToastById(R.string.success_upload_password)
            AccountStore.get()
                .savePassword("")
            SessionManager.instance
                .logout()
            ActivityLauncher.launch(activity, SignInActivity::class.java)
            activity.finish()
        }
    }

    private fun onTogglePasswordVisibility(activity: UpdatePasswordActivity, v: View) {
        v.isSelected = !v.isSelected
        // Selected state shows the password as plain text
        activity.findViewById<EditText>(R.id.inputPassword)
            .inputType = if (v.isSelected) {
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        } else {
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
        // Changing the input type can reset the cursor, so it is moved after the last character to
        // let typing continue at the end.
        activity.findViewById<EditText>(R.id.inputPassword)
            .setSelection(activity.findViewById<EditText>(R.id.inputPassword).text.length)

    }

    private fun onSubmitClicked(activity: UpdatePasswordActivity, v: View) {
        val editor = UserEditor()
        editor.password = activity.findViewById<EditText>(R.id.inputPassword)
            .text.toString()

        // The old password is read from the field with id inputUsername, while the new one comes
        // from inputPassword.
        editor.oldPassword = activity.findViewById<EditText>(R.id.inputUsername)
            .text.toString()

        // No validation happens here; both values go to the view model exactly as typed.
        activity.passwordViewModel.update(editor)
    }
}
