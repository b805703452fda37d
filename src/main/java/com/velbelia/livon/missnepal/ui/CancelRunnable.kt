/*
 * Runnable whose run does nothing, shared through one EMPTY instance for the cancelled-login
 * dialog.
 */
package com.velbelia.livon.missnepal.ui

internal class CancelRunnable : Runnable {
    companion object {
        val EMPTY = CancelRunnable()
    }
    override fun run() {
    }
}
