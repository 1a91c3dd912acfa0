/*
 * Runs one delay test on the whole group, then emits a map of each proxy's delay by name, with -1
 * wherever the delay lies outside 0..32767.
 */
package com.ralvovio.demo.clash

import com.github.kr328.clash.core.model.ProxySort
import com.ralvovio.demo.ClashBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Subscriber

internal class ClashMeasureAllTask(
    private val clash: Clash,
    private val emitter: Subscriber<in Map<String, Long>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Launched in the scope it is given, so measureOnProfile keeps its lock until this map is
        // emitted.
        scope.launch(Dispatchers.Default) {
            ClashBridge.delayTestAsync(clash.currentGroup).await()

            val ret = HashMap<String, Long>()

            for (proxy in ClashBridge.queryGroup(clash.currentGroup, ProxySort.Default).proxies) {
                ret[proxy.name] =
                    proxy.delay.takeIf { it in 0..Short.MAX_VALUE }?.toLong() ?: -1L
            }

            emitter.onNext(ret)
            emitter.onCompleted()
        }
    }
}
