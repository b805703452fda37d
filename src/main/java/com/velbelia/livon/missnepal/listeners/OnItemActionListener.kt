package com.velbelia.livon.missnepal.listeners

import android.support.v7.widget.RecyclerView

/**
 * Delivers the position, a file path and a type value together.
 */
interface OnItemActionListener {
    fun onItemAction(sender: RecyclerView.ViewHolder, position: Int, filepath: String, type_value: Int)
}
