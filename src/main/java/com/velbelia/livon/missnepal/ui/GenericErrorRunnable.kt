/*
 * Runnable with an empty run; its EMPTY instance is passed to generic failure dialogs.
 */
package com.velbelia.livon.missnepal.ui

internal class GenericErrorRunnable : Runnable {
    companion object {
        val EMPTY = GenericErrorRunnable()
    }

    override fun run() {}
}
