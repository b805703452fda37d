/*
 * Enables uniform auto-sizing at construction, so the support library scales the text within its
 * default size range to fit the view.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Shrinks its text uniformly until it fits the view's bounds (needs a width and height that are
 * not wrap_content to take effect).
 */
open class AutoFitTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        // Runs after the superclass has read the XML attributes, so it overrides any auto-size
        // type set in a layout.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }
}
