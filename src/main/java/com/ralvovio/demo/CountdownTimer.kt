package com.ralvovio.demo

import android.os.Handler
import android.os.Looper

/** A countdown by seconds on the main thread; it starts once the caller's chain has set its callbacks. */
class CountdownTimer private constructor(private var left: Int) {
    private val handler = Handler(Looper.getMainLooper())
    private var start: () -> Unit = {}
    private var finish: () -> Unit = {}
    private var tick: (Int) -> Unit = {}

    fun onStart(action: () -> Unit) = apply { start = action }
    fun onFinish(action: () -> Unit) = apply { finish = action }
    fun onTick(action: (Int) -> Unit) = apply { tick = action }

    private fun step() {
        if (left <= 0) return finish()
        tick(left--)
        handler.postDelayed(::step, 1000)
    }

    companion object {
        @JvmStatic
        fun countDown(seconds: Int): CountdownTimer = CountdownTimer(seconds).also { timer ->
            timer.handler.post { timer.start(); timer.step() }
        }
    }
}
