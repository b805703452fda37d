/*
 * Thin inline wrappers over ImageView and TextView setters; each adds no behaviour beyond the
 * single call it forwards.
 */
package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

/**
 * Inline aliases, so each call compiles straight to the underlying view setter.
 */
inline fun ImageView.setImageRes(res:Int) {
    setImageResource(res)
}

/**
 * colour is a packed ARGB value, not a colour resource id.
 */
inline fun TextView.setTextColour(colour: Int) {
    setTextColor(colour)
}
