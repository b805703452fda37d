/*
 * Runnable whose run is empty; its EMPTY instance backs the Facebook login error dialog.
 */
package com.velbelia.livon.missnepal.ui

internal class LoginErrorRunnable : Runnable {
    companion object {
        val EMPTY = LoginErrorRunnable()
    }
    override fun run() {}
}
