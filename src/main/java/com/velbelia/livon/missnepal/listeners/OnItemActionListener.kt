package com.velbelia.livon.missnepal.listeners

import android.support.v7.widget.RecyclerView

/**
 * Delivers the row, its position, the chosen option id or typed answer, and the question id together.
 */
interface OnItemActionListener {
    fun onItemAction(holder: RecyclerView.ViewHolder, position: Int, answer: String, questionId: Int)
}
