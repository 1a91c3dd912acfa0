/*
 * Runs one group delay test for a requested line and answers both that line's subscriber and every
 * subscriber parked in Clash.measureTasks during the test. Delays outside 0..Short.MAX_VALUE
 * become -1. The requested line gets -1 if the group lacks it, and so does any parked name the
 * group lacks.
 */
package com.ralvovio.demo.clash

import com.github.kr328.clash.core.model.ProxySort
import com.ralvovio.demo.ClashBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Subscriber

internal class ClashMeasureLineTask(
    private val clash: Clash,
    private val name: String,
    private val emitter: Subscriber<in Long>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(Dispatchers.Default) {
            ClashBridge.delayTestAsync(clash.currentGroup).await()

            // Cleared before answering, so any request from here on starts a new test instead of
            // parking in a map that is being drained.
            clash.measuring = false
            var found = false

            for (proxy in ClashBridge.queryGroup(clash.currentGroup, ProxySort.Default).proxies) {

                val delay = proxy.delay.takeIf { it in 0..Short.MAX_VALUE }?.toLong() ?: -1L

                if (proxy.name == name) {
                    found = true
                    emitter.onNext(delay)
                    emitter.onCompleted()
                }

                // A parked subscriber is removed when it is answered, so each one gets exactly one
                // result.
                clash.measureTasks.remove(proxy.name)?.let {
                    it.onNext(delay)
                    it.onCompleted()
                }
            }
            // a line that the group doesn't hold has no delay
            if (!found) {
                emitter.onNext(-1L)
                emitter.onCompleted()
            }
            for (missing in clash.measureTasks.keys) {
                clash.measureTasks.remove(missing)?.let {
                    it.onNext(-1L)
                    it.onCompleted()
                }
            }
        }
    }
}
