/*
 * Holds a single Handler bound to the main looper for posting work to the UI thread.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper

internal object MainHandler{
    private val handler = Handler(Looper.getMainLooper())
    fun getHandler() = handler
}
