// Stand-in for rxlife-coroutine's RxLifeScope (not served by a registry): a main-thread coroutine scope that is
// cancelled when its lifecycle is destroyed.
package com.rxlife.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

class RxLifeScope(lifecycle: Lifecycle?) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) scope.cancel()
        else lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
        })
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null)

    /** Runs [onStart], then [block]; a failure other than cancellation goes to [onError] (or is logged), and [onFinally] always runs. */
    fun launch(
            block: suspend CoroutineScope.() -> Unit,
            onError: ((Throwable) -> Unit)?,
            onStart: (() -> Unit)? = null,
            onFinally: (() -> Unit)? = null
    ): Job = scope.launch {
        try {
            onStart?.invoke()
            coroutineScope(block)
        } catch (e: Throwable) {
            if (e is CancellationException) return@launch
            onError?.invoke(e) ?: e.printStackTrace()
        } finally {
            onFinally?.invoke()
        }
    }
}
