/*
 * An AppCompatTextView that loads its typeface from an assets font at construction, so instances
 * inflated from layouts show it without further setup.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class CustomBoldTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/PlayfairDisplay-Bold.ttf")
    }
}
