/*
 * A text view that, when constructed, sets its typeface to the same regular font file the custom
 * button uses, loaded from the app's assets.
 */
package com.velbelia.livon.missnepal.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

@SuppressLint("AppCompatCustomView")
class CustomRegularTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(resources.assets, "fonts/MyriadPro-Regular.otf")
    }
}
