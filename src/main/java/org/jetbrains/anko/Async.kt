/*
 * doAsync wraps its receiver in a weak reference and submits the task to the shared pool. Inside
 * the task, uiThread hands the receiver back on the main thread, but only if it has not been
 * collected.
 */
package org.jetbrains.anko

import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Future

private val errorHandler: (Throwable) -> Unit = PrintStackTraceHandler

fun <T> WeakRefHolder<T>.uiThread(action: T.() -> Unit): Boolean {
    // Once the target is collected the action is skipped and false is returned.
    val ref = weakRef.get() ?: return false
    // Runs inline on the main thread, otherwise posts; true then means only scheduled.
    if (Looper.getMainLooper() == Looper.myLooper()) ref.action()
    else MainHandler.getHandler().post { ref.action() }
    return true
}

fun Any?.doAsync(task: WeakRefHolder<Any?>.() -> Unit): Future<*> {
    val holder = WeakRefHolder(WeakReference(this))
    return AsyncExecutor.submit(IfAliveTask(task, holder, errorHandler))
}
