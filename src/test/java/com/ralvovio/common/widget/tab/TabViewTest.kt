/*
 * Checks that both tab group views select a tab when it is clicked, and reads the group's selected
 * index after one click. The grid group gets its tabs from an ArrayAdapter and needs a measure and
 * layout pass before its inner GridView has child views. The linear group takes prebuilt child
 * views directly.
 */
package com.ralvovio.common.widget.tab

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Tab groups: tapping a tab selects it. */
@RunWith(RobolectricTestRunner::class)
class TabViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun gridTabsSelectOnTap() {
        val tabs = TabGridViewGroup(activity, null)
        tabs.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("a", "b")))
        // An exact 400x400 measure and layout let the inner GridView create its item views; before
        // that there is no child to click.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 400, 400)
        // The group's first child is the GridView, and that GridView's second child is the tab for
        // "b", which is index 1.
        val shown = (tabs.getChildAt(0) as GridView).getChildAt(1)
        shown.performClick()
        assertEquals(listOf(1, true), listOf(tabs.selected, shown.isSelected))
    }

    @Test
    fun customTabsSelectOnTap() {
        val tabs = TabLinearLayoutGroup(activity)
        tabs.setCustomChildViewList(listOf(LinearLayout(activity), LinearLayout(activity)))
        tabs.customChildViewList[1].performClick()
        assertEquals(1, tabs.selected)
    }
}
