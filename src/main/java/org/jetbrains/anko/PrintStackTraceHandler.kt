/*
 * Reusable error handler that prints any throwable's stack trace.
 */
package org.jetbrains.anko

internal object PrintStackTraceHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
