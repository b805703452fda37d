/*
 * Runnable with an empty run, exposed as EMPTY for server error message dialogs.
 */
package com.velbelia.livon.missnepal.ui

internal class ErrorMessageRunnable : Runnable {
    companion object {
        val EMPTY = ErrorMessageRunnable()
    }
    override fun run() {}
}
