/*
 * Extends AutoFitTextView and, on construction, sets its typeface from a font file in the app's
 * assets.
 */
package com.velbelia.livon.missnepal.customviews

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class CustomAutoFitTextView(context: Context, attrs: AttributeSet) : AutoFitTextView(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/MyriadPro-Regular.otf")
    }
}
