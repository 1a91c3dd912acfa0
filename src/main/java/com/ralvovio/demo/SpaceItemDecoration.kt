package com.ralvovio.demo

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between a list's rows, with its own space before the first row and after the last. */
class SpaceItemDecoration(
    private val space: Int,
    private val orientation: Orientation,
    private val first: Int,
    private val last: Int
) : RecyclerView.ItemDecoration() {

    enum class Orientation { Vertical, Horizontal }

    constructor(space: Int, first: Int = space, last: Int = space) : this(space, Orientation.Vertical, first, last)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val before = if (position == 0) first else 0
        val after = if (position == (parent.adapter?.itemCount ?: 0) - 1) last else space
        if (orientation == Orientation.Vertical) outRect.set(0, before, 0, after) else outRect.set(before, 0, after, 0)
    }
}
