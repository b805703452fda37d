// Stand-in for the Play services Tasks API (part of Google sign-in / Firebase, which can't be had here), not the real library.
package com.google.android.gms.tasks

/** A task that is already finished: with a result, or with the exception that stopped it. */
class Task<T> private constructor(private val value: T?, private val error: Exception?) {

    val isSuccessful: Boolean get() = error == null

    /** The result; reading it from a failed task throws. */
    val result: T?
        get() {
            // Play services' Task throws RuntimeExecutionException here, not
            // IllegalStateException.
            if (error != null) throw IllegalStateException("Task failed", error)
            return value
        }

    /** The result, or the failure rethrown when it is of [exceptionType]. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (error != null) {
            if (exceptionType.isInstance(error)) throw exceptionType.cast(error)!!
            throw IllegalStateException("Task failed", error)
        }
        return value
    }

    /** The task is finished, so the listener is told at once. */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        // Runs at once; Play services posts it to the main thread.
        listener.onComplete(this)
        return this
    }

    internal companion object {
        fun <T> forResult(value: T): Task<T> = Task(value, null)
        fun <T> forFailure(error: Exception): Task<T> = Task(null, error)
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
