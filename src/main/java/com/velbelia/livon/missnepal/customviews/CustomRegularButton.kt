/*
 * A button that, on construction, sets its typeface to a regular-weight font loaded from the app's
 * assets; each new instance calls Typeface.createFromAsset again.
 */
package com.velbelia.livon.missnepal.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

@SuppressLint("AppCompatCustomView")
class CustomRegularButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(resources.assets, "fonts/MyriadPro-Regular.otf")
    }
}
