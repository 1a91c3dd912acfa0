/*
 * Base for screens backed by a PlusDefaultRecyclerView: subclasses supply the view, and each load
 * callback pairs the shared loading indicator with the list's own state.
 */
package com.ralvovio.demo.ui

import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

abstract class PlusRecyclerActivity : ParentActivity() {
    public override fun onLoadingStart() {
        showLoading()
        recyclerView.setLoadingType(LoadType.Get)
    }

    public override fun onComplete() {
        dismissLoading()
        recyclerView.showContent()
    }

    /**
     * A null message shows the error state but no toast.
     */
    public override fun onFailure(str: String?) {
        recyclerView.showError()
        dismissLoading()
        if (str != null) {
            showToast(str)
        }
    }

    protected abstract val recyclerView: PlusDefaultRecyclerView
}
