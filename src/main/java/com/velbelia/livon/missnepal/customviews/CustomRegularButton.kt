package com.velbelia.livon.missnepal.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.h
import android.util.AttributeSet

@SuppressLint("AppCompatCustomView")
class CustomRegularButton(context: Context, attrs: AttributeSet) : h(context, attrs) {
    init {
        // Each instance loads this font asset again; a missing file makes createFromAsset throw.
        typeface = Typeface.createFromAsset(resources.assets, "fonts/MyriadPro-Regular.otf")
    }
}
