package com.ralvovio.demo

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces a list's rows: side on both sides across the list, start before the first row, between after each row. */
class SpaceItemDecoration(
    private val side: Int,
    private val orientation: Orientation,
    private val start: Int,
    private val between: Int
) : RecyclerView.ItemDecoration() {
    enum class Orientation { Vertical, Horizontal }

    constructor(space: Int) : this(space, space, space)
    constructor(side: Int, start: Int, between: Int) : this(side, Orientation.Vertical, start, between)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val first = if (parent.getChildAdapterPosition(view) == 0) start else 0
        if (orientation == Orientation.Vertical) outRect.set(side, first, side, between)
        else outRect.set(first, side, between, side)
    }
}
