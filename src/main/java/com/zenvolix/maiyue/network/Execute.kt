package com.zenvolix.maiyue.network

import com.rxlife.coroutine.RxLifeScope
import com.jstudio.jkit.LogKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/*
 * Runs a block of requests in a lifecycle scope: start runs first, a failure (other than
 * cancellation) goes to the error block, or to the log when there is none, and the end block always
 * runs. The forms differ only in their parameter names.
 */

private fun logError(e: Throwable) {
    LogKit.e("execute", e)
}

fun RxLifeScope.execute(executeBlock: suspend CoroutineScope.() -> Unit): Job = launch(executeBlock, ::logError)

@JvmName("executeNullable")
fun RxLifeScope.execute(
        executeBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: ((Throwable) -> Unit)? = null,
        startBlock: (() -> Unit)? = null,
        finallyBlock: (() -> Unit)? = null
): Job = launch(executeBlock, errorBlock ?: ::logError, startBlock, finallyBlock)

@JvmName("executeNamed")
fun RxLifeScope.execute(
        block: suspend CoroutineScope.() -> Unit,
        error: (Throwable) -> Unit,
        start: () -> Unit,
        end: () -> Unit
): Job = launch(block, error, start, end)

@JvmName("executeInScope")
fun execute(
        scope: RxLifeScope,
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onTerminate: (() -> Unit)? = null
): Job = scope.launch(block, onError ?: ::logError, onStart, onTerminate)

@JvmName("executeInScopeNamed")
fun execute(
        scope: RxLifeScope,
        block: suspend CoroutineScope.() -> Unit,
        error: (Throwable) -> Unit,
        onStart: () -> Unit,
        onCompletion: () -> Unit
): Job = scope.launch(block, error, onStart, onCompletion)
