@file:JvmName("ExecutorsKt")

package com.lansatra.simbox.util

import java.util.concurrent.Executors

/**
 * A single thread, so tasks run one at a time in submission order.
 */
private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

/**
 * Utility method to run blocks on a dedicated background thread, used for io work.
 */
fun ioThread(f: () -> Unit) {
    IO_EXECUTOR.execute { f() }
}
