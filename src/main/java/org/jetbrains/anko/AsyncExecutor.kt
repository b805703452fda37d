/*
 * Wraps a fixed pool sized at twice the processor count, such as at most 8 threads on 4 cores, all
 * named anko-async. submit wraps the function in FunctionCallable and returns its Future.
 */
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * One shared pool for every doAsync task. Its threads are daemons, so pending work never keeps the
 * process alive.
 */
internal object AsyncExecutor {
    private val pool: ExecutorService = Executors.newFixedThreadPool(
            2 * Runtime.getRuntime().availableProcessors()) { runnable ->
        Thread(runnable, "anko-async").apply { isDaemon = true }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> submit(task: () -> T): Future<T> = pool.submit(FunctionCallable(task)) as Future<T>
}
