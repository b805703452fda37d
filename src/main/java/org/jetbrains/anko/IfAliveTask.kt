/*
 * Runs a task with a WeakRefHolder receiver; any Throwable goes to errorHandler, or is swallowed
 * if it is null.
 */
package org.jetbrains.anko

internal class IfAliveTask<T>(val task: WeakRefHolder<T>.() -> Unit, val holder: WeakRefHolder<T>, val errorHandler: ((Throwable) -> Unit)?) : () -> Unit {
    override fun invoke() {
        try {
            holder.task()
        } catch(t: Throwable) {
            errorHandler?.invoke(t)
        }
    }
}
