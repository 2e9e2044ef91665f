/*
 * Runs submitted blocks one at a time, in order, on a single background thread.
 */
package com.ixvonia.sdk.common.utils

import java.util.concurrent.Executors

private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

fun ioThread(f: () -> Unit) {
    IO_EXECUTOR.execute(f)
}
