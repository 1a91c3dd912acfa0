/*
 * Runs HeaderAdapter's item list through an anonymous subclass that always reports a header and
 * binds nothing. A registered data observer records the start position of every changed range. The
 * prepend test checks the resulting order of items. The update test checks that refreshing an item
 * notifies its own adapter row, and that an item not in the list notifies nothing.
 */
package com.ralvovio.common.widget.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A list adapter with a header row above its items, as the ticket and invite screens use it. */
@RunWith(RobolectricTestRunner::class)
class HeaderAdapterTest {
    private val adapter = object : HeaderAdapter<String>(RuntimeEnvironment.getApplication()) {
        override fun hasHeader() = true
        override fun createDataViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater) =
            object : PlusViewHolder<String>(View(parent.context)) {
                override fun bind(position: Int, item: String?) {}
            }
    }
    /**
     * Start positions of each onItemRangeChanged call, in call order; the test compares the whole
     * list, so any extra notification fails it.
     */
    private val changed = mutableListOf<Int>()

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                changed += positionStart
            }
        })
    }

    @Test
    fun prependPutsItemsFirst() {
        adapter.appendItems(listOf("c"), false)
        adapter.prependItems(listOf("a", "b"))
        assertEquals(listOf("a", "b", "c"), adapter.items)
    }

    @Test
    fun updateItemRefreshesItsOwnRow() {
        adapter.appendItems(listOf("a", "b"), false)
        adapter.updateItem("b")
        adapter.updateItem("gone")
        // "b" is list index 1, and with the header at row 0 its row is 2; "gone" is not in the
        // list, so the assertion requires it to add no entry.
        assertEquals(listOf(2), changed)
    }
}
