package com.galnezo.reminderlist.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs the block on the IO dispatcher and returns its result to the calling coroutine. */
suspend fun <T> runIo(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

/** Same as [runIo]: the block runs on the IO dispatcher. */
suspend fun <T> withIo(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

/** Runs the block on the main thread and returns its result to the calling coroutine. */
suspend fun <T> runMain(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.Main, block)

/** Starts the block on the main thread without waiting for it; callable outside a coroutine. */
fun onMain(block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(Dispatchers.Main, block = block)

/** Runs the block on the main thread once [delayMillis] have passed. */
fun withDelay(delayMillis: Long, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block()
    }
