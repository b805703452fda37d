/*
 * Declares one callback reporting a move from an old to a target position.
 */
package com.velbelia.livon.missnepal.listeners

interface OnPositionChangeListener {
    fun onPositionChanged(oldPosition: Int, targetPosition: Int)
}
