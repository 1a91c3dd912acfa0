/*
 * Runs the sign-in screen. Saved credentials from AccountStore are filled in on setup and again on
 * restart, and submit sends the username, password and code fields to UserSignInViewModel. A
 * successful sign-in, or a sign-in flow opened from the menu that returns OK while the session
 * reports a login, opens the main screen and finishes this one. The password toggle switches the
 * field between visible and hidden input types.
 */
package com.ralvovio.demo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.AccountStore
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.MenuRes
import com.ralvovio.demo.Navigator
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.SessionManager
import com.ralvovio.demo.StringRes
import com.ralvovio.presentation.bean.UserEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.UserSignInViewModel

class SignInActivity : ParentActivity(), View.OnClickListener {

    /**
     * Assigned in initView, which must run before any submit click reaches signIn.
     */
    private lateinit var signInViewModel: UserSignInViewModel

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(ResourceIds.btnPasswordDisplay).setOnClickListener(this)
        findViewById<Button>(ResourceIds.btnSubmit).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.btnForget).setOnClickListener(this)

        // Moving the selection to the text length puts the cursor after the filled-in value.
        if (AccountStore.get().hasAccount()) {

            findViewById<EditText>(ResourceIds.inputUsername).setText(AccountStore.get().savedUsername())
            findViewById<EditText>(ResourceIds.inputUsername).setSelection(findViewById<EditText>(ResourceIds.inputUsername).text.length)
            findViewById<EditText>(ResourceIds.inputPassword).setText(AccountStore.get().savedPassword())
            findViewById<EditText>(ResourceIds.inputPassword).setSelection(findViewById<EditText>(ResourceIds.inputPassword).text.length)
        }

        // Scoped to this activity, and the view model also gets the activity itself.
        signInViewModel = ViewModelProviders.of(this).get(UserSignInViewModel::class.java)
        signInViewModel.view = this
        signInViewModel.observerData(this) {

            when (it) {

                is Resource.Success -> {

                    Navigator.openMain(this)
                    finish()
                }

                is Resource.Failure -> {
                    // A failure with a null message shows no toast.
                    it.throwable.message?.let { message -> showToast(message) }
                }

                else -> {}
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass: the code the menu used, a RESULT_OK and a logged-in session; any
        // other result leaves the user here.
        if (requestCode == signInRequestCode && resultCode == Activity.RESULT_OK) {
            if (SessionManager.instance.isLoggedIn) {
                Navigator.openMain(this)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            ResourceIds.btnPasswordDisplay -> {
                // The selected state tracks visibility: selected shows the password and unselected
                // hides it.
                v.isSelected = !v.isSelected
                findViewById<EditText>(ResourceIds.inputPassword).inputType = if (v.isSelected) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Put the cursor back at the end after the input type change.
                findViewById<EditText>(ResourceIds.inputPassword).setSelection(findViewById<EditText>(ResourceIds.inputPassword).text.length)
            }

            ResourceIds.btnSubmit -> {
                val userEditor = UserEditor().apply {
                    // The username field's text is sent as the email.
                    email = findViewById<EditText>(ResourceIds.inputUsername).text.toString()
                    password = findViewById<EditText>(ResourceIds.inputPassword).text.toString()
                    code = findViewById<EditText>(ResourceIds.inputCode).text.toString()
                }
                signInViewModel.signIn(userEditor)
            }

            ResourceIds.btnForget -> Navigator.openForgetPassword(self())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_sign_in)

        // The welcome string is formatted with the app name as its argument.
        findViewById<TextView>(ResourceIds.text1).text = getString(StringRes.user_sign_in_welcome, getString(StringRes.app_name))

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(MenuRes.menu_sign_in, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Every menu item, whatever its id, starts the sign-in flow for a result.
        Navigator.openSignInForResult(this, signInRequestCode)

        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()

        // Repeats the prefill so values changed in AccountStore while the activity was stopped
        // show up.
        if (AccountStore.get().hasAccount()) {

            findViewById<EditText>(ResourceIds.inputUsername).setText(AccountStore.get().savedUsername())
            findViewById<EditText>(ResourceIds.inputUsername).setSelection(findViewById<EditText>(ResourceIds.inputUsername).text.length)
            findViewById<EditText>(ResourceIds.inputPassword).setText(AccountStore.get().savedPassword())
            findViewById<EditText>(ResourceIds.inputPassword).setSelection(findViewById<EditText>(ResourceIds.inputPassword).text.length)
        }
    }

    companion object {

        /**
         * Matched in onActivityResult to recognize the result of the menu's sign-in flow.
         */
        private var signInRequestCode = 11111
    }
}
