/*
 * Lets the user write a new ticket title and content and submit them through
 * TicketCreateViewModel. The confirm button, wired in initView, builds a TicketEditor, sends it
 * and shows a loading indicator; the observed result hides the indicator, closes the screen on
 * success or shows the error message on failure.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.LayoutRes
import com.ralvovio.demo.ResourceIds
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketCreateViewModel

class TicketCreateActivity : ParentActivity() {
    private lateinit var ticketCreateViewModel: TicketCreateViewModel

    /**
     * The loading indicator is shown right after the request starts and is hidden again in
     * onCreateResult.
     */
    private fun onConfirm(activity: TicketCreateActivity,view: View) {
        val editor = TicketEditor()
        editor.title = findViewById<EditText>(ResourceIds.inputTitle).text.toString()
        editor.content = findViewById<EditText>(ResourceIds.inputContent).text.toString()
        ticketCreateViewModel.create(editor)
        activity.showLoading()
    }

    private fun onCreateResult(activity: TicketCreateActivity,resource: Resource<*>) {
        // Loading is dismissed for every result state, before it is checked which one arrived.
        activity.dismissLoading()
        when(resource){
            is Resource.Success -> {
                activity.finish()
            }
            is Resource.Failure -> {
                // A failure without a message shows an empty toast text.
                activity.showToast(resource.throwable.message ?: "")
            }
            else -> {}
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val activity = this
        findViewById<Button>(ResourceIds.btnConfirm).setOnClickListener { view -> onConfirm(activity,view) }
        ticketCreateViewModel = ViewModelProviders.of(this)[TicketCreateViewModel::class.java]
        ticketCreateViewModel.observerData(this) { onCreateResult(activity, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_ticket_create)
    }
}
