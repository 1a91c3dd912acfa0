package com.ralvovio.demo.clash

import com.github.kr328.clash.core.model.ProxySort
import com.ralvovio.demo.ClashBridge
import com.ralvovio.demo.Emitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ClashMeasureDelayClosure3x1(
    private val clash: Clash,
    private val name: String,
    private val emitter: Emitter<in Long>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch(Dispatchers.Default) {
            ClashBridge.delayTestAsync(clash.currentGroup).await()

            clash.measuring = false

            for (proxy in ClashBridge.queryGroup(clash.currentGroup, ProxySort.Default).proxies) {

                val delay = proxy.delay.takeIf { it in 0..Short.MAX_VALUE }?.toLong() ?: -1L

                if (proxy.name == name) {
                    emitter.onNext(delay)
                    emitter.onCompleted()
                }

                clash.measureTasks.remove(proxy.name)?.let {
                    it.onNext(delay)
                    it.onCompleted()
                }
            }
        }
    }
}
