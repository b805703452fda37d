/*
 * A text view that, on construction, swaps its typeface for an italic font file loaded from the
 * app's bundled assets.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class CustomHeaderGoogleFontTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(resources.assets, "fonts/PlayfairDisplay-Italic.ttf")
    }
}
