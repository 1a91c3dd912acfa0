/*
 * Drives PlusDefaultRecyclerView under Robolectric with synthetic touches and a one-line TextView
 * adapter. The tests check pull-to-refresh, the loading, empty and error views, the footer's
 * load-more states and how the header slides back after a short pull. setUp builds an activity,
 * applies the theme, runs onFinishInflate by hand, sets the list as content and attaches the
 * adapter. idle then advances the main looper so that posted work and animations run.
 */
package com.ralvovio.common.widget.plus

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.PlusViewHolder
import com.ralvovio.demo.PlusIds
import com.ralvovio.demo.R
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app-styled list container (demo PlusDefaultRecyclerView) as the list screens drive it. */
@RunWith(RobolectricTestRunner::class)
class PlusListTest {
    private lateinit var activity: Activity
    private lateinit var list: PlusDefaultRecyclerView
    /**
     * Lazy because it needs activity, which setUp assigns first.
     */
    private val adapter by lazy {
        object : AdapterPlus<String>(activity) {
            override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater) =
                object : PlusViewHolder<String>(TextView(parent.context)) {
                    override fun bind(position: Int, item: String) {
                        (itemView as TextView).text = item
                    }
                }
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Applied before the list is created, so the list's views resolve attributes from the app
        // theme.
        activity.setTheme(R.style.AppTheme)
        list = PlusDefaultRecyclerView(activity)
        list.onFinishInflate() // what inflating it from a screen's layout runs
        activity.setContentView(list)
        list.setAdapter(adapter)
        // Runs the tasks already posted to the main looper without moving the clock forward.
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * By default, 12 moves of 40 px take y from 100 to 580. All events share one event time t, and
     * release=false leaves the pointer down so the test can send its own up.
     */
    private fun pullDown(moves: Int = 12, step: Float = 40f, release: Boolean = true) {
        val t = SystemClock.uptimeMillis()
        var y = 100f
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y, 0))
        repeat(moves) {
            y += step
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y, 0))
        }
        if (!release) return
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, y, 0))
        // Lets the list handle the release before the next assertion.
        idle(50)
    }

    private fun visible(v: View) = v.visibility == View.VISIBLE

    @Test
    fun refreshShowsContentAndRetractsHeader() {
        var refreshes = 0
        list.setOnRefreshListener { refreshes++ }
        // LoadType.Get shows the loading view before any content.
        list.setLoadingType(LoadType.Get)
        assertEquals(true, visible(list.loadingView))

        pullDown()
        // One full pull fires exactly one refresh.
        assertEquals(1, refreshes)
        adapter.appendItems(listOf("a", "b"), false)
        list.showContent()
        // 400 ms gives the header time to retract, so scrollY is back at 0.
        idle(400)
        assertEquals(listOf(false, false, false), listOf(list.loadingView, list.emptyView, list.errorView).map(::visible))
        assertEquals(0, list.scrollY)
        // list.recycler is the inner RecyclerView, which now holds the two items.
        assertEquals(2, list.recycler.adapter!!.itemCount)

        pullDown() // the finished refresh lets the next pull start another
        assertEquals(2, refreshes)
    }

    @Test
    fun shortPullOfATranslatingHeaderSlidesBackFromWhereItIs() {
        list.setStyle(1, 0)
        list.setSmoothLength(5)
        val header = list.findViewById<View>(PlusIds.plus_refresh_header)
        // Measures and lays out at the current size, so header.bottom shows the latest state
        // without waiting on the looper.
        val relayout = {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        // Six moves of 5 px, 30 px in all, with no release: a short pull.
        pullDown(moves = 6, step = 5f, release = false)
        relayout()
        val pulled = header.bottom
        val t = SystemClock.uptimeMillis()
        // Releases at y 130, where the pull stopped (100 + 6 × 5).
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 130f, 0))
        relayout()
        // Expects the pull to have moved the header past 5, and the release to start moving it
        // back up from that point.
        assertEquals(listOf(true, true), listOf(pulled > 5, header.bottom < pulled))
    }

    @Test
    fun emptyErrorRetryAndLoading() {
        var retries = 0
        list.setOnErrorListener { retries++ }
        list.showEmpty()
        assertEquals(listOf(true, false), listOf(list.emptyView, list.errorView).map(::visible))

        // Error replaces empty and leaves loading hidden.
        list.showError()
        assertEquals(listOf(false, true, false), listOf(list.emptyView, list.errorView, list.loadingView).map(::visible))
        // The error view's retry button calls the error listener.
        list.errorView.findViewById<View>(ResourceIds.btnRefresh).performClick()
        assertEquals(1, retries)

        list.showLoading()
        assertEquals(listOf(false, true), listOf(list.errorView, list.loadingView).map(::visible))
    }

    @Test
    fun getClearsItemsAndFooterFollowsLoadMore() {
        adapter.appendItems(listOf("a"), false)
        // Get clears the adapter, so the earlier "a" is gone.
        list.setLoadingType(LoadType.Get)
        assertEquals(0, adapter.itemCount)

        val hint = list.findViewById<TextView>(PlusIds.plus_footer_hint)
        // More shows the footer's loading hint; showError then switches it to the error text,
        // NoMore shows the footer image and showContent hides the footer.
        list.setLoadingType(LoadType.More)
        assertEquals(activity.getString(R.string.plus_refresh_footer_loading), hint.text.toString())
        list.showError()
        assertEquals(activity.getString(R.string.plus_refresh_footer_error), hint.text.toString())
        list.setLoadingState(LoadingState.NoMore)
        assertEquals(true, visible(list.findViewById(PlusIds.plus_footer_image)))
        list.showContent()
        assertEquals(false, visible(list.findViewById(PlusIds.plus_footer_layout)))

        // Built with plus_enabled_down set to false; after setLoadMoreEnabled(true) and
        // LoadType.More, its footer hint must still read the loading text.
        val offAtFirst = PlusDefaultRecyclerView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.plus_enabled_down, "false").build())
        offAtFirst.onFinishInflate()
        offAtFirst.setLoadMoreEnabled(true)
        offAtFirst.setLoadingType(LoadType.More)
        assertEquals(activity.getString(R.string.plus_refresh_footer_loading), offAtFirst.findViewById<TextView>(PlusIds.plus_footer_hint)?.text?.toString())
    }
}
